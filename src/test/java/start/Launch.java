/*
 * Starts the app from its launcher intent and walks the screens a user would see first, printing
 * each one's title and visible text. show turns any started intent into a running activity by
 * loading the class its component names, and start follows the chain. If the second screen has a
 * company currency field, it fills in "MAD", saves, and moves on to the screen that opens next.
 * The last screen gets its drawer titles listed and, when graphics allow it, a rendered PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calverel.almkhzons.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as Android would, through the launcher intent that
 * the manifest declares, follows a first run through its company screen, and prints what each
 * screen shows. Not part of the test run (surefire excludes it); scripts/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = show(launch);
        // The launcher activity may forward at once. When nothing was started, the launcher screen
        // is the final one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = show(next);
            EditText currency = activity.findViewById(R.id.company_currency);
            // Only the company form has this field, so its presence is what marks a first run.
            if (currency != null) {
                System.out.println("== A first run: the company is created with the currency MAD");
                currency.setText("MAD");
                activity.findViewById(R.id.btn_save).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // After saving, the form is expected to start a screen. If it does not, show
                // receives null and throws.
                activity = show(shadowOf(activity).getNextStartedActivity());
            }
        }
        // Screens without a navigation drawer skip the drawer listing.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        if (nav != null) {
            System.out.println("-- drawer:");
            Menu menu = nav.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("   " + menu.getItem(i).getTitle());
            }
        }
        picture(activity);
    }

    private Activity show(Intent intent) {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            // The class comes from the intent's component. asSubclass throws if that class is not
            // an Activity.
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work that creating the activity posted, so the printed text reflects the loaded
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "   ");
        return activity;
    }

    private void print(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty fields print their hint instead, which shows what an input asks for.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are printed with the same indent, so the output is a flat list in tree
                // order.
                print(group.getChildAt(i), indent);
            }
        }
    }

    private void picture(Activity activity) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("(no picture: Robolectric draws only in its NATIVE graphics mode, "
                    + "which it ships for x86-64 Linux alone)");
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be set through the start.png system property.
        File file = new File(System.getProperty("start.png", "target/home.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
