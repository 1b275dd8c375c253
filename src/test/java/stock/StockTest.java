/*
 * Tests stock movements across the home list, the per-product history screen StockDetail, and
 * InventoryDetail. Fixtures go straight into the database through ProductDao, InventoryDao or
 * PriceUtils.updateStock. The screens are then built with Robolectric and read through
 * RecyclerView cells. Every UI step is followed by idle() because lists and dialogs update through
 * work posted to the main looper. Helpers wrap the repeated gestures: opening the add-stock dialog
 * and submitting it, choosing a period in the spinner, and setting a date through its picker.
 * Amounts are expected to be shown with two decimals.
 */
package stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calverel.almkhzons.Activity.InventoryDetail;
import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Stock.StockDetail;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.core.DateUtils;
import app.core.PreferencesStore;
import app.ui.PriceUtils;
import model.Product;
import model.Purchase;
import data.InventoryDao;
import data.ProductDao;

@RunWith(RobolectricTestRunner.class)
public class StockTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void firstRunDone() {
        // The first-run flag is cleared so the launcher intent reaches HomeManager.
        new PreferencesStore(context).setFirstRun(false);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int product(String name, String unit) {
        Product product = new Product();
        product.setName(name);
        product.setUnit(unit);
        ProductDao dao = new ProductDao(context);
        dao.open();
        // insert returns a long row id, and the intent extras and DAO lookups use it as an int.
        int id = (int) dao.insert(product);
        dao.close();
        return id;
    }

    private double balance(int id) {
        ProductDao dao = new ProductDao(context);
        dao.open();
        // findById takes the id as a string. The stored quantity is the balance that movements
        // update.
        double quantity = dao.findById(String.valueOf(id)).getQuantity();
        dao.close();
        return quantity;
    }

    private void moveAt(int id, Calendar when) {
        InventoryDao dao = new InventoryDao(context);
        dao.open();
        // The timestamp goes through formatDateTime and then convertDateTime, the same conversion
        // the other tests apply to DateUtils.now(), so rows are stored in the form the history
        // filters read.
        dao.insertItem(new Purchase(1, 0, 1, id, DateUtils.convertDateTime(DateUtils.formatDateTime(when.getTime())), "n"));
        dao.close();
    }

