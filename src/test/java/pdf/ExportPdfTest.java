/*
 * Exports the product list to PDF from a row's popup menu and checks the result end to end.
 * Products are stored straight through ProductDao before HomeManager opens the list; the row menu
 * must start ExportPDFActivity for a result with request code 1, that activity must set result
 * code 1 while being set up and show the output path, and products.pdf must contain every product
 * name on its first page. The Arabic name is checked after reshaping the extracted text, as the
 * inline comment describes.
 */
package pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.Activity.ExportPDFActivity;
import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.Product.ProductDetail;
import com.calverel.almkhzons.R;
import com.google.android.material.navigation.NavigationView;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.Normalizer;
import java.time.Duration;

import app.core.PreferencesStore;
import model.Product;
import data.ProductDao;

@RunWith(RobolectricTestRunner.class)
public class ExportPdfTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advancing the clock by 100 ms also runs short delayed posts, not just work already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Builds the product the way AddProduct.saveProduct does and stores it with ProductDao.insert. */
    private void insert(String name, double quantity, String unit, double price) {
        Product product = new Product();
        product.setName(name);
        product.setQuantity(quantity);
        product.setSellPrice(price);
        product.setUnit(unit);
        ProductDao dao = new ProductDao(app);
        dao.open();
        dao.insert(product);
        dao.close();
    }

    @Test
    public void rowMenuExportsEveryProductToPdf() throws Exception {
        new PreferencesStore(app).setFirstRun(false);
        // Two Latin names and one Arabic name, so both scripts are checked in the extracted text.
        insert("Pear", 5, "kg", 15);
        insert("Axe", 2, "pc", 40);
        insert("تفاح", 3, "كغ", 9);
        HomeManager home = Robolectric.buildActivity(HomeManager.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_products, 0);
        idle();
        ProductDetail list = Robolectric.buildActivity(ProductDetail.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Second idle lets the list finish loading the stored products before a row is used.
        idle();

        RecyclerView rows = list.findViewById(R.id.rv_product);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        ExportPDFActivity export = Robolectric.buildActivity(ExportPDFActivity.class, started.intent).setup().get();
        // Result code 1 is already set after setup, so the export completes during creation
        // without any further tap.
        assertEquals(1, shadowOf(export).getResultCode());
        File pdf = new File(Environment.getExternalStorageDirectory() + "/Almakhzons/Export/products.pdf");
        String shown = ((TextView) export.findViewById(R.id.tv_pdf_path)).getText().toString();
        // The shown text must contain the full path; the assertion message carries the text so a
        // mismatch is readable.
        assertTrue(shown, shown.contains(pdf.getPath()));

        PdfReader reader = new PdfReader(pdf.getPath());
        // Only page 1 is read, so all three products are expected to fit on it.
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.contains("Pear") && text.contains("Axe"));
        // Arabic is written shaped and in visual order: folded back, the name reads again.
        assertTrue(text, new StringBuilder(Normalizer.normalize(text, Normalizer.Form.NFKC)).reverse().toString().contains("تفاح"));
    }
}
