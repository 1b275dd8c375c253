package app.ui;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoragePermission {
    private final AppCompatActivity activity;
    private PermissionListener listener;

    /**
     * Create a helper for a specific page.
     *
     * @param activity the page used as the permission context
     */
    public StoragePermission(AppCompatActivity activity) {
        this.activity = activity;
    }

    public PermissionListener getListener() {
        return listener;
    }

    /**
     * Run the page listener if the permission is already granted, otherwise ask for it.
     *
     * @param permission the permission to request
     */
    public void requestPermission(String permission) {
        // Only the current state is checked. A grant given later in the system dialog arrives in
        // the activity's onRequestPermissionsResult under code 111, not at the listener.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        // The listener must be set before this call, or the granted branch throws
        // NullPointerException.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Already granted: continue right away.
            getListener().onGranted();
        } else {
            // The user denied the request before: tell them the permission is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The toast explains the need before the system is asked again.
                Toast.makeText(activity,
                        "Une autorisation est requise pour ex\u00e9cuter l'application ",
                        Toast.LENGTH_LONG).show();
            }
            // Ask the system for the permission with request code 111.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 111);
        }
    }

    /**
     * Set the callback that runs when the permission is already granted.
     *
     * @param listener the page permission callback
     */
    public void setListener(PermissionListener listener) {
        // This listener fires only for an existing grant.
        this.listener = listener;
    }

    /**
     * Callback used by pages that need a permission before continuing.
     */
    public interface PermissionListener {

        /**
         * Runs when the permission is granted.
         */
        void onGranted();
    }
}
