/*
 * Robolectric tests of the category screen, driven through its views and dialogs. One helper opens
 * the activity and idles the main looper, and another types a name into the add dialog and saves
 * it. The first test adds two categories, checks that search filters the list and that clearing it
 * restores the list, then deletes a category that owns a product and waits for the product to
 * disappear. The second test checks that a blank name is refused. Both read the adapter's items
 * and the database directly.
 */
package category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.calverel.almkhzons.Category.CategoryDetail;
import com.calverel.almkhzons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private CategoryDetail open() {
        CategoryDetail detail = Robolectric.buildActivity(CategoryDetail.class, new Intent(app, CategoryDetail.class)).setup().get();
        // Runs the tasks posted to the main looper during setup, so the screen has settled before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private Dialog typeCategory(CategoryDetail detail, String name) {
        detail.findViewById(R.id.fab_add).performClick();
        // The latest dialog is the one the add button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_category)).setText(name);
        dialog.findViewById(R.id.btn_save).performClick();
        // Lets work posted to the main looper by the save finish before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private long productCount() {
        // Counts product rows straight from the database, without going through the screen.
        return DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getReadableDatabase(), "product");
    }

    @Test
    public void addTwoSearchOneDeleteOneWithItsProducts() throws Exception {
        CategoryDetail detail = open();
        typeCategory(detail, "ملابس");
        typeCategory(detail, "أحذية");
        assertEquals(2, detail.categoryAdapter.getItemCount());
        assertFalse(detail.swipeRefresh.isRefreshing());

        // A partial query has to narrow the list to one item, the first name typed.
        detail.searchView.setQuery("ملا", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detail.categoryAdapter.getItemCount());
        assertEquals("ملابس", detail.categoryAdapter.items.get(0).getName());
        detail.searchView.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, detail.categoryAdapter.getItemCount());

        // Position 0 holds the second category added, as the row-text check below confirms, and
        // its id ties the product to it.
        int shoes = detail.categoryAdapter.items.get(0).getId();
        ContentValues product = new ContentValues();
        product.put("product_name", "حذاء");
        product.put("product_category_id", shoes);
        // Inserted directly, so the category owns a product that deleting it has to remove.
        new DatabaseHelper(app).getWritableDatabase().insert("product", null, product);

        RecyclerView list = detail.findViewById(R.id.rv_category);
        // Measuring and laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition finds no row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("أحذية", ((TextView) row.itemView.findViewById(R.id.tv_category_name)).getText().toString());
        row.itemView.findViewById(R.id.btn_delete).performClick();
        // Confirms the deletion through the positive button of the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times at 50 ms intervals, about five seconds at most, because the
        // products may be removed asynchronously.
        for (int i = 0; i < 100 && productCount() > 0; i++) {
            Thread.sleep(50);
        }
        // Delivers the posted list update before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, productCount());
        assertEquals(1, detail.categoryAdapter.getItemCount());
        assertEquals("ملابس", detail.categoryAdapter.items.get(0).getName());
    }

    @Test
    public void emptyNameIsRefused() {
        CategoryDetail detail = open();
        // Two spaces have to count as empty, so the name must be trimmed before it is checked.
        Dialog dialog = typeCategory(detail, "  ");
        // A refused name leaves the dialog open with the required-field error on its input.
        assertTrue(dialog.isShowing());
        assertEquals(detail.getString(R.string.st_must_fil),
                String.valueOf(((EditText) dialog.findViewById(R.id.edt_category)).getError()));
        assertEquals(0, detail.categoryAdapter.getItemCount());
    }
}
