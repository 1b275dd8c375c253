/*
 * Drives the PIN lock row in settings end to end: opening settings from the drawer, tapping the
 * row to start LockScreen in set mode, entering and confirming four digits, then tapping again to
 * turn the lock off. After each step the passcode in PinStore and the state of the switch are both
 * checked, so the switch on the live settings view must track the stored value.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.calverel.almkhzons.Activity.LockScreen;
import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PinStore;
import app.core.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class PinSettingsTest {

    @Test
    public void settingsSetsThePinAndSwitchesItOff() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the first-run flag so HomeManager shows its own screen rather than the company
        // setup.
        new PreferencesStore(context).setFirstRun(false);
        HomeManager home = Robolectric.buildActivity(HomeManager.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Settings is reached as a fragment under tag_settings, so the switch and row are found in
        // its view.
        View settings = home.getSupportFragmentManager().findFragmentByTag("tag_settings").getView();
        Switch pinSwitch = settings.findViewById(R.id.pin_lock_switch);
        assertFalse(pinSwitch.isChecked());

        settings.findViewById(R.id.pin_lock_layout).performClick();
        Intent lockIntent = shadowOf(home).getNextStartedActivity();
        // ScreenType 1 is the set-PIN mode; StartTest sees 2 when the app asks to unlock.
        assertEquals(1, lockIntent.getIntExtra("ScreenType", 0));
        LockScreen lock = Robolectric.buildActivity(LockScreen.class, lockIntent).setup().get();
        EditText field = lock.findViewById(R.id.EditText05);
        // Each setText hands the field one digit, as single key presses would, so the screen must
        // collect them into 2580.
        for (String digit : new String[] {"2", "5", "8", "0"}) {
            field.setText(digit);
        }
        // Button02 confirms the entered PIN and stores it.
        lock.findViewById(R.id.Button02).performClick();
        assertEquals(2580, PinStore.getInstance(context).getPasscode());
        assertTrue(pinSwitch.isChecked());

        // A second tap while a PIN is set turns the lock off; PinStore then reports -1 for the
        // missing passcode.
        settings.findViewById(R.id.pin_lock_layout).performClick();
        assertEquals(-1, PinStore.getInstance(context).getPasscode());
        assertFalse(pinSwitch.isChecked());
    }
}
