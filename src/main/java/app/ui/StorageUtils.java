/*
 * Builds paths under a fixed folder on the external storage root: one creates a named subfolder,
 * with its parents, if absent; the other returns the Template subfolder without creating it.
 */
package app.ui;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static void createFolder(String name) {
        File folder = new File(new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "com.calverel.almkhzons"), name);

        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static File getTemplateDir() {
        return new File(new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "com.calverel.almkhzons"), "Template");
    }
}
