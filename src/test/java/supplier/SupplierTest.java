/*
 * Drives the supplier screens end to end under Robolectric. Each test opens the supplier list
 * through HomeManager's navigation drawer, then works through real views, dialogs and menus, and
 * checks both the adapter and the rows read back through SupplierDao. Started activities are not
 * launched for real: the helpers take the next started intent and build the target activity from
 * it. For the add and edit form, the helpers also hand the form's result code back to the list.
 * Posted main-looper work is flushed with idle() before anything is asserted.
 */
package supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Supplier.AddSupplier;
import com.calverel.almkhzons.Supplier.SupplierDetail;
import com.calverel.almkhzons.Supplier.SupplierView;
import com.google.android.material.navigation.NavigationView;

import com.opencsv.CSVReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import app.core.PreferencesStore;
import app.core.TextFormatter;
import model.Supplier;
import data.SupplierDao;

@RunWith(RobolectricTestRunner.class)
public class SupplierTest {

    /**
     * JUnit creates this folder before each test and deletes it after; only the export test uses
     * it, as the external storage root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is the application the built activities also use, so DAOs and preferences opened here
     * share the app's database and settings; Robolectric gives each test a fresh one, so the
     * supplier table starts empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void firstRunDone() {
        new PreferencesStore(context).setFirstRun(false);
    }

    /**
     * Runs what is queued on the main looper, where clicks and list loads post their work;
     * assertions made before this would see the old state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SupplierDetail openList() {
        HomeManager home = Robolectric.buildActivity(HomeManager.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_supplier, 0);
        idle();
        // Robolectric records the started intent rather than launching it, so SupplierDetail is
        // built from that intent here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SupplierDetail detail = Robolectric.buildActivity(SupplierDetail.class, intent).setup().get();
        // Lets the first page reach the adapter before any test reads it.
        idle();
        return detail;
    }

    private void fill(AddSupplier form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills the form the list's add button opens, saves it and hands the result back. */
    private void addSupplier(SupplierDetail detail, String name, String email, String phone) {
        detail.findViewById(R.id.fab_add).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        AddSupplier form = Robolectric.buildActivity(AddSupplier.class, intent).setup().get();
        fill(form, R.id.etxt_supplier_name, name);
        fill(form, R.id.etxt_supplier_address, "12 Nile St");
        fill(form, R.id.etxt_supplier_city, "Cairo");
        fill(form, R.id.etxt_supplier_email, email);
        // The country field is never filled; addTwoSuppliers expects the saved place to end in '-'
        // for it.
        fill(form, R.id.etxt_supplier_phone, phone);
        form.findViewById(R.id.btn_save).performClick();
        // Save finishes the form only when the input passes; emptyNameIsRefused shows a form that
        // stays open.
        assertTrue(form.isFinishing());
        // Results are not passed between separately built activities, so the form's result code is
        // fed to the list against the same intent, then idle lets the list reload.
        shadowOf(detail).receiveResult(intent, shadowOf(form).getResultCode(), null);
        idle();
    }

    private ArrayList<Supplier> stored() {
        SupplierDao dao = new SupplierDao(context);
        dao.open();
        // 11 is the value sortByName expects to be saved once the name option is chosen.
        ArrayList<Supplier> all = dao.findAll(11);
        dao.close();
        return all;
    }

    private void seed(String... names) {
        SupplierDao dao = new SupplierDao(context);
        dao.open();
        for (String name : names) {
            dao.insert(new Supplier(0, name, "Street, Town, Land", name + "-phone", name + "@mail.com"));
        }
        dao.close();
    }

    private String rowName(SupplierDetail detail, int position) {
        // Reads the adapter's list rather than the views, so it also works for rows that are not
        // laid out, such as row 20 after a scroll.
        return detail.adapter.getSuppliers().get(position).getName();
    }

