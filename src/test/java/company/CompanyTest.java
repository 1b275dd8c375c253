/*
 * Robolectric test of the company setup flow from start to end. The home screen's next started
 * intent opens the add screen, where saving needs a currency and a picked image becomes the stored
 * logo file. A valid save records the company, clears the first-run flag and returns home. The
 * test then opens the detail screen, edits the currency through the same add screen, and checks
 * that the change shows after a resume while the logo stays the same.
 */
package company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calverel.almkhzons.Business.AddCompany;
import com.calverel.almkhzons.Business.CompanyDetail;
import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;

import app.core.PreferencesStore;
import model.Record;
import data.CompanyDao;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the company straight from the database through its DAO, opening and closing the DAO on
     * each call.
     */
    private Record storedCompany() {
        CompanyDao dao = new CompanyDao(app);
        dao.open();
        Record record = dao.getCompany();
        dao.close();
        return record;
    }

    @Test
    public void createWithLogoThenEditCurrency() {
        // Storage and camera permissions are granted up front so that no permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeManager home = Robolectric.buildActivity(HomeManager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the screen the home activity launched, using that exact intent.
        AddCompany add = Robolectric.buildActivity(AddCompany.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText currency = add.findViewById(R.id.company_currency);

        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.st_must_fil), String.valueOf(currency.getError()));
        // A refused save stores nothing, so the stored currency is still null.
        assertNull(storedCompany().getCurrency());

        add.findViewById(R.id.company_logo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(AddCompany.REQUEST_CODE, pick.requestCode);
        // Registering bytes for a content URI lets the screen read the picked image without a real
        // media store; three bytes are enough because only the copied file's existence is checked.
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers the picked image as if the picker had returned RESULT_OK for the request
        // captured above.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

        currency.setText("دينار");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("دينار", storedCompany().getCurrency());
        assertTrue(add.isFinishing());
        assertEquals(HomeManager.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new PreferencesStore(app).isFirstRun());
        // The logo is kept as a URI string in the default preferences under img_logo, and its path
        // must point to an existing file.
        String logo = PreferenceManager.getDefaultSharedPreferences(app).getString("img_logo", null);
        assertTrue(new File(Uri.parse(logo).getPath()).isFile());

        ActivityController<CompanyDetail> detail = Robolectric.buildActivity(CompanyDetail.class, new Intent(app, CompanyDetail.class)).setup();
        TextView shown = detail.get().findViewById(R.id.company_currency);
        assertEquals("دينار", shown.getText().toString());
        detail.get().findViewById(R.id.btn_edit).performClick();
        // The edit button launches the add screen again, which has to be filled in with the stored
        // currency.
        AddCompany edit = Robolectric.buildActivity(AddCompany.class, shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        EditText editField = edit.findViewById(R.id.company_currency);
        assertEquals("دينار", editField.getText().toString());
        editField.setText("USD");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        // Pausing and resuming the detail screen makes it read the company again, so the new
        // currency appears in the same view.
        detail.pause().resume();
        assertEquals("USD", shown.getText().toString());
        assertEquals("USD", storedCompany().getCurrency());
        // Editing only the currency must leave the logo preference unchanged.
        assertEquals(logo, PreferenceManager.getDefaultSharedPreferences(app).getString("img_logo", null));
    }
}
