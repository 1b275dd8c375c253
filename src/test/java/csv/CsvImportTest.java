/*
 * Robolectric tests for CSV import that follow the user's path: the Import/Export dialog starts
 * ImportActivity, that screen starts ListsActivity to pick a file, the pick comes back with result
 * code 112, and the import button then reads the file. setUp stores one category and one supplier
 * whose ids valid product rows must name; AsyncTasks run inline, so the import is finished once
 * the main looper idles. Outcomes are checked in the database through fresh DAOs and through the
 * latest toast text. Judging by the rows each test writes, category 1 leads to a product import
 * and 2 to a supplier import.
 */
package csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.calverel.almkhzons.Activity.ImportActivity;
import com.calverel.almkhzons.Activity.ImportExport;
import com.calverel.almkhzons.Activity.ListsActivity;
import com.calverel.almkhzons.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import app.ui.StorageUtils;
import model.Category;
import model.Product;
import model.Supplier;
import model.FileItem;
import data.CategoryDao;
import data.ProductDao;
import data.SupplierDao;

@RunWith(RobolectricTestRunner.class)
public class CsvImportTest {
    private int categoryId;
    private int supplierId;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A built but not started activity is enough as the context for the DAOs here.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        CategoryDao categories = new CategoryDao(context);
        categories.open();
        // Both ids are kept so product rows can reference them, the category in column 4 and the
        // supplier in column 5.
        categoryId = (int) categories.insertCategory(new Category(0, "مواد غذائية"));
        categories.close();
        SupplierDao suppliers = new SupplierDao(context);
        suppliers.open();
        supplierId = (int) suppliers.insert(new Supplier(0, "مورد", "0600", "a@b.ma", "فاس"));
        suppliers.close();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Writes the text to a file in the external storage root, where ListsActivity must list it by
     * name for importFile to pick it.
     */
    private File csv(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // try-with-resources closes and flushes the writer before the import reads the file.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** Opens ImportActivity the way the Import/Export dialog does, and picks the file in ListsActivity. */
    private ImportActivity importFile(int category, File file) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The category argument is passed into the dialog and on to ImportActivity through the
        // intent the dialog starts.
        new ImportExport(host).showImportExportDialog(category);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_import).performClick();
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.btn_choose).performClick();
        // The choose intent is kept because the result must later be matched to it in
        // receiveResult.
        Intent choose = shadowOf(screen).getNextStartedActivity();
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, choose).setup().get();
        ListView listView = lists.findViewById(R.id.lv_files);
        // Clicks the row whose name equals the file's name; if no row matches, nothing is clicked
        // and the result-code check below fails.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((FileItem) listView.getAdapter().getItem(i)).getName().equals(file.getName())) {
                listView.getAdapter().getView(i, null, listView).findViewById(R.id.list_layout).performClick();
            }
        }
        // Picking a file must set result code 112 on ListsActivity.
        assertEquals(112, shadowOf(lists).getResultCode());
        // Robolectric does not route the result by itself, so it is handed to ImportActivity as
        // onActivityResult would receive it.
        shadowOf(screen).receiveResult(choose, 112, shadowOf(lists).getResultIntent());

        screen.findViewById(R.id.btn_import).performClick();
        // Idled so the inline import and its toast have completed before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private List<Product> products() {
        ProductDao dao = new ProductDao(RuntimeEnvironment.getApplication());
        dao.open();
        List<Product> all = dao.findAll();
        dao.close();
        return all;
    }

    @Test
    public void importsProductsWithTheirCategoryAndSupplier() throws Exception {
        // Common tail of each data row: seeded category and supplier ids, then four more values,
        // giving ten columns to match the ten-column header.
        String row = "," + categoryId + "," + supplierId + ",50,كغ,10,15\n";
        // Three lines are written and two products are expected, so the first line is treated as a
        // header and not imported.
        importFile(1, csv("products.csv", "a,b,c,d,e,f,g,h,i,j\n"
                + "أرز,كيس,5,111" + row + "سكر,علبة,5,222" + row));

        List<Product> all = products();
        assertEquals(2, all.size());
        for (Product product : all) {
            assertEquals(categoryId, product.getCategoryId());
            assertEquals(supplierId, product.getSupplierId());
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAFileWithAnUnknownCategoryAndInsertsNothing() throws Exception {
        // The first row is valid, the second names category 999, which was never stored; zero
        // products afterwards shows the whole file is refused, not just the bad row.
        importFile(1, csv("bad.csv", "a,b,c,d,e,f,g,h,i,j\n"
                + "أرز,كيس,5,111," + categoryId + "," + supplierId + ",50,كغ,10,15\n"
                + "سكر,علبة,5,222,999," + supplierId + ",50,كغ,10,15\n"));

        assertEquals(0, products().size());
        // The refusal message must mention an ID, though its exact wording is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ID"));
    }

    @Test
    public void refusesAnEmptyFileAShortRowOrABlankNumberWithAMessage() throws Exception {
        String refused = RuntimeEnvironment.getApplication().getString(R.string.st_csv_format_not_compatible);
        // Empty file, a product row with six of ten columns, and a row whose column 2 is blank
        // must all give the same incompatible-format toast.
        importFile(1, csv("empty.csv", ""));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        importFile(1, csv("short.csv", "a,b,c,d,e,f,g,h,i,j\n"
                + "أرز,كيس,5,111," + categoryId + "," + supplierId + "\n"));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        importFile(1, csv("blank.csv", "a,b,c,d,e,f,g,h,i,j\n"
                + "أرز,كيس,,111," + categoryId + "," + supplierId + ",50,كغ,10,15\n"));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // None of the three refused product files may leave a product behind.
        assertEquals(0, products().size());

        // A supplier file with a seven-column header but a two-column row is refused as well, and
        // no supplier of that name is stored.
        importFile(2, csv("short_suppliers.csv", "a,b,c,d,e,f,g\nالأمل,0611\n"));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        SupplierDao dao = new SupplierDao(RuntimeEnvironment.getApplication());
        dao.open();
        assertEquals(0, dao.searchByName("الأمل", 10, "0,10").size());
        dao.close();
    }

    @Test
    public void importsSuppliersFromTheRightColumns() throws Exception {
        // The trailing empty fields keep the row at seven columns; the checks fix column 1 as the
        // phone and column 3 as the email, so column 2 is neither.
        importFile(2, csv("suppliers.csv", "a,b,c,d,e,f,g\n"
                + "الأمل,0611,0522,amal@mail.ma,الدار البيضاء,,\n"));

        SupplierDao dao = new SupplierDao(RuntimeEnvironment.getApplication());
        dao.open();
        Supplier imported = dao.searchByName("الأمل", 10, "0,10").get(0);
        dao.close();
        assertEquals("0611", imported.getPhone());
        assertEquals("amal@mail.ma", imported.getEmail());
    }

    @Test
    public void savesBothTemplates() throws Exception {
        // Builds ImportActivity directly with category 1, skipping the dialog, since only the
        // template button is used.
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class,
                new Intent().putExtra("extra_category", 1)).setup().get();
        // One tap with category 1 is expected to write both the product and the supplier template.
        screen.findViewById(R.id.btn_template).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (String name : new String[]{"product_template.csv", "supplier_template.csv"}) {
            File saved = new File(StorageUtils.getTemplateDir(), name);
            assertTrue(name, saved.exists());
            // The first line must hold at least one comma, i.e. a header of more than one column.
            assertTrue(Files.readAllLines(saved.toPath()).get(0).contains(","));
        }
    }
}