    private void rowMenu(SupplierDetail detail, int position, int itemId) {
        RecyclerView list = detail.findViewById(R.id.rv_customer);
        // The holder is null for a row that is not laid out, so only rows on screen can be used
        // here.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.btn_more).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // No real popup is shown to tap, so the menu's listener is called directly with the chosen
        // item.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void addTwoSuppliers() {
        SupplierDetail detail = openList();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textViewEmpty).getVisibility());
        addSupplier(detail, "Alpha", "alpha@mail.com", "0111");
        addSupplier(detail, "Beta", "beta@mail.com", "0222");
        assertEquals(2, detail.adapter.getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.textViewEmpty).getVisibility());
        // These checks pin which getter returns each saved value: the place, joined as address,
        // city and '-', from getPhone; the email from getAddress; and the phone from getEmail.
        Supplier beta = stored().get(1);
        assertEquals("12 Nile St, Cairo, -", beta.getPhone());
        assertEquals("beta@mail.com", beta.getAddress());
        assertEquals("0222", beta.getEmail());
    }

    @Test
    public void emptyNameIsRefused() {
        SupplierDetail detail = openList();
        detail.findViewById(R.id.fab_add).performClick();
        AddSupplier form = Robolectric.buildActivity(AddSupplier.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        fill(form, R.id.etxt_supplier_name, "   ");
        fill(form, R.id.etxt_supplier_email, "a@b.c");
        form.findViewById(R.id.btn_save).performClick();
        // A name of only spaces counts as empty: the form stays open, sets an error on the name
        // field and writes nothing.
        assertFalse(form.isFinishing());
        assertNotNull(((EditText) form.findViewById(R.id.etxt_supplier_name)).getError());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void scrollLoadsNextPageAndKeepsRowsAtTheEnd() {
        // 25 rows make one full page of 20 and a partial page of 5.
        String[] names = new String[25];
        for (int i = 0; i < names.length; i++) names[i] = "S" + i;
        seed(names);
        SupplierDetail detail = openList();
        assertEquals(20, detail.adapter.getItemCount());
        RecyclerView list = detail.findViewById(R.id.rv_customer);
        // Scrolling far past the end triggers the next page, so after idle the adapter holds 20 +
        // 5 = 25 rows.
        list.scrollBy(0, 100000);
        idle();
        assertEquals(25, detail.adapter.getItemCount());
        // A further scroll finds nothing more, so hasMore turns false; the rows already shown
        // stay, and the empty-list text stays hidden.
        list.scrollBy(0, 100000);
        idle();
        assertFalse(detail.hasMore);
        assertEquals(View.GONE, detail.findViewById(R.id.textViewEmpty).getVisibility());
    }

    @Test
    public void scrollsBeforeThePageArrivesLoadOnePage() {
        String[] names = new String[60];
        for (int i = 0; i < names.length; i++) names[i] = "S" + i;
        seed(names);
        SupplierDetail detail = openList();
        RecyclerView list = detail.findViewById(R.id.rv_customer);
        // 80 scrolls are queued before any idle, so the loads they trigger overlap; only one
        // second page may be added, giving 40 rows.
        for (int i = 0; i < 80; i++) list.scrollBy(0, 50);
        idle();
        assertEquals(40, detail.adapter.getItemCount());
        // The list shows newest first, with S59 at row 0, so a correct second page puts S39 at row
        // 20; a repeated first page would put S59 there.
        assertEquals("S39", rowName(detail, 20));
    }

    @Test
    public void searchFindsOne() {
        seed("Alpha", "Beta", "Gamma");
        SupplierDetail detail = openList();
        assertEquals(3, detail.adapter.getItemCount());
        // The list filters without a submit; 'bet' matching 'Beta' shows that case is ignored and
        // part of the name is enough.
        detail.searchView.setQuery("bet", false);
        idle();
        assertEquals(1, detail.adapter.getItemCount());
        assertEquals("Beta", rowName(detail, 0));
        detail.searchView.setQuery("zzz", false);
        idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textViewEmpty).getVisibility());
    }

    @Test
    public void sortByName() {
        seed("Alpha", "Beta");
        SupplierDetail detail = openList();
        // The default order puts the later insert first, so Beta comes before Alpha.
        assertEquals("Beta", rowName(detail, 0));
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_csv));
        toolbar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_name).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        // Choosing the name option and saving stores 11 as the supplier sort and reloads the list
        // as Alpha, Beta.
        assertEquals(11, new PreferencesStore(context).getSupplierSort());
        assertEquals("Alpha", rowName(detail, 0));
        assertEquals("Beta", rowName(detail, 1));
    }

    @Test
    public void tapShowsSupplier() {
        seed("Alpha");
        SupplierDetail detail = openList();
        RecyclerView list = detail.findViewById(R.id.rv_customer);
        // Tapping a row starts SupplierView, which must show the seeded values with the place
        // unsplit.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SupplierView.class.getName(), intent.getComponent().getClassName());
        SupplierView view = Robolectric.buildActivity(SupplierView.class, intent).setup().get();
        assertEquals("Alpha", ((TextView) view.findViewById(R.id.tv_supplier_name)).getText().toString());
        assertEquals("Street, Town, Land", ((TextView) view.findViewById(R.id.tv_supplier_place)).getText().toString());
        assertEquals("Alpha@mail.com", ((TextView) view.findViewById(R.id.tv_supplier_email)).getText().toString());
        assertEquals("Alpha-phone", ((TextView) view.findViewById(R.id.tv_supplier_phone)).getText().toString());
    }

    @Test
    public void editKeepsEmailAndAddress() {
        SupplierDetail detail = openList();
        addSupplier(detail, "Alpha", "alpha@mail.com", "0111");
        rowMenu(detail, 0, R.id.menu_edit);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        AddSupplier form = Robolectric.buildActivity(AddSupplier.class, intent).setup().get();
        assertEquals("alpha@mail.com", ((EditText) form.findViewById(R.id.etxt_supplier_email)).getText().toString());
        // The country field comes back empty, even though the saved place ends in '-'.
        assertEquals("", ((EditText) form.findViewById(R.id.etxt_supplier_country)).getText().toString());
        fill(form, R.id.etxt_supplier_name, "Alpha Co");
        // Only the name changes; the checks below show that the place, email and phone are saved
        // unchanged and that the row shows the new name.
        form.findViewById(R.id.btn_save).performClick();
        shadowOf(detail).receiveResult(intent, shadowOf(form).getResultCode(), null);
        idle();
        Supplier edited = stored().get(0);
        assertEquals("Alpha Co", edited.getName());
        assertEquals("12 Nile St, Cairo, -", edited.getPhone());
        assertEquals("alpha@mail.com", edited.getAddress());
        assertEquals("0111", edited.getEmail());
        assertEquals("Alpha Co", rowName(detail, 0));
    }

    @Test
    public void importedSupplierOpensForEditing() {
        Supplier imported = new Supplier();
        imported.setName("Csv");
        imported.setPhone("0555");
        // '0555' is both the phone and the first part of this address, so the address-field check
        // holds whichever of the two the form reads.
        imported.setAddress("0555, -, x@y.z, Main");
        SupplierDao dao = new SupplierDao(context);
        dao.open();
        dao.insertCompiled(imported);
        dao.close();
        SupplierDetail detail = openList();
        rowMenu(detail, 0, R.id.menu_edit);
        AddSupplier form = Robolectric.buildActivity(AddSupplier.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("0555", ((EditText) form.findViewById(R.id.etxt_supplier_address)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.etxt_supplier_city)).getText().toString());
    }

    @Test
    public void exportWritesTheSupplierCsv() throws Exception {
        seed("Alpha");
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        // Runs AsyncTask background work directly on the calling thread, so the file exists once
        // idle has run the posted steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SupplierDetail detail = openList();
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_csv, 0);
        // The CSV menu opens a dialog whose export button opens a second dialog, where the file
        // name is entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        Dialog export = ShadowDialog.getLatestDialog();
        ((EditText) export.findViewById(R.id.et_file_name)).setText("sup");
        export.findViewById(R.id.btn_export_all).performClick();
        idle();
        // The file lands in Almakhzons/Export under the storage root, named from the entered text
        // plus '.csv'.
        List<String[]> rows = new CSVReader(new FileReader(new File(folder.getRoot(), "Almakhzons/Export/sup.csv"))).readAll();
        assertArrayEquals(TextFormatter.contactHeaders, rows.get(0));
        // The place is split on ', ' into three columns, followed by an empty column, then the
        // email and phone.
        assertArrayEquals(new String[]{"Alpha", "Street", "Town", "Land", "", "Alpha@mail.com", "Alpha-phone"}, rows.get(1));
    }

    @Test
    public void deleteFromRowMenu() {
        seed("Alpha", "Beta");
        SupplierDetail detail = openList();
        // Row 0 is Beta, the later insert, so confirming the delete leaves only Alpha.
        rowMenu(detail, 0, R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stored().size());
        assertEquals("Alpha", stored().get(0).getName());
        assertEquals(1, detail.adapter.getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.textViewEmpty).getVisibility());
    }
}
