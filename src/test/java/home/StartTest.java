/*
 * Checks app start and the navigation drawer: the launcher intent must resolve to HomeManager, a
 * first run redirects to AddCompany, a stored PIN leads to LockScreen in unlock mode, and each
 * drawer item opens its activity, fragment or outside link. Helpers build each real activity from
 * the intent the previous one started, so a wrong target or a missing extra shows up when the
 * activity is built. Every test except the first clears the first-run flag before launching.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calverel.almkhzons.Activity.AboutActivity;
import com.calverel.almkhzons.Activity.InventoryDetail;
import com.calverel.almkhzons.Activity.LockScreen;
import com.calverel.almkhzons.Business.AddCompany;
import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.Product.ProductDetail;
import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Supplier.SupplierDetail;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PinStore;
import app.core.PreferencesStore;
import app.ui.SettingFragment;
import app.ui.StockFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private HomeManager launch() {
        // Taking the intent from the package manager checks the manifest's launcher entry, not
        // just the HomeManager class.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeManager.class.getName(), launcher.getComponent().getClassName());
        HomeManager home = Robolectric.buildActivity(HomeManager.class, launcher).setup().get();
        // Idled so fragment transactions and posted start-up work complete before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent openFromDrawer(HomeManager home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the item only swaps a fragment in HomeManager and starts no activity.
        return nextStarted(home);
    }

    private LockScreen typePin(Intent lockIntent, String digits) {
        LockScreen lock = Robolectric.buildActivity(LockScreen.class, lockIntent).setup().get();
        EditText field = lock.findViewById(R.id.EditText05);
        // One digit per setText; the unlock test presses no button, so reaching the correct fourth
        // digit alone must complete the unlock.
        for (char digit : digits.toCharArray()) {
            field.setText(String.valueOf(digit));
        }
        return lock;
    }

    @Test
    public void firstRunLandsOnAddCompany() {
        HomeManager home = launch();
        Intent next = nextStarted(home);
        assertEquals(AddCompany.class.getName(), next.getComponent().getClassName());
        // On first run HomeManager starts AddCompany and finishes itself, so back does not return
        // to it.
        assertTrue(home.isFinishing());
        Robolectric.buildActivity(AddCompany.class, next).setup();
    }

    @Test
    public void startAsksForThePinOnlyWhenOneIsSet() {
        new PreferencesStore(context).setFirstRun(false);
        HomeManager home = launch();
        // With no PIN stored, start-up launches nothing and shows the stock fragment under
        // tag_home.
        assertNull(nextStarted(home));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tag_home") instanceof StockFragment);

        PinStore.getInstance(context).savePasscode(4321);
        // A second, fresh HomeManager is launched after the PIN is saved, since the check happens
        // at start.
        Intent lockIntent = nextStarted(launch());
        assertEquals(LockScreen.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals(2, lockIntent.getIntExtra("ScreenType", 0));
        // Wrong digits leave the lock open, and back does not dismiss it either, so the lock
        // cannot be skipped.
        LockScreen wrong = typePin(lockIntent, "1234");
        assertFalse(wrong.isFinishing());
        wrong.onBackPressed();
        assertFalse(wrong.isFinishing());
        // A new LockScreen from the same intent with the right digits finishes with RESULT_OK.
        LockScreen unlocked = typePin(lockIntent, "4321");
        assertTrue(unlocked.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlocked).getResultCode());
    }

    @Test
    public void drawerOpensAbout() {
        new PreferencesStore(context).setFirstRun(false);
        Intent about = openFromDrawer(launch(), R.id.aboutus);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(context.getString(R.string.app_name), ((TextView) screen.findViewById(R.id.about_name)).getText().toString());
        // Only the name is compared; the version just has to be non-empty.
        assertFalse(((TextView) screen.findViewById(R.id.about_version)).getText().toString().isEmpty());
    }

    @Test
    public void drawerOpensEachScreenItNames() {
        new PreferencesStore(context).setFirstRun(false);
        HomeManager home = launch();
        // items and screens are parallel arrays: entry i of one must open entry i of the other.
        int[] items = {R.id.nav_inventory, R.id.nav_products, R.id.nav_supplier, R.id.aboutus};
        Class<?>[] screens = {InventoryDetail.class, ProductDetail.class, SupplierDetail.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            Intent next = openFromDrawer(home, items[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building each screen from its intent checks it can start with exactly what the
            // drawer supplies.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
        // Home and settings start no activity; they put StockFragment under tag_stock and
        // SettingFragment under tag_settings.
        assertNull(openFromDrawer(home, R.id.nav_home));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tag_stock") instanceof StockFragment);
        assertNull(openFromDrawer(home, R.id.nav_settings));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tag_settings") instanceof SettingFragment);
        // Rate opens a market: URI and view opens a youtu.be link; only the scheme and the host
        // are checked.
        assertEquals("market", openFromDrawer(home, R.id.rateus).getData().getScheme());
        assertEquals("youtu.be", openFromDrawer(home, R.id.viewus).getData().getHost());
    }
}
