/*
 * Shows a dialog of sort choices for the supplier list, with the radio button for the stored sort
 * already checked. Save maps the checked radio id to a sort code through SortKeyMapper, stores it
 * in PreferencesStore and passes the raw radio id to the OnSortListener. Cancel only closes the
 * dialog. The dialog is built on the Activity given to the constructor, and setListener must be
 * called before Save is pressed. onStart also initializes MobileAds and loads an interstitial ad,
 * which is held in interstitialAd.
 */
package com.calverel.almkhzons.Supplier;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

import app.core.PreferencesStore;

import app.ui.SortKeyMapper;

public class SortSupplier extends AppCompatActivity implements View.OnClickListener {
    public String tag = "SortSupplier";
    /**
     * Receives the checked radio id on Save. It stays null until setListener is called.
     */
    private OnSortListener listener;
    private Activity activity;
    private Dialog dialog;
    private RadioGroup radioGroup;
    /**
     * Gives the stored supplier sort code, which is read to check a radio button and written on
     * Save.
     */
    private final PreferencesStore sortPrefs;
    /**
     * Set when an interstitial loads. It is cleared after a load failure or once the ad has been
     * shown.
     */
    private InterstitialAd interstitialAd;


    /**
     * Keeps the host activity for building the dialog, and builds the preference store from it.
     */
    public SortSupplier(Activity activity) {
        sortPrefs = new PreferencesStore(activity);
        this.activity = activity;
    }

    public OnSortListener getListener() {
        return listener;
    }

    public void setListener(OnSortListener listener) {
        this.listener = listener;
    }

    /**
     * Builds an untitled dialog that cannot be cancelled, so only the two buttons close it. The
     * stored sort code is mapped back to a radio id and that button is checked. The mapped id must
     * exist in sort_supplier, or findViewById gives null.
     */
    public void showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sort_supplier);
        radioGroup = dialog.findViewById(R.id.radio_group);

        RadioButton radioButton = dialog.findViewById(SortKeyMapper.toRadioId(sortPrefs.getSupplierSort()));
        radioButton.setChecked(true);

        Button cancel = dialog.findViewById(R.id.btn_cancel);
        Button save = dialog.findViewById(R.id.btn_save);
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            // dialog is null only when showDialog has not run.
            if (dialog == null) return;
            dialog.cancel();
        } else if (id == R.id.btn_save) {
            // The code is stored first and the listener is called after it, with the radio id
            // rather than the code.
            sortPrefs.setSupplierSort(SortKeyMapper.toSortCode(radioGroup.getCheckedRadioButtonId()));
            getListener().onSortSelected(radioGroup.getCheckedRadioButtonId());
            if (dialog == null) return;
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/Home finishes; other items go to the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Initializes the ads SDK and, once that is done, requests an interstitial with the inter1
        // unit id. The outcome arrives in the load callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(SortSupplier.this, getString(R.string.inter1), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.i(tag, loadAdError.getMessage());
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                Log.i(tag, "onAdLoaded");
                                // Clearing interstitialAd once the ad is shown stops the same ad
                                // from being shown again.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                            }
                        });
            }
        });

    }

    /**
     * SortSupplier passes the checked RadioButton view id.
     */
    public interface OnSortListener {
        /**
         * SupplierDetail's implementation ignores the id and reloads with the stored sort.
         */
        void onSortSelected(int id);
    }


}
