/*
 * Wipes local app data on request: the cache folders, the database file, and the contents of every
 * shared-preferences file. The three public methods are independent and can be called in any
 * order.
 */
package app.database;

import android.content.Context;

import java.io.File;

import data.DatabaseHelper;

public class DataCleaner {
    private final Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    public void clearCache() {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    public void clearDatabase() {
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
    }

    public void clearPreferences() {
        // Finds preference files by listing them on disk. list() gives null when the folder is
        // absent, for example before any preference was written.
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            // Strips .xml to get the preference name. The files are emptied, not deleted.
            context.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private void deleteContents(File folder) {
        // Works depth first, so a folder's children are removed before the folder itself. A null
        // folder, or a plain file whose listFiles gives null, ends the recursion.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
