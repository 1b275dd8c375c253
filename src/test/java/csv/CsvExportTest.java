/*
 * Robolectric tests that run the CSV export from the product list and from one product's stock
 * history through the app's own menus and dialogs, then read the written file back with CSVReader
 * and check its header and rows. setUp stores one product with two stock movements and makes
 * paused AsyncTasks run inline, so an export is finished once the main looper has been idled. The
 * export helper fills in whichever dialog was shown last, so each test must open the export dialog
 * just before calling it. The last test recreates both screens and checks that no further dialog
 * shows up.
 */
package csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.Product.ProductDetail;
import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Stock.StockDetail;
import com.google.android.material.navigation.NavigationView;
import com.opencsv.CSVReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import app.core.PreferencesStore;
import app.core.TextFormatter;
import model.Product;
import model.Purchase;
import data.InventoryDao;
import data.ProductDao;

@RunWith(RobolectricTestRunner.class)
public class CsvExportTest {
    /**
     * Id that ProductDao.insert returns in setUp, narrowed to int; the stock-history tests pass it
     * as extra_product_id so StockDetail loads this product's movements.
     */
    private int productId;

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread, so a background export or load completes
        // within the click or looper idle that starts it; tearDown undoes this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granting write permission up front sends the CSV menu item straight to its dialog; the
        // permission test revokes it to reach the other branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without clearing the first-run flag, HomeManager would go to AddCompany instead of the
        // home screen, as StartTest.firstRunLandsOnAddCompany shows.
        new PreferencesStore(RuntimeEnvironment.getApplication()).setFirstRun(false);
        ProductDao products = new ProductDao(RuntimeEnvironment.getApplication());
        products.open();
        Product product = new Product();
        product.setName("أرز");
        product.setBarcode("111");
        product.setUnit("كغ");
        product.setQuantity(7);
        productId = (int) products.insert(product);
        products.close();
        InventoryDao movements = new InventoryDao(RuntimeEnvironment.getApplication());
        movements.open();
        // Two movement rows for the stored product, dated a day apart; exportsAStockHistory
        // expects exactly these two as data rows after the header.
        movements.insertItem(new Purchase(10, 0, 10, productId, "2026-01-05 10:00", "شراء"));
        movements.insertItem(new Purchase(0, 3, 7, productId, "2026-01-06 10:00", "بيع"));
        movements.close();
    }

    @After
    public void tearDown() {
        // Puts back the default executor so the inline override does not carry over into other
        // test classes.
        ShadowPausedAsyncTask.reset();
    }

    /** Chooses a file name and "all rows" in the export dialog; gives the written file's rows. */
    private List<String[]> export(String name) throws Exception {
        // Takes the most recently shown dialog, so a stale dialog would get the name if the caller
        // had not just opened the export dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText(name);
        dialog.findViewById(R.id.btn_export_all).performClick();
        // Idling runs the work posted by the click; with the inline executor this includes writing
        // the file, so it exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected location is the external storage root, then Almakhzons/Export, then the
        // typed name plus .csv; if nothing is written there, FileReader throws
        // FileNotFoundException and the test fails.
        File file = new File(Environment.getExternalStorageDirectory(), "Almakhzons/Export/" + name + ".csv");
        // readAll returns every row, header included, so index 0 is the header and data starts at
        // index 1.
        return new CSVReader(new FileReader(file)).readAll();
    }

    @Test
    public void exportsTheProducts() throws Exception {
        HomeManager home = Robolectric.buildActivity(HomeManager.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_products, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the product list from the intent HomeManager started, so the drawer item must
        // really point at ProductDetail.
        Activity list = Robolectric.buildActivity(ProductDetail.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_csv, 0);
        // From the product list an intermediate dialog comes first; its export button opens the
        // file-name dialog that export() then fills in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();

        List<String[]> rows = export("products");
        assertArrayEquals(TextFormatter.productHeaders, rows.get(0));
        // One stored product gives the header plus one row; the row has the name in column 0 and
        // the barcode in column 3.
        assertEquals(2, rows.size());
        assertEquals("أرز", rows.get(1)[0]);
        assertEquals("111", rows.get(1)[3]);
    }

    @Test
    public void exportAsksAgainForAStoragePermissionDeniedBefore() {
        // Denied permission plus a shown rationale is how a permission that was refused once
        // before looks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Robolectric.buildActivity(ProductDetail.class).setup().get();
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_csv, 0);
        // Instead of opening the export dialog, the menu item must ask for the permission again,
        // with request code 111.
        assertEquals(111, shadowOf(list).getLastRequestedPermission().requestCode);
    }

    @Test
    public void exportsAStockHistory() throws Exception {
        StockDetail history = Robolectric.buildActivity(StockDetail.class,
                new Intent().putExtra("extra_product_id", productId)).setup().get();
        // Idled so the history screen's load has completed before its menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btn_csv, 0);

        List<String[]> rows = export("history");
        assertArrayEquals(TextFormatter.movementHeaders, rows.get(0));
        // Header plus the two movements from setUp; column 2 of each movement row carries the
        // product's name.
        assertEquals(3, rows.size());
        assertEquals("أرز", rows.get(1)[2]);
    }

    @Test
    public void recreatedScreensDoNotExportAgain() throws Exception {
        ActivityController<ProductDetail> products = Robolectric.buildActivity(ProductDetail.class).setup();
        ((Toolbar) products.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_csv, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        export("products");
        ActivityController<StockDetail> history = Robolectric.buildActivity(StockDetail.class,
                new Intent().putExtra("extra_product_id", productId)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) history.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btn_csv, 0);
        export("history");
        // Counts every dialog shown so far, including those from both export flows.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Recreating both activities and idling must show no new dialog, so neither screen reopens
        // its export dialog from saved state.
        products.recreate();
        history.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
