/*
 * Main navigation screen: a drawer-driven activity that swaps fragments into its content area,
 * opens other screens and restores the app database from a backup file. onCreate first sends
 * first-run users to company setup, then configures AdColony, builds the toolbar and drawer, picks
 * a starting fragment and may open the PIN lock screen. Drawer choices set the static selectedItem
 * and currentFragmentTag. updateScreen then sets the title and posts a fragment replacement,
 * unless a fragment with that tag already exists. Restore requests arrive in onActivityResult, are
 * checked by extension or MIME type, and RestoreBackupTask copies the file over the database in
 * the background.
 */
package com.calverel.almkhzons.Home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.DataApplication;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.google.android.material.navigation.NavigationView;
import com.calverel.almkhzons.Activity.AboutActivity;
import com.calverel.almkhzons.Business.AddCompany;
import com.calverel.almkhzons.Activity.InventoryDetail;
import com.calverel.almkhzons.Activity.LockScreen;
import com.calverel.almkhzons.Product.ProductDetail;
import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Supplier.SupplierDetail;

import app.ui.SettingFragment;
import app.ui.StockFragment;
import app.core.PinStore;
import app.core.PreferencesStore;
import app.core.TextFormatter;
import data.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HomeManager extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the current tag is kept across activity recreation within one process;
     * updateScreen uses it to check whether the target fragment is already present.
     */
    public static String currentFragmentTag, adColonyAppId;
    /**
     * Set when AdColony fills the interstitial request made in onCreate; null until then.
     */
    public static AdColonyInterstitial adInterstitial;

    private String[] titles;
    private Handler handler;
    /**
     * With returnToHome set, Back first goes to item 0 before offering to exit.
     */
    private boolean isBusy = false, returnToHome=true;
    /**
     * Used as an index into titles in updateTitle and as the createFragment switch key.
     */
    public static int selectedItem;
    private Toolbar toolbar;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private String logTag = HomeManager.class.getSimpleName();

    static {
        adColonyAppId = "YOUR_ADCOLONY_ID";
        currentFragmentTag = "tag_home";
    }

    /**
     * Returns the text after the last dot, or null when there is none. For example, "store.db.bak"
     * gives "bak" and "backup" gives null.
     */
    private String getFileExtension(String fileName) {
        if (fileName.contains("."))
            return fileName.substring(fileName.lastIndexOf('.') + 1);
        else
            return null;
    }

    /**
     * Copies a chosen backup over the app's database file off the main thread and shows a progress
     * dialog meanwhile. Its single argument is either an absolute path (starting with "/") or a
     * content URI string, which is opened through the ContentResolver.
     */
    class RestoreBackupTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... files) {
            File database = getDatabasePath(DatabaseHelper.DATABASE_NAME);
            try (InputStream in = files[0].startsWith("/")
                    ? new FileInputStream(files[0]) : getContentResolver().openInputStream(Uri.parse(files[0]))) {
                // Runs only after the source stream has opened, so a source that cannot be opened
                // leaves the current database in place.
                SQLiteDatabase.deleteDatabase(database);
                try (OutputStream out = new FileOutputStream(database)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // Copies in 8 KB chunks until read returns -1.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
                return true;
            } catch (IOException e) {
                // Any failure to open, read or write reports false.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // The result is handled after 2000 ms, and the progress dialog is dismissed in both
            // branches.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Boolean.TRUE.equals(success)) {
                        Toast.makeText(HomeManager.this, "Le fichier est importé avec succès", Toast.LENGTH_SHORT).show();
                        ((DataApplication) getApplication()).reloadData();

                        // On success the app data is reloaded and this activity restarts with
                        // from_app set, which makes onCreate skip the passcode check.
                        Intent intent = new Intent(HomeManager.this, HomeManager.class);
                        intent.putExtra("from_app", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(HomeManager.this, "Un problème est survenu!", Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            }, 2000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(HomeManager.this, getString(R.string.app_name),
                    "En traitement...", true);
        }
    }

    /**
     * Maps selectedItem to a fragment and sets the shared TextFormatter.counter along the way.
     * Cases 1 and 2 fall through into case 3, so both end with counter 3 and a StockFragment.
     * Items 4 and 5 get a SettingFragment, and any other value, such as 6, gets a StockFragment
     * without changing counter.
     */
    private Fragment createFragment() {
        switch (selectedItem) {
            case 0:
                TextFormatter.counter = 0;
                return new StockFragment();
            case 1:
            case 2:
                TextFormatter.counter = 2;
                // falls through
            case 3:
                TextFormatter.counter = 3;
                return new StockFragment();
            case 4:
            case 5:
                return new SettingFragment();
            default:
                return new StockFragment();
        }
    }

    private void initViews() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.handler = new Handler();
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);

        // updateTitle indexes this array by selectedItem, so it must be loaded before the first
        // updateScreen.
        titles = getResources().getStringArray(R.array.nav_item_activity_titles);

        setupNavigation();
    }

    /**
     * Always refreshes the menu and title first. If a fragment with the current tag already
     * exists, it only closes the drawer. Otherwise the replacement is posted to the handler, so it
     * commits on a later main-loop pass and not inside the calling listener.
     */
    private void updateScreen() {
        invalidateOptionsMenu();
        beforeScreenUpdate();
        updateTitle();

        if (getSupportFragmentManager().findFragmentByTag(currentFragmentTag) != null) {
            this.drawerLayout.closeDrawers();
            afterScreenUpdate();
            return;
        }

        Runnable fragmentRunnable = new Runnable() {
            @SuppressLint("ResourceType")
            public void run() {
                Fragment fragment = createFragment();

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Registers the new fragment under currentFragmentTag so the existence check above
                // finds it next time.
                fragmentTransaction.replace(R.id.content, fragment, currentFragmentTag);
                fragmentTransaction.commit();
            }
        };

        handler.post(fragmentRunnable);
        afterScreenUpdate();
        this.drawerLayout.closeDrawers();
    }

    /**
     * Opens LockScreen only when the stored passcode is not -1, passing the passcode and screen
     * type 2 as extras.
     */
    @SuppressLint("WrongConstant")
    private void checkPasscode(){
        int passCode = PinStore.getInstance(getApplicationContext()).getPasscode();

        if(passCode != -1) {
            Intent intent = new Intent(getApplicationContext(), LockScreen.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("AppPasscode", PinStore.getInstance(getApplicationContext()).getPasscode());
            intent.putExtra("ScreenType", 2);
            startActivity(intent);
        }
    }

    private void beforeScreenUpdate() {

    }

    private void updateTitle() {
        getSupportActionBar().setTitle(titles[selectedItem]);
    }

    /**
     * A drawer item either changes the fragment shown here by setting selectedItem and the tag, or
     * opens a separate screen; inventory, products and suppliers do both. Every path ends in
     * refreshAfterSelection.
     */
    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                selectedItem = 3;
                                currentFragmentTag = "tag_stock";
                                break;
                            case R.id.nav_inventory:
                                startActivity(new Intent(HomeManager.this, InventoryDetail.class));

                                selectedItem = 0;
                                currentFragmentTag = "tag_inventory";
                                break;
                            case R.id.nav_products:
                                selectedItem = 1;
                                currentFragmentTag = "tag_products";
                                startActivity(new Intent(HomeManager.this, ProductDetail.class));
                                break;
                            case R.id.nav_supplier:
                                selectedItem = 6;
                                currentFragmentTag = "tag_suppliers";
                                startActivity(new Intent(HomeManager.this, SupplierDetail.class));
                                break;
                            case R.id.nav_settings:
                                selectedItem = 5;
                                currentFragmentTag = "tag_settings";
                                break;
                            case R.id.aboutus:
                                openAbout();
                                break;
                            case R.id.rateus:
                                rateApp();
                                break;
                            case R.id.viewus:
                                openTutorial();
                                break;
                            default:
                                selectedItem = 0;
                                currentFragmentTag = "tag_stock";
                                break;
                        }

                        // Toggles the checked state, so choosing an item that is already checked
                        // unchecks it.
                        if (menuItem.isChecked()) {
                            menuItem.setChecked(false);
                        } else {
                            menuItem.setChecked(true);
                        }

                        refreshAfterSelection();
                        return true;
                    }

                    private void openAbout(){
                        Intent intent = new Intent(HomeManager.this, AboutActivity.class);
                        startActivity(intent);
                    }
                }
        );

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

        };
        // The toggle links the drawer to the toolbar's drawer icon, and syncState matches the icon
        // to the drawer's current open or closed state.
        this.drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private void showInvalidFileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeManager.this, R.style.AlertDialogCustom);

        builder.setTitle("إستعادة");

        builder.setMessage("لقد اخترت الملف الخاطئ! الرجاء تحديد ملف صالح لاستعادته.");

        builder.show();
    }

    private void refreshAfterSelection() {
        updateScreen();
    }

    private void afterScreenUpdate() {

    }

    /**
     * Only paths ending in .bak are restored. Anything else, including a path with no extension,
     * shows an error toast.
     */
    public void restoreFromFile(String filePath){

        if("bak".equals(getFileExtension(filePath))){
            new RestoreBackupTask().execute(filePath);
        }
        else{
            Toast.makeText(this,
                    "تم تحميل ملف غير صحيح.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the web store page built from the
     * package name when no activity handles it.
     */
    public void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calverel.almkhzons")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 80 returns a file path extra, which restoreFromFile checks by extension.
        // Request code 14 returns a URI, whose name and type are resolved and confirmed with the
        // user before restoring.
        if (requestCode == 80) {
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("file_path");
                restoreFromFile(filePath);
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                String fileName, fileType;

                if (uri != null) {

                    // Without a cursor, the name and extension are cut from the URI path. With
                    // one, the display name and MIME type are used, so fileType holds either an
                    // extension or a MIME string.
                    Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                    if (returnCursor == null) {
                        fileName = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1);
                        fileType = uri.getPath().substring(uri.getPath().lastIndexOf(".") + 1);
                    } else {
                        returnCursor.moveToFirst();
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                        fileName = returnCursor.getString(nameIndex);
                        fileType = getContentResolver().getType(uri);
                        returnCursor.close();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeManager.this, R.style.AlertDialogCustom);

                    builder.setTitle("إستعادة");

                    builder.setMessage("هل تريد الاستعادة من ملف : " + fileName);

                    builder.setPositiveButton("إستعادة", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepts either form: the MIME type application/x-sqlite3 from a
                            // provider, or the bak extension from the path fallback.
                            if ("application/x-sqlite3".equals(fileType) || "bak".equals(fileType)) {
                                new RestoreBackupTask().execute(uri.toString());

                                return;
                            }
                            showInvalidFileDialog();

                        }
                    });

                    builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawers();
            return;
        }

        // Back first closes an open drawer, then returns to item 0 if another item is selected;
        // only from item 0 does it ask to exit.
        if (returnToHome && selectedItem != 0) {
            selectedItem = 0;
            currentFragmentTag = "tag_home";
            updateScreen();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("الخروج من التطبيق     ؟");
        builder.setMessage("انقر فوق نعم للخروج!")
                .setCancelable(false)
                .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the task to the background and then ends the process.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                })
                .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }
    @Override
    public void onClick(View view) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first run, redirects to AddCompany and finishes, skipping all setup below.
        if (new PreferencesStore(this).isFirstRun()) {
            startActivity(new Intent(this, AddCompany.class));
            finish();
            return;
        }
        setContentView(R.layout.home_manager);
        AdColony.configure(this, "appid", adColonyAppId);
        // Stores a filled ad in the static adInterstitial; nothing happens here for an unfilled
        // request.
        AdColony.requestInterstitial(adColonyAppId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adInterstitial = ad;
            }
        });

        initViews();
        // A TextFormatter.counter of 1 opens item 1 whatever the saved state. Otherwise a fresh
        // start shows item 0, and a recreated activity keeps its restored fragments.
        if( TextFormatter.counter==1){
            selectedItem = 1;
            currentFragmentTag = "tag_inventory";
            updateScreen();
        }else if (savedInstanceState == null) {
            selectedItem = 0;
            currentFragmentTag = "tag_home";
            updateScreen();
        }

        // Intents from the restore flow carry from_app true and skip the lock screen; every other
        // launch checks the passcode.
        boolean fromApp = getIntent().getBooleanExtra("from_app", false);
        if(!fromApp)
            checkPasscode();

    }

    public void openTutorial(){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/VIDEO_ID"));
        startActivity(i);
    }
}
