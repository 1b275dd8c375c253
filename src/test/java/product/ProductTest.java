/*
 * Exercises the product list with real activities: adding products through AddProduct, editing,
 * adding stock, deleting, searching, sorting, filtering by category, unit display, paging while
 * scrolling, and form checks. Before each test two categories and one supplier are stored and
 * ProductDetail is opened from the drawer. Forms are started from intents the list starts for a
 * result; started keeps the latest such intent, save() hands the saved result back with it, and so
 * a form must be opened through started before it is saved. Checks read both the adapter's current
 * list and the database through fresh DAOs.
 */
package product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.Product.AddProduct;
import com.calverel.almkhzons.Product.ProductDetail;
import com.calverel.almkhzons.Product.ProductView;
import com.calverel.almkhzons.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.core.PreferencesStore;
import model.Category;
import model.Product;
import model.Purchase;
import model.Supplier;
import data.CategoryDao;
import data.InventoryDao;
import data.ProductDao;
import data.SupplierDao;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ProductDetail list;
    /**
     * Intent of the form the list last started for a result; save() replies to it, so it must
     * match the form being saved.
     */
    private Intent started;

    private static void idle() {
        // Advancing 100 ms also runs short delayed posts such as search or load callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Before
    public void openProductList() {
        new PreferencesStore(app).setFirstRun(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CategoryDao categories = new CategoryDao(app);
        categories.open();
        categories.insertCategory(new Category(0, "Tools"));
        // Stored as Tools then Fruit, yet the checks show form spinner position 0 yielding
        // category id 2, Fruit, so spinner order is not insertion order.
        categories.insertCategory(new Category(0, "Fruit"));
        categories.close();
        SupplierDao suppliers = new SupplierDao(app);
        suppliers.open();
        // The only supplier; products saved without choosing one get supplier id 1, as the first
        // test checks.
        suppliers.insert(new Supplier(0, "Ali", "0555", "ali@mail.dz", "Oran"));
        suppliers.close();

        HomeManager home = Robolectric.buildActivity(HomeManager.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_products, 0);
        idle();
        list = Robolectric.buildActivity(ProductDetail.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
    }

    private AddProduct openForm(Intent intent) {
        AddProduct form = Robolectric.buildActivity(AddProduct.class, intent).setup().get();
        idle();
        return form;
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Saves the form and hands its result back to the list, as the framework would. */
    private void save(AddProduct form) {
        // A valid save must finish the form; the list is then given result code 1 with no data and
        // idled so it reloads.
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(started, 1, null);
        idle();
    }

    private AddProduct newProductForm(String name, String barcode, String quantity, int category, int unit) {
        list.findViewById(R.id.fab_add).performClick();
        // The add button starts AddProduct for a result; its intent is kept in started for save().
        started = shadowOf(list).getNextStartedActivityForResult().intent;
        AddProduct form = openForm(started);
        type(form, R.id.etxt_product_name, name);
        type(form, R.id.etxt_product_barcode, barcode);
        // Fixed buy 10 and sell 15, which give the 5.00 profit ProductView shows for Pear.
        type(form, R.id.etxt_product_price_primary, "10");
        type(form, R.id.etxt_product_price_sell, "15");
        type(form, R.id.etxt_product_quantity, quantity);
        ((Spinner) form.findViewById(R.id.sp_product_category)).setSelection(category, false);
        ((Spinner) form.findViewById(R.id.spin_item_measuring_unit)).setSelection(unit, false);
        // Idled so the spinners' selection callbacks have run before the form is saved.
        idle();
        return form;
    }

    private void addProduct(String name, String barcode, String quantity, int category, int unit, boolean image) {
        AddProduct form = newProductForm(name, barcode, quantity, category, unit);
        if (image) {
            // Tapping the image starts a picker for a result; a fake content URI with three bytes
            // is registered so the form can read it when the result arrives.
            form.findViewById(R.id.product_image).performClick();
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            Uri photo = Uri.parse("content://media/external/images/media/7");
            shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        }
        save(form);
    }

    private ArrayList<Product> shown() {
        // The adapter's current list, i.e. what the screen shows after search, filter, sort and
        // paging.
        return list.productAdapter.getProducts();
    }

    private Product stored(String id) {
        ProductDao dao = new ProductDao(app);
        dao.open();
        // For a missing id findById yields a Product whose id is 0, which the delete test relies
        // on.
        Product product = dao.findById(id);
        dao.close();
        return product;
    }

    private ArrayList<Purchase> history(int productId) {
        InventoryDao dao = new InventoryDao(app);
        dao.open();
        ArrayList<Purchase> rows = dao.getItems(productId, null);
        dao.close();
        return rows;
    }

    /** Stores products straight in the table, as an import does, and shows them in the list. */
    private void storeProducts(int count, String unit) {
        ProductDao dao = new ProductDao(app);
        dao.open();
        for (int i = 0; i < count; i++) {
            Product product = new Product();
            product.setName("P" + i);
            product.setCategoryId(1);
            product.setUnit(unit);
            product.setQuantity(5);
            dao.insert(product);
        }
        dao.close();
        // The list does not notice direct inserts, so it is reloaded explicitly.
        list.reloadProducts();
        idle();
    }

    /** Opens the row's popup menu and picks the item at the given place of product_menu. */
    private void rowMenu(int row, int place) {
        RecyclerView rows = list.findViewById(R.id.rv_product);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_more).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Positions used by these tests: 0 adds stock, 1 edits, 2 deletes; ExportPdfTest uses 3
        // for PDF.
        menu.performItemClick(null, place, place);
        idle();
    }

    @Test
    public void addTwoThenSearchSortAndFilter() {
        addProduct("Pear", "111", "5", 0, 1, true);
        addProduct("Axe", "222", "2", 1, 0, false);
        assertEquals(2, shown().size());
        // Pear was added first but sits at index 1, so the default order puts the newest product
        // first.
        Product pear = shown().get(1);
        assertEquals("Pear", pear.getName());
        assertEquals(2, pear.getCategoryId());
        assertEquals(1, pear.getSupplierId());
        // Unit spinner position 1 stores this unit, which the edit test expects to stay unchanged.
        assertEquals("\u0643\u0644\u063a", pear.getUnit());
        // The picked content URI must have been copied to a file, leaving a file: path as the
        // image.
        assertTrue(pear.getImage().startsWith("file:"));
        // Adding a product records its starting quantity, 5, as a stock-in row.
        assertEquals(5.0, history(pear.getId()).get(0).getStockIn(), 0);

        RecyclerView rows = list.findViewById(R.id.rv_product);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ProductView view = Robolectric.buildActivity(ProductView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("5.00", ((TextView) view.findViewById(R.id.tv_product_profit)).getText().toString());
        assertEquals("Fruit", ((TextView) view.findViewById(R.id.tv_product_category)).getText().toString());
        assertEquals("Ali", ((TextView) view.findViewById(R.id.tv_product_supplier)).getText().toString());

        // "Pe" matches only Pear; the query is cleared afterwards so the sort sees both products.
        list.searchView.setQuery("Pe", false);
        idle();
        assertEquals(1, shown().size());
        list.searchView.setQuery("", false);
        idle();

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.rb_product_name).performClick();
        sort.findViewById(R.id.btn_save).performClick();
        idle();
        // Sorting by name gives ascending order: Axe before Pear.
        assertEquals("Axe", shown().get(0).getName());
        assertEquals("Pear", shown().get(1).getName());

        ((Spinner) list.findViewById(R.id.sp_product_category)).setSelection(2, false);
        idle();
        assertEquals(1, shown().size());
        assertEquals("Axe", shown().get(0).getName());
    }

    @Test
    public void editKeepsImageAndUnit() {
        addProduct("Pear", "111", "5", 0, 1, true);
        Product before = stored(String.valueOf(shown().get(0).getId()));
        // Opens the edit form from the row menu; only the name is changed.
        rowMenu(0, 1);
        started = shadowOf(list).getNextStartedActivityForResult().intent;
        AddProduct form = openForm(started);
        type(form, R.id.etxt_product_name, "Green pear");
        save(form);
        Product after = stored(String.valueOf(before.getId()));
        assertEquals("Green pear", after.getName());
        // The image is unchanged though the edit form never picked one again.
        assertEquals(before.getImage(), after.getImage());
        assertEquals("\u0643\u0644\u063a", after.getUnit());
    }

    @Test
    public void addStockFromRowMenu() {
        addProduct("Pear", "111", "5", 0, 0, false);
        rowMenu(0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_quantity)).setText("3");
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        // Starting quantity 5 plus 3 added gives 8.
        assertEquals(8.0, shown().get(0).getQuantity(), 0);
        ArrayList<Purchase> rows = history(shown().get(0).getId());
        // Two rows, newest first: the 3-unit addition with balance 8, then the starting row.
        assertEquals(2, rows.size());
        assertEquals(3.0, rows.get(0).getStockIn(), 0);
        assertEquals(8.0, rows.get(0).getBalance(), 0);
    }

    @Test
    public void deleteRemovesProductAndHistory() {
        addProduct("Pear", "111", "5", 0, 0, false);
        int id = shown().get(0).getId();
        // Delete asks for confirmation, so the positive button must be pressed to remove the
        // product.
        rowMenu(0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, shown().size());
        // An id of 0 means the row is gone from the table, and its stock history is removed with
        // it.
        assertEquals(0, stored(String.valueOf(id)).getId());
        assertEquals(0, history(id).size());
    }

    @Test
    public void unitWithPercentSignShowsInRowAndStockDialog() {
        storeProducts(1, "%");
        RecyclerView rows = list.findViewById(R.id.rv_product);
        // The % unit must show literally; the row prints the quantity with two decimals and the
        // stock dialog with one.
        assertEquals("5.00 %", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_product_qty)).getText().toString());
        rowMenu(0, 0);
        assertEquals("5.0 %", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_product_stock)).getText().toString());
    }

    @Test
    public void fastScrollsLoadEveryPageOnceAndKeepTheListShown() {
        // Fourteen products, more than the first page shows, so scrolling must load further pages.
        storeProducts(14, "kg");
        RecyclerView rows = list.findViewById(R.id.rv_product);
        // Six rounds of twenty 60-pixel steps, idling only between rounds, so the end is reached
        // several times while a page is still pending.
        for (int round = 0; round < 6; round++) {
            // Several scroll steps reach the end of the list before the requested page arrives.
            for (int step = 0; step < 20; step++) {
                rows.scrollBy(0, 60);
            }
            idle();
        }
        // Exactly 14 means each page was added once with no duplicates, and the empty message
        // stays hidden.
        assertEquals(14, shown().size());
        assertEquals(View.GONE, list.findViewById(R.id.textViewEmpty).getVisibility());
    }

    @Test
    public void missingNameAndDuplicateBarcodeAreRefused() {
        addProduct("Pear", "111", "5", 0, 0, false);
        // An empty name must put an error on the name field and keep the form open.
        AddProduct form = newProductForm("", "222", "1", 0, 0);
        form.findViewById(R.id.btn_save).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.etxt_product_name)).getError());
        type(form, R.id.etxt_product_name, "Plum");
        // Barcode 111 is already Pear's, so the save is refused with an error on the barcode
        // field.
        type(form, R.id.etxt_product_barcode, "111");
        form.findViewById(R.id.btn_save).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.etxt_product_barcode)).getError());
        assertFalse(form.isFinishing());
        ProductDao dao = new ProductDao(app);
        dao.open();
        // Only Pear is stored; neither refused save wrote a row.
        assertEquals(1, dao.findAllSorted(10, null).size());
        dao.close();
    }
}
