package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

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
import z7.ProductDao;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeManager home;

    @Before
    public void openSettings() {
        new PreferencesStore(app).setFirstRun(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeManager.class, new Intent().putExtra("from_app", true)).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreBringsBackTheBackedUpProducts() throws Exception {
        addProduct("Sugar", "5");
        chooseOption(R.id.backup, 0);
        File backup = new File(Environment.getExternalStorageDirectory(), "Almakhzons/backup").listFiles()[0];
        long size = app.getDatabasePath("almkhzons.db").length();
        waitUntil(() -> backup.length() == size);
        addProduct("Rice", "7");

        restoreThroughPicker(backup.getName());
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(HomeManager.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Sugar"), productNames());
    }

    @Test
    public void restoreRefusesAFileThatIsNotABackup() throws Exception {
        addProduct("Sugar", "5");
        File folder = new File(Environment.getExternalStorageDirectory(), "Almakhzons/backup");
        folder.mkdirs();
        new FileWriter(new File(folder, "notes.txt")).close();

        restoreThroughPicker("notes.txt");
        assertEquals("تم تحميل ملف غير صحيح.", ShadowToast.getTextOfLatestToast());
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
        assertEquals(3, rows.size());
        assertEquals("Rice", rows.get(1)[1]);
        assertEquals(7.0, Double.parseDouble(rows.get(1)[5]), 0);
        assertEquals("Sugar", rows.get(2)[1]);
        assertEquals(5.0, Double.parseDouble(rows.get(2)[5]), 0);
    }

    @Test
    public void resetEmptiesProductsAndPreferencesAndOpensAddCompany() throws Exception {
        addProduct("Sugar", "5");
        new PreferencesStore(app).setProductSort(12);
        home.findViewById(R.id.reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AddCompany.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> new PreferencesStore(app).isFirstRun());
        assertEquals(10, new PreferencesStore(app).getProductSort());
        assertTrue(productNames().isEmpty());
    }

    private void restoreThroughPicker(String fileName) throws Exception {
        chooseOption(R.id.restore, 0);
        ShadowActivity.IntentForResult picked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(80, picked.requestCode);
        shadowOf(home).getNextStartedActivity();
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, picked.intent).setup().get();
        ListView list = picker.findViewById(R.id.lv_backup_files);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (fileName.equals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.list_layout).performClick();
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(picked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseOption(int row, int option) {
        home.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addProduct(String name, String quantity) {
        ProductDao dao = new ProductDao(app);
        dao.open();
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
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
