/*
 * Drives the settings screen of HomeManager after reaching it through the navigation drawer. It
 * covers backup and restore through the in-app FilePicker or a document picker, CSV export, and
 * reset. Products are seeded and read straight through ProductDao, so each assertion checks the
 * database rather than the UI. Backups and exports are written to external storage by background
 * work, so the tests poll with waitUntil, which sleeps in real time and advances the main looper
 * until a file reaches its expected size. chooseOption and restoreThroughPicker hold the shared
 * click sequences: tap a settings row, pick an entry in its list dialog, then forward any activity
 * result back to home.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calverel.almkhzons.Activity.FilePicker;
import com.calverel.almkhzons.Business.AddCompany;
import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.R;
import com.google.android.material.navigation.NavigationView;
import com.opencsv.CSVReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.PreferencesStore;
import model.Product;
import data.DatabaseHelper;
import data.ProductDao;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeManager home;

    @Before
    public void openSettings() {
        // The first-run flag is cleared before HomeManager is built. The reset test shows that
        // when the flag is set, AddCompany is opened instead.
        new PreferencesStore(app).setFirstRun(false);
        // Backup and export write under external storage, so this permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeManager.class, new Intent().putExtra("from_app", true)).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Runs whatever the menu action posted before the tests look up the settings rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreBringsBackTheBackedUpProducts() throws Exception {
        addProduct("Sugar", "5");
        chooseOption(R.id.backup, 0);
        // Takes the first file in the backup folder; the test expects the backup just made to be
        // there.
        File backup = new File(Environment.getExternalStorageDirectory(), "Almakhzons/backup").listFiles()[0];
        long size = app.getDatabasePath(DatabaseHelper.DATABASE_NAME).length();
        // The backup is complete once it is as large as the database file it copies.
        waitUntil(() -> backup.length() == size);
        // Rice is added after the backup, so a successful restore must drop it and leave only
        // Sugar.
        addProduct("Rice", "7");

        restoreThroughPicker(backup.getName());
        // A successful restore is expected to start HomeManager again.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(HomeManager.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Sugar"), productNames());
    }

    @Test
    public void restoreRefusesAFileThatIsNotABackup() throws Exception {
        addProduct("Sugar", "5");
        File folder = new File(Environment.getExternalStorageDirectory(), "Almakhzons/backup");
        folder.mkdirs();
        // Creates an empty file with a name the backup folder could hold, but whose content is not
        // a backup.
        new FileWriter(new File(folder, "notes.txt")).close();

        restoreThroughPicker("notes.txt");
        // The toast text and the product list show that the bad file was refused without touching
        // the data.
        assertEquals("تم تحميل ملف غير صحيح.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Sugar"), productNames());
    }

    @Test
    public void restoreFromADocumentOfUnknownTypeShowsTheWrongFileMessage() {
        addProduct("Sugar", "5");
        // A fake content provider under the authority "docs". It reports the display name
        // "sugar.bak" and returns null from getType, so the chosen document has no known type.
        ShadowContentResolver.registerProviderInternal("docs", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
                cursor.addRow(new Object[] {"sugar.bak"});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // Option 1 of the restore dialog opens a document picker instead of FilePicker, and
        // request code 14 identifies it.
        chooseOption(R.id.restore, 1);
        ShadowActivity.IntentForResult picked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(14, picked.requestCode);
        shadowOf(home).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the restore run after confirmation, so the error dialog is the latest one.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("لقد اخترت الملف الخاطئ! الرجاء تحديد ملف صالح لاستعادته.", message.getText().toString());
        assertEquals(List.of("Sugar"), productNames());
    }

    @Test
    public void exportWritesTheStockOfEveryProduct() throws Exception {
        addProduct("Sugar", "5");
        addProduct("Rice", "7");
        chooseOption(R.id.export, 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "Almakhzons/Export");
        File csv = folder.listFiles()[0];
        waitUntil(() -> csv.length() > 0);

        List<String[]> rows = new CSVReader(new FileReader(csv)).readAll();
        // One header row plus one row per product.
        assertEquals(3, rows.size());
        // The test expects Rice in the first data row and Sugar in the second. Column 1 holds the
        // name and column 5 the stock, parsed as a double so that "7" and "7.0" both match.
        assertEquals("Rice", rows.get(1)[1]);
        assertEquals(7.0, Double.parseDouble(rows.get(1)[5]), 0);
        assertEquals("Sugar", rows.get(2)[1]);
        assertEquals(5.0, Double.parseDouble(rows.get(2)[5]), 0);
    }

    @Test
    public void resetEmptiesProductsAndPreferencesAndOpensAddCompany() throws Exception {
        addProduct("Sugar", "5");
        // A sort value other than the default, so the reset can be seen bringing it back to 10.
        new PreferencesStore(app).setProductSort(12);
        home.findViewById(R.id.reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // A reset sets the first-run flag again and opens AddCompany, as a fresh install would.
        assertTrue(new PreferencesStore(app).isFirstRun());
        assertEquals(AddCompany.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10, new PreferencesStore(app).getProductSort());
        assertTrue(productNames().isEmpty());
    }

    private void restoreThroughPicker(String fileName) throws Exception {
        chooseOption(R.id.restore, 0);
        ShadowActivity.IntentForResult picked = shadowOf(home).getNextStartedActivityForResult();
        // Request code 80 marks the FilePicker request.
        assertEquals(80, picked.requestCode);
        // The same launch is also recorded as a started activity. Draining it here means later
        // peeks only see activities started after the restore.
        shadowOf(home).getNextStartedActivity();
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, picked.intent).setup().get();
        ListView list = picker.findViewById(R.id.lv_backup_files);
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows that have been laid out are children of the list, so the chosen file must be
        // visible. If no row has that name, nothing is clicked and the isFinishing assertion
        // fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (fileName.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.list_layout).performClick();
            }
        }
        assertTrue(picker.isFinishing());
        // Hands FilePicker's result code and intent back to home, as the framework would when the
        // picker finishes.
        shadowOf(home).receiveResult(picked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseOption(int row, int option) {
        home.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects entry option, counting from 0, of the row's list dialog.
        dialog.getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addProduct(String name, String quantity) {
        ProductDao dao = new ProductDao(app);
        dao.open();
        // Id 0 is passed in. The name and quantity are the only fields the tests read back.
        dao.insert(new Product(0, name, "", name, "kg", "0", "", "1", "0", "0", "1", quantity));
        dao.close();
    }

    private List<String> productNames() {
        ProductDao dao = new ProductDao(app);
        dao.open();
        List<String> names = new ArrayList<>();
        for (Product product : dao.findAll()) {
            names.add(product.getName());
        }
        dao.close();
        return names;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each a 10 ms real sleep plus 100 ms of simulated main-looper time:
        // about 3 s of real time and 30 s of simulated time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks the condition once more, so a timeout fails here as an assertion.
        assertTrue(done.getAsBoolean());
    }
}
