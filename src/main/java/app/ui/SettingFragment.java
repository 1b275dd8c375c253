/*
 * Drives the settings screen. Taps on its rows open the category and company screens, start a
 * backup, restore, CSV export or full data reset, and switch the PIN lock. Backup, restore and
 * export each offer a two-item dialog: index 0 uses external storage behind a permission check,
 * and index 1 uses the cache or the system picker. The field backupPath carries the chosen file
 * from backupData or exportData to the worker that fills it, and, for the cache target, on to the
 * share chooser. Settings reload on resume and on DataProcessor results tagged 321, and the PIN
 * row reloads on results tagged 666.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.Activity.FilePicker;
import com.calverel.almkhzons.Activity.LockScreen;
import com.calverel.almkhzons.Business.AddCompany;
import com.calverel.almkhzons.Business.CompanyDetail;
import com.calverel.almkhzons.Category.CategoryDetail;
import com.calverel.almkhzons.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.inventory.MoreAppAdapter;
import app.core.DataProcessor;
import app.core.PinStore;
import app.database.DataCleaner;
import data.DatabaseHelper;
import model.AppSettings;
import listeners.ResultListener;

/**
 * Settings screen. It registers itself with DataProcessor when the view is first built and
 * unregisters in onDestroy. rootView is cached, so view setup runs only once per fragment instance.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, ResultListener {

    /**
     * Path of the file that the latest backup or export writes. It is set before the worker starts
     * and read afterwards by the copy thread, FileTaskThread and ResultRunnable, which is why it
     * is package-private.
     */
    String backupPath;
    /**
     * Host activity, set in onAttach and null before that; it is the context for dialogs,
     * permission checks, file paths and the worker classes.
     */
    Activity activity;
    RelativeLayout pinLockLayout;
    Switch pinLockSwitch;
    TextView changePinText;
    private InterstitialAd interstitialAd;
    private View rootView;
    /**
     * Replaced on each resume from the AppSettings singleton and on a DataProcessor result tagged
     * 321.
     */
    private AppSettings settings;
    /**
     * Target codes passed through exportData and backupData into FileTaskThread. ResultRunnable
     * tests the literals 1 and 2, so these values must not change on their own.
     */
    private final int modeCache = 2;
    private final int modeStorage = 1;
    LinearLayout moreAppsLayout;
    RecyclerView moreAppsRecycler;
    /**
     * Parallel resource arrays combined by index in setupViews. appNames sets the count, so the
     * link and image arrays must be at least as long, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] appNames;
    String[] appImages;
    String[] appLinks;
    MoreAppAdapter moreAppsAdapter;
    ArrayList<MoreAppItem> moreAppItems = new ArrayList<>();


    /**
     * Wires the row click handlers, the PIN state and the horizontal more-apps list. It is called
     * only from the first onCreateView, because moreAppItems is appended to and would hold
     * duplicates if this ran twice.
     */
    @SuppressLint("WrongConstant")
    private void setupViews() {
        moreAppsLayout = rootView.findViewById(R.id.ic_mor_app);
        moreAppsRecycler = rootView.findViewById(R.id.recyclerview_morapp);
        rootView.findViewById(R.id.nv_category).setOnClickListener(this);
        rootView.findViewById(R.id.nv_company).setOnClickListener(this);
        rootView.findViewById(R.id.backup).setOnClickListener(this);
        rootView.findViewById(R.id.restore).setOnClickListener(this);
        rootView.findViewById(R.id.export).setOnClickListener(this);
        rootView.findViewById(R.id.reset).setOnClickListener(this);


        appNames = getResources().getStringArray(R.array.mor_app_name);
        appImages = getResources().getStringArray(R.array.mor_app_image);
        appLinks = getResources().getStringArray(R.array.mor_app_link);

        updatePinState();

        for (int i = 0; i < appNames.length; i++) {
            // The MoreAppItem constructor takes name, link, image, which is not the order the
            // arrays were read in.
            moreAppItems.add(new MoreAppItem(appNames[i], appLinks[i], appImages[i]));
        }

        moreAppsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppAdapter(getContext(), moreAppItems);
        moreAppsRecycler.setAdapter(moreAppsAdapter);

    }

    /**
     * The item position goes to handleBackupChoice: 0 backs up to the device, 1 backs up to the
     * cache and then shares the file.
     */
    private void showBackupOptions() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        String[] list = {"جهاز","سحاب"};
        dialog.setTitle("حفظ");
        dialog.setItems(list,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        handleBackupChoice(which);
                    }
                });

        dialog.create();
        dialog.show();
    }

    /**
     * Same two-item choice as the backup dialog, routed to handleExportChoice.
     */
    private void showExportOptions() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        String[] list = {"جهاز","سحاب"};
        dialog.setTitle("Exporter");
        dialog.setItems(list,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        handleExportChoice(which);
                    }
                });

        dialog.create();
        dialog.show();
    }

    private void handleExportChoice(int which) {
        if (which == 0) {
            // A permission not granted shows a toast or requests it, and then returns. The
            // export does not resume after a grant, so the user has to tap again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(activity, "Vous avez refusé cette autorisation.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Request code 101 is shared with the backup flow. The grant result goes to the
                // activity's callback, not back into this method.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            }

            // This repeats the earlier check. It is always true here, because the not-granted case
            // already returned.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                exportData(modeStorage);
            }
        } else if (which == 1) {
            // The cache target needs no storage permission, so the export starts at once.
            exportData(modeCache);
        }
    }

    /**
     * Same permission flow as handleExportChoice, but index 0 backs up to external storage and
     * index 1 backs up to the cache and shares the file.
     */
    private void handleBackupChoice(int which) {
        if (which == 0) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(activity, "لقد رفضت هذا الإذن.", Toast.LENGTH_LONG).show();
                    return;
                }
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                backupData(modeStorage);
            }
        } else if (which == 1) {
            backupData(modeCache);
        }
    }

    /**
     * Chooses the target folder, sets backupPath to a timestamped .csv name and starts
     * FileTaskThread to load the summaries and write the file; what happens after the write
     * depends on mode, in ResultRunnable.
     */
    private void exportData(int mode) {
        File file;
        if(mode == modeCache){
            file = this.activity.getExternalCacheDir();
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/Almakhzons/Export");
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
            }
        }

        // The timestamp has one-second resolution with the day first. Two exports in the same
        // second get the same path, and the later write replaces the earlier file.
        String timestamp = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss").format(new Date());
        if(mode == modeCache){
            backupPath = file.toString() + "/" + timestamp + ".csv";
        } else {
            try {
                backupPath = file.toString() + "/" + timestamp + ".csv";
                // Opening and closing a FileWriter leaves an empty file at backupPath. Unlike
                // backupData, an IOException here is only printed, and the export still goes
                // ahead.
                FileWriter myFileWriter  = new FileWriter(backupPath);
                myFileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // dismissDialogAfter closes this after a fixed 1000 ms, not when the thread finishes, so a
        // slow load can outlast the dialog.
        ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.app_name), "في طور المعالجة...", true);
        // The thread reaches backupPath and activity through this fragment and hands mode on to
        // ResultRunnable.
        FileTaskThread taskThread = new FileTaskThread(this, mode);
        taskThread.start();
        dismissDialogAfter(1000, progressDialog);
    }

    /**
     * Index 0 runs the permission flow, which uses request code 103 here, and then opens
     * FilePicker for result 80. Index 1 opens the system picker for SQLite files with result 14.
     * Both are started on the activity, so the results arrive in its onActivityResult.
     */
    private void handleRestoreChoice(int which) {
        if (which == 0) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(activity, "لقد رفضت هذا الإذن.", Toast.LENGTH_LONG).show();
                    return;
                }
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                return;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(activity, FilePicker.class);
                activity.startActivityForResult(intent, 80);
            }
        } else if (which == 1) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/x-sqlite3");
            activity.startActivityForResult(Intent.createChooser(intent, "إستعادة"), 14);
        }


    }

    private void loadSettings() {
        settings = AppSettings.getInstance();
    }

    /**
     * Looks up the PIN views again on each call, reattaches their listeners, then sets the switch
     * from the stored passcode. It is called from setupViews and on a DataProcessor result tagged
     * 666.
     */
    private void updatePinState() {
        pinLockLayout = rootView.findViewById(R.id.pin_lock_layout);
        pinLockSwitch = rootView.findViewById(R.id.pin_lock_switch);
        changePinText = rootView.findViewById(R.id.change_pin);

        pinLockLayout.setOnClickListener(this);
        changePinText.setOnClickListener(this);

        // -1 means no PIN is set. It is the value onClick saves when the lock is switched off, so
        // the two must agree.
        if (PinStore.getInstance(activity.getApplicationContext()).getPasscode() == -1) {
            pinLockSwitch.setChecked(false);
            changePinText.setTextColor(getResources().getColor(R.color.mothercolor));
        } else {
            pinLockSwitch.setChecked(true);
            changePinText.setTextColor(getResources().getColor(R.color.black));
        }


    }

    /**
     * Asks before wiping all data. Yes shows a progress dialog and starts ResetTask after a 10 ms
     * post; Cancel has an empty handler and only closes the dialog.
     */
    private void showResetConfirm() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("إعادة تعيين");
        dialog.setMessage("هل تريد محو كل البيانات!");
        dialog.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.app_name), "في طور المعالجة...", true);
                // The progress dismissal runs right after execute; the toast and the company
                // screen wait until the background clearing has finished.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // An AsyncTask can execute only once, so each confirmation builds a new
                        // one.
                        ResetTask resetTask = new ResetTask();
                        resetTask.execute();
                        progressDialog.dismiss();
                    }
                }, 10);
            }
        }).setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.create();
        dialog.show();
    }

    /**
     * Two-item choice routed to handleRestoreChoice.
     */
    private void showRestoreOptions() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        String[] list = {"جهاز","سحاب"};
        dialog.setTitle("إستعادة");
        dialog.setItems(list,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        handleRestoreChoice(which);
                    }
                });

        dialog.create();
        dialog.show();
    }

    private void onSettingsChanged() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_item_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Later calls return the cached view, so the interstitial ad is also requested only once
        // per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, group, false);
            // Paired with removeListener in onDestroy. Without that removal, DataProcessor would keep
            // calling into this fragment after it is gone.
            DataProcessor.getInstance().addListener(this);
            AdRequest request = new AdRequest.Builder().build();

            // activity is already set here, since onAttach runs before onCreateView. On failure
            // the error is logged and interstitialAd is cleared; onAdLoaded only logs.
            InterstitialAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("SettingFragment", loadAdError.toString());
                    interstitialAd = null;

                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    Log.i("SettingFragment", "onAdLoaded");

                }
            });

            setupViews();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal waits for onDestroy rather than onDestroyView, so results can still arrive after
        // the view is torn down; updatePinState then works on the cached rootView.
        DataProcessor.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reloaded on every onResume call, so changes made on other screens show up here.
        loadSettings();
        onSettingsChanged();
    }

    @Override
    public void onResult(String jsonData, int tag) {
        Gson parser = new Gson();
        if (tag == 321) {
            settings = parser.fromJson(jsonData, AppSettings.class);
            onSettingsChanged();
        }else if(tag == 666){
            updatePinState();
        }
    }

    /**
     * Copies the app database file to a timestamped .bak file on a new thread. The storage target
     * gives no completion notice; the cache target opens a share chooser once the copy succeeds.
     */
    public void backupData(int mode){
        File file;
        if(mode == modeCache){
            file = this.activity.getExternalCacheDir();
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/Almakhzons/backup");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        String timestamp = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss").format(new Date());
        if(mode == modeCache){
            backupPath = file.toString() + "/" + timestamp + ".bak";
        } else {
            try {
                // Creating the empty file here lets a write failure show a toast and return before
                // any thread or progress dialog starts.
                backupPath = file.toString() + "/" + timestamp + ".bak";
                FileWriter myFileWriter  = new FileWriter(backupPath);
                myFileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "تعذر إنشاء ملف النسخة الاحتياطية", Toast.LENGTH_LONG).show();
                return;
            }

        }
        ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.app_name), "في طور المعالجة...", true);
        new Thread() {
            public void run() {
                // try-with-resources closes both streams even when the copy fails. A failure is
                // printed and the thread returns, so nothing is shared.
                try (InputStream in = new FileInputStream(activity.getDatabasePath(DatabaseHelper.DATABASE_NAME));
                     OutputStream out = new FileOutputStream(backupPath)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the file. For example, a 20,000-byte database
                    // is copied in chunks of 8192, 8192 and 3616 bytes.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                if (mode == modeCache) {
                    // The share chooser is started from the UI thread rather than from this
                    // worker.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("message/rfc822");
                            // Uses the same provider authority as the export share in
                            // ResultRunnable.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".my.package.name.provider", new File(backupPath)));
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(Intent.createChooser(shareIntent, "حدد التطبيق."));
                        }
                    });
                }
            }
        }.start();
        // Same fixed 1000 ms as exportData; the copy may still be running when the dialog closes.
        dismissDialogAfter(1000, progressDialog);
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.nv_category:
            startActivity(new Intent(activity, CategoryDetail.class));
            break;
        case R.id.nv_company:
            startActivity(new Intent(activity, CompanyDetail.class));
            break;
        case R.id.backup:
            showBackupOptions();
            break;
        case R.id.restore:
            showRestoreOptions();
            break;
        case R.id.export:
            showExportOptions();
            break;
        case R.id.reset:
            showResetConfirm();
            break;
        case R.id.pin_lock_layout:
            // The row toggles the lock. When the lock is on, it clears the PIN at once by saving
            // -1. When it is off, it opens LockScreen with ScreenType 1 and leaves the switch as
            // it is until a later updatePinState call.
            if (pinLockSwitch.isChecked()) {
                pinLockSwitch.setChecked(false);
                PinStore.getInstance(activity.getApplicationContext()).savePasscode(-1);
                changePinText.setTextColor(getResources().getColor(R.color.mothercolor));
            } else {
                Intent lockIntent = new Intent(activity, LockScreen.class);
                lockIntent.putExtra("ScreenType", 1);
                startActivity(lockIntent);
            }
            break;
        case R.id.change_pin:
            // Changing the PIN is offered only while the lock is on; otherwise only a message is
            // shown.
            if (pinLockSwitch.isChecked()) {
                Intent lockIntent = new Intent(activity, LockScreen.class);
                lockIntent.putExtra("ScreenType", 1);
                startActivity(lockIntent);
            }else {
                Toast.makeText(activity,getResources().getString(R.string.st_change_pin_message),Toast.LENGTH_SHORT).show();
            }
            break;
    }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the UI thread in exportData and backupData.
     */
    public void dismissDialogAfter(long delayMillis, Dialog dialog) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        }, delayMillis);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }

    /**
     * Clears the cache, then the database, then the preferences, off the main thread.
     * onPostExecute then runs on the UI thread to show a toast and open AddCompany.
     */
    private class ResetTask extends AsyncTask<Void, Integer, Void> {
        public Void doInBackground(Void... params) {
            DataCleaner cleaner = new DataCleaner(activity);
            cleaner.clearCache();
            cleaner.clearDatabase();
            cleaner.clearPreferences();
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            Toast.makeText(activity.getApplicationContext(), "تمت إعادة تعيين جميع البيانات", Toast.LENGTH_SHORT).show();
            startActivity( new Intent(getContext(), AddCompany.class));
        }
    }
}
