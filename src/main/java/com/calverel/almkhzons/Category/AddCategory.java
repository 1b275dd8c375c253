/*
 * Collects a category name through a modal dialog and passes it to a listener set by the caller.
 * The caller builds the object with a host Activity, sets a CategorySubmitListener, then calls
 * showDialog. The dialog's Cancel and Save buttons route back through onClick, and Save checks the
 * trimmed text before calling the listener and closing the dialog. The class also extends
 * AppCompatActivity, so when run as an activity its onStart initializes Google Mobile Ads and
 * loads an interstitial into interstitialAd, and the Up button finishes it.
 */
package com.calverel.almkhzons.Category;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.calverel.almkhzons.R;

public class AddCategory extends AppCompatActivity implements View.OnClickListener {

    /**
     * Host whose context builds the dialog and supplies the validation error string; only the
     * constructor sets it.
     */
    private Activity activity;
    private EditText categoryInput;
    /**
     * Holds a loaded interstitial until it is first shown; set back to null once it is shown or
     * when loading fails.
     */
    private InterstitialAd interstitialAd;
    /**
     * A new dialog is created on every showDialog call. dismissDialog needs showDialog to have run
     * first, because this field starts null.
     */
    private Dialog dialog;

    private CategorySubmitListener submitListener;
    public String logTag = "AddCategoryActivity";

    public AddCategory(Activity activity) {
        this.activity = activity;
    }

    public CategorySubmitListener getSubmitListener() {
        return submitListener;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void setSubmitListener(CategorySubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Receives the trimmed, non-empty category text when Save passes validation.
     */
    public interface CategorySubmitListener {
        void onSubmit(String category);
    }

    /**
     * Builds a new untitled, non-cancelable dialog each time, so Back and taps outside it do not
     * close it; only the two buttons end it. Both buttons use this object as their click listener,
     * which is why onClick switches on the view id.
     */
    public void showDialog() {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_category);

        categoryInput = dialog.findViewById(R.id.edt_category);

        TextView bt_cancel = dialog.findViewById(R.id.btn_cancel);
        bt_cancel.setOnClickListener(this);

        TextView bt_save = dialog.findViewById(R.id.btn_save);
        bt_save.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Dismisses only if the dialog field was ever assigned.
                if (dialog != null) {
                    dismissDialog();
                }
                break;
            case R.id.btn_save:
                saveCategory();
                break;
        }
    }

    /**
     * Leading and trailing whitespace is removed first, so an input of only spaces counts as
     * empty. In that case the error is set on the field and the dialog stays open.
     */
    private void saveCategory() {
        String category = categoryInput.getText().toString().trim();

        if (TextUtils.isEmpty(category)) {
            categoryInput.setError(activity.getString(R.string.st_must_fil));
            return;
        }

        // submitListener has no default, so setSubmitListener must be called before Save is
        // pressed. The listener runs before the dialog is dismissed.
        getSubmitListener().onSubmit(category);
        dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad request starts only after SDK initialization completes, and each onStart asks for
        // a new interstitial.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(AddCategory.this, getString(R.string.inter1), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                // The ad is stored before its callbacks are attached; the shown
                                // callback clears the field so a shown ad is not kept.
                                interstitialAd = ad;
                                Log.i(logTag, "onAdLoaded");
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.i(logTag, loadAdError.getMessage());
                                // After a failed load there is no ad to show.
                                interstitialAd = null;
                            }
                        });
            }
        });

    }

}