    private HomeManager home() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomeManager home = Robolectric.buildActivity(HomeManager.class, launcher).setup().get();
        idle();
        return home;
    }

    private StockDetail history(int id) {
        Intent intent = new Intent(context, StockDetail.class).putExtra("extra_product_id", id);
        StockDetail screen = Robolectric.buildActivity(StockDetail.class, intent).setup().get();
        idle();
        return screen;
    }

    private RecyclerView rows(StockDetail screen) {
        return screen.findViewById(R.id.rv_stock_history_card);
    }

    private String cell(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only reads rows currently on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private Dialog openAddStock(StockDetail screen) {
        screen.findViewById(R.id.fab_add).performClick();
        // The add button is expected to show a dialog, which then becomes the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    private void submit(Dialog dialog, String quantity, int direction) {
        ((EditText) dialog.findViewById(R.id.edt_quantity)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.edt_describtion)).setText("note");
        ((RadioButton) dialog.findViewById(direction)).setChecked(true);
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    private void show(StockDetail screen, int period) {
        ((Spinner) screen.findViewById(R.id.sp_show_as)).setSelection(period);
        idle();
    }

    private void pick(StockDetail screen, int field, Calendar date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as DatePicker does, so it can be passed unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static long showingDialogs() {
        // Counts dialogs that are still on screen, not every dialog ever shown.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @Test
    public void loadingShownTwiceLeavesNoDialogAfterHide() {
        StockDetail screen = history(product("A", "kg"));
        long before = showingDialogs();
        app.ui.LoadingDialog loading = new app.ui.LoadingDialog(screen);
        loading.show("1");
        loading.show("2");
        loading.hide();
        model.LoadingDialog other = new model.LoadingDialog(screen);
        other.show("1");
        other.show("2");
        other.hide();
        assertEquals(before, showingDialogs());
    }

    @Test
    public void homeListShowsEachBalanceAndOpensItsHistory() {
        int first = product("A", "kg");
        int second = product("B", "box");
        String now = DateUtils.convertDateTime(DateUtils.now());
        PriceUtils.updateStock(context, first, 1, 7.5, now, "in");
        PriceUtils.updateStock(context, first, 2, 2, now, "out");
        PriceUtils.updateStock(context, second, 1, 4, now, "in");

        HomeManager home = home();
        RecyclerView list = home.findViewById(R.id.rv_stock);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not fixed by the test, so it finds product A's row and takes B's as the
        // other.
        int row = cell(list, 0, R.id.tv_product_name).equals("A") ? 0 : 1;
        assertEquals("7.50", cell(list, row, R.id.tv_stock_in));
        assertEquals("2.00", cell(list, row, R.id.tv_stock_out));
        // Balance is 7.5 in minus 2 out, which is 5.5.
        assertEquals("5.50", cell(list, row, R.id.tv_stock_balance));
        assertEquals("kg", cell(list, row, R.id.tv_stock_unit));
        assertEquals("4.00", cell(list, 1 - row, R.id.tv_stock_balance));

        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StockDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getIntExtra("extra_product_id", 0));
        StockDetail history = Robolectric.buildActivity(StockDetail.class, next).setup().get();
        idle();
        // In the history, the test expects the out movement at position 0 with the running balance
        // 5.50, and the in movement of 7.50 below it.
        assertEquals("7.50", cell(rows(history), 1, R.id.tv_stock_in));
        assertEquals("5.50", cell(rows(history), 0, R.id.tv_stock_balance));
    }

    @Test
    public void stockInThenOutChangesBalanceAndHistory() {
        int id = product("A", "kg");
        StockDetail screen = history(id);
        submit(openAddStock(screen), "5", R.id.rb_in);
        submit(openAddStock(screen), "2", R.id.rb_out);

        // 5 in minus 2 out leaves a balance of 3.
        assertEquals(3.0, balance(id), 0);
        RecyclerView list = rows(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2.00", cell(list, 0, R.id.tv_stock_out));
        assertEquals("3.00", cell(list, 0, R.id.tv_stock_balance));
        assertEquals("5.00", cell(list, 1, R.id.tv_stock_in));
    }

    @Test
    public void filledQuantityShowsNoErrorAndEmptySavesNothing() {
        int id = product("A", "kg");
        StockDetail screen = history(id);
        Dialog filled = openAddStock(screen);
        EditText quantity = filled.findViewById(R.id.edt_quantity);
        quantity.setText("1234");
        assertNull(quantity.getError());
        // Typing "1234" is shown as "1.234", so the field adds a grouping mark. The saved value is
        // still 1234.
        assertEquals("1.234", quantity.getText().toString());
        submit(filled, "1234", R.id.rb_in);
        assertEquals(1234.0, balance(id), 0);

        Dialog empty = openAddStock(screen);
        submit(empty, "", R.id.rb_out);
        EditText emptyQuantity = empty.findViewById(R.id.edt_quantity);
        // An empty quantity sets the error, keeps the dialog open, and saves no movement, so the
        // balance and the single history row stay as before.
        assertEquals(context.getString(R.string.st_must_fil), emptyQuantity.getError().toString());
        assertTrue(empty.isShowing());
        assertEquals(1234.0, balance(id), 0);
        assertEquals(1, rows(screen).getAdapter().getItemCount());
    }

    @Test
    public void periodsFilterTheHistory() {
        int id = product("A", "kg");
        // The first day of this month at 00:30 and the last day of the previous month at 12:00,
        // both near the month boundary. Together with a movement at the current time, each period
        // choice keeps a different number of rows.
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        firstOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstOfMonth.set(Calendar.MINUTE, 30);
        Calendar endOfLastMonth = (Calendar) firstOfMonth.clone();
        endOfLastMonth.add(Calendar.DAY_OF_MONTH, -1);
        endOfLastMonth.set(Calendar.HOUR_OF_DAY, 12);
        moveAt(id, Calendar.getInstance());
        moveAt(id, firstOfMonth);
        moveAt(id, endOfLastMonth);

        StockDetail screen = history(id);
        // Position 2 is expected to keep the two movements dated in the current month.
        show(screen, 2);
        assertEquals(2, rows(screen).getAdapter().getItemCount());
        // Position 3 is expected to keep one movement, and position 4 all three.
        show(screen, 3);
        assertEquals(1, rows(screen).getAdapter().getItemCount());
        show(screen, 4);
        assertEquals(3, rows(screen).getAdapter().getItemCount());

        // Position 5 shows the date range fields.
        show(screen, 5);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.date_layout).getVisibility());
        pick(screen, R.id.edt_from_date, endOfLastMonth);
        // A range from and to the same day keeps only the movement at noon on that day.
        pick(screen, R.id.edt_to_date, endOfLastMonth);
        assertEquals(1, rows(screen).getAdapter().getItemCount());
        assertEquals(DateUtils.formatLongDate(endOfLastMonth.getTime()), cell(rows(screen), 0, R.id.tv_stock_date));
    }

    @Test
    public void allMovementsLoadAsTheListScrolls() {
        int id = product("A", "kg");
        for (int i = 0; i < 150; i++) {
            moveAt(id, Calendar.getInstance());
        }
        StockDetail screen = history(id);
        RecyclerView list = rows(screen);
        // The history loads 100 movements at first and the remaining ones in later batches.
        assertEquals(100, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            // Several scroll steps reach the end of the list before the requested batch arrives.
            for (int step = 0; step < 200; step++) {
                // 200 steps of 200 pixels each go far past the bottom of the loaded rows, which
                // requests the next batch.
                list.scrollBy(0, 200);
            }
            idle();
        }
        // All 150 movements are loaded after five rounds.
        assertEquals(150, list.getAdapter().getItemCount());
    }

    @Test
    public void inventoryTabsOpen() {
        int id = product("A", "kg");
        String now = DateUtils.convertDateTime(DateUtils.now());
        // 9 in and 4 out give a balance of 5.
        PriceUtils.updateStock(context, id, 1, 9, now, "in");
        PriceUtils.updateStock(context, id, 2, 4, now, "out");

        HomeManager home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inventory, 0);
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        InventoryDetail screen = Robolectric.buildActivity(InventoryDetail.class, next).setup().get();
        idle();

        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.st_mouvement), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.st_transactions), tabs.getTabAt(1).getText().toString());
        RecyclerView stock = screen.findViewById(R.id.rv_stock);
        assertEquals("5.00", cell(stock, 0, R.id.tv_stock_balance));

        tabs.getTabAt(1).select();
        idle();
        // Selecting the second tab moves the pager to page 1, which holds the list of movements.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView movements = screen.findViewById(R.id.rv_transactions);
        assertEquals(2, movements.getAdapter().getItemCount());
        // The test expects the out movement of 4 in the first row of the movements tab.
        assertEquals("4.00", cell(movements, 0, R.id.tv_stock_out));
    }
}
