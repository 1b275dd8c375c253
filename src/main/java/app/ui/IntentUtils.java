package app.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Small helpers for launching screens via {@link Intent}.
 */
public class IntentUtils {

    /**
     * Starts the given Activity class with no extras.
     *
     * @param context the starting context
     * @param clazz   target class to launch
     */
    public static void startScreen(Context context, Class clazz) {
        // Starts with no extras or flags. The target must be declared in the manifest.
        context.startActivity(new Intent(context, clazz));
    }
}
