/*
 * Opening a writable database in reloadData makes the helper create the tables if they are absent.
 * shouldShowAds returns true for any context.
 */
package app;

import android.app.Application;
import android.content.Context;

import data.DatabaseHelper;

public class DataApplication extends Application {

    public void reloadData() {
        DatabaseHelper helper = new DatabaseHelper(this);
        helper.getWritableDatabase();
        helper.close();
    }

    public static boolean shouldShowAds(Context context) {
        return true;
    }
}
