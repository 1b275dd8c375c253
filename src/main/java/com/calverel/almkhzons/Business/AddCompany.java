/*
 * Lets the user create or edit the company record's currency and pick a logo image. onCreate may
 * add a banner ad, asks for storage and camera permissions, and, when the intent extra
 * "extra_editable" is true, reads the record from CompanyDao to prefill the currency field.
 * AddCompanyActivity requests write access and then opens the image picker. onActivityResult saves
 * the chosen bitmap and keeps its URI in logoUri, which the save button then writes to
 * PreferencesStore. Saving either updates the existing record and closes, or inserts a new one,
 * clears the first-run flag and opens HomeManager.
 */
package com.calverel.almkhzons.Business;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.core.PreferencesStore;
import app.ui.ImagePicker;
import app.ui.IntentUtils;
import app.ui.StoragePermission;

import com.google.android.gms.ads.AdView;
import com.calverel.almkhzons.Home.HomeManager;
import com.calverel.almkhzons.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import data.CompanyDao;

import java.util.List;

import model.Record;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

import app.DataApplication;

public class AddCompany extends androidx.appcompat.app.AppCompatActivity {

    private Toolbar toolbar;
    private Button saveButton;

    /**
     * Read once from the intent in onCreate. It decides whether the form is prefilled and whether
     * saving updates or inserts.
     */
    public boolean editable= false;
    public Record companyRecord;
    /**
     * Stays null until onActivityResult stores a saved image, so a save without a new pick leaves
     * the stored logo as it is.
     */
    public String logoUri = null;
    public EditText nameField, currencyField;

    public ImagePicker imagePicker;
    /**
     * Passed to pickImage and matched again in onActivityResult to recognise the picker's result.
     */
    public static int REQUEST_CODE = 100;

    /**
     * Called only when DataApplication.shouldShowAds allows ads for this context.
     */
    private void initAds() {
        RelativeLayout adViewContainer = findViewById(R.id.adView);
        loadBannerAd(adViewContainer,this);
    }

    /**
     * From API 23 (M) on, the picker opens only from the grant callback, after the runtime request
     * succeeds. On older versions the permission is granted at install time, so the picker opens
     * directly.
     */
    private void requestWriteStorage() {
        // Runtime permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StoragePermission storagePermission = new StoragePermission(this);
            storagePermission.setListener(new StoragePermission.PermissionListener() {
                @Override
                public void onGranted() {
                    imagePicker.pickImage(REQUEST_CODE);
                }
            });
            storagePermission.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                imagePicker.pickImage(REQUEST_CODE);
        }
    }
    /**
     * Asks for three permissions in one Dexter request. onSameThread delivers the callbacks on the
     * calling thread, and any DexterError shows a short error toast.
     */
    private void requestPermissions() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        report.areAllPermissionsGranted();
                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * The View parameter matches the signature that a layout's android:onClick handler needs. The
     * click only starts the permission and picker flow.
     */
    public void AddCompanyActivity(View v){
        requestWriteStorage();
    }


    /**
     * The ad view is added to the container at once, but the container is made visible only from
     * onAdLoaded.
     */
    public void loadBannerAd(final RelativeLayout adViewContainer, Context context) {
        // The container stays hidden until onAdLoaded, so a failed or slow load leaves no empty
        // space on screen.
        BaseAdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.bann2));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adViewContainer.addView(adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adViewContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_company);

        if (DataApplication.shouldShowAds(this)) {
            initAds();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.st_edit_company));

        currencyField = findViewById(R.id.company_currency);
        imagePicker = new ImagePicker(this);
        saveButton = findViewById(R.id.btn_save);
        final PreferencesStore preferencesStore = new PreferencesStore(this);

        // Runs on every create, including edit mode, before the record is read.
        requestPermissions();

        // A missing extra defaults to false, so a plain launch opens the screen in insert mode.
        if (getIntent() != null) {
            editable = getIntent().getBooleanExtra("extra_editable", false);
            if (editable) {
                // The database is opened only for the single getCompany read and closed straight
                // after.
                CompanyDao db = new CompanyDao(this);
                db.open();
                companyRecord = db.getCompany();
                db.close();
            }
        }

        // In edit mode only the currency is prefilled, and the button label changes to the save
        // text.
        if (editable) {
            currencyField.setText(companyRecord.getCurrency());
            saveButton.setText(getString(R.string.st_save));
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened on every click and closed at the end of the handler, whichever branch
                // runs.
                CompanyDao db = new CompanyDao(AddCompany.this);
                db.open();
               // Trimming makes whitespace-only input count as empty. For example, "  " becomes ""
               // and shows the must-fill error instead of saving.
               String currency = currencyField.getText().toString().trim();
               if (TextUtils.isEmpty(currency)) {
                    currencyField.setError(getString(R.string.st_must_fil));
                } else if (!TextUtils.isEmpty(currency)) {
                    Record record = new Record();
                    record.setCurrency(currency);
                    // Only a logo picked on this screen replaces the stored one.
                    if (logoUri != null)
                        preferencesStore.setLogoImage(logoUri);
                    if (editable) {
                        // Carries the existing record's id into the updated record.
                        record.setId(companyRecord.getId());
                        // A result of zero or less is treated as a failed update: the screen stays
                        // open and a toast reports it.
                        long companyId = db.updateCompany(record);
                        if (companyId <= 0) {
                            Toast.makeText(AddCompany.this, getString(R.string.st_failed_edit_company), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AddCompany.this, getString(R.string.st_success), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        // A positive id means the insert succeeded. Zero or less shows the
                        // create-failure toast and keeps the form open.
                        long companyId = db.insertCompany(record);
                        if (companyId <= 0) {
                            Toast.makeText(AddCompany.this, getString(R.string.st_failed_create_company), Toast.LENGTH_LONG).show();
                        } else {
                            // The first-run flag is cleared only after a successful insert, so a
                            // failed first save leaves it set.
                            new PreferencesStore(AddCompany.this).setFirstRun(false);
                            // HomeManager starts before finish, so this screen is not left behind
                            // it on the back stack.
                            IntentUtils.startScreen(AddCompany.this, HomeManager.class);
                            finish();
                        }
                    }
                } else {
                    currencyField.setError(getString(R.string.st_must_fil));
                }
                db.close();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked URI is decoded to a bitmap and saved under the name "logo". The returned
        // location, turned into a string, becomes logoUri.
        if (requestCode == REQUEST_CODE && data != null) {
            logoUri = imagePicker.saveBitmap(imagePicker.loadBitmap(data.getData()), "logo").toString();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen without saving.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
