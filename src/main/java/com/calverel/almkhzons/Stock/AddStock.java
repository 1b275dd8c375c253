/*
 * Shows a dialog where the user types a quantity and a note and picks stock in or stock out, then
 * reports the entry to a registered listener. A caller constructs it with an Activity, registers
 * an OnStockChangeListener through setListener, and then calls showDialog. showDialog builds the
 * views that onClick and submitStock later read, so those paths only work after it has run. On
 * submit the input is checked, the chosen radio button becomes type 10 or 11, and the listener
 * receives type, parsed quantity and note before the dialog closes. Separately, onStart
 * initialises the mobile ads SDK and keeps a loaded interstitial in interstitialAd.
 */
package com.calverel.almkhzons.Stock;

import app.core.TextFormatter;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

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

/**
 * Used as a plain helper object bound to a host Activity, which supplies the dialog context,
 * strings and toasts.
 */
public class AddStock extends AppCompatActivity implements View.OnClickListener {
    public Activity activity;
    private Dialog dialog;
    private Button submitButton, cancelButton;
    public EditText quantityEdit;
    private EditText descriptionEdit;
    private RadioGroup typeGroup;
    public String logTag = "AddStockActivity";
    /**
     * Holds the last loaded interstitial; it is reset to null when loading fails and again once
     * the ad has been shown.
     */
    private InterstitialAd interstitialAd;

    /**
     * type is 10 for stock in and 11 for stock out, stock is the quantity after
     * TextFormatter.parseNumber, and note is the trimmed description.
     */
    public interface OnStockChangeListener {
        void onStockChanged(int type, int stock, String note);
    }

    /**
     * Must be set before the user submits, because submitStock calls it without a null check.
     */
    private OnStockChangeListener listener;

    public AddStock(Activity activity) {
        this.activity = activity;
    }

    public OnStockChangeListener getListener() {
        return listener;
    }

    /**
     * Does nothing before showDialog has run, since dialog is still null then.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void setListener(OnStockChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Every call builds a fresh Dialog and rebinds all view fields, so dismissDialog and
     * submitStock act on the most recent dialog only.
     */
    public void showDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.add_stock);
        quantityEdit = dialog.findViewById(R.id.edt_quantity);
        descriptionEdit = dialog.findViewById(R.id.edt_describtion);
        submitButton = dialog.findViewById(R.id.btn_submit);
        cancelButton = dialog.findViewById(R.id.btn_cancel);
        typeGroup = dialog.findViewById(R.id.radio_group);
        // After each edit, TextFormatter.formatInput gets this watcher, the quantity field and the
        // new text; the other two callbacks are intentionally empty.
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                TextFormatter.formatInput(activity, this, quantityEdit, editable.toString());
            }
        });

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Both dialog buttons share this listener, so the view id decides whether to close or
        // submit.
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            dismissDialog();
        } else if (id == R.id.btn_submit) {
            submitStock();
        }
    }


    /**
     * The description is checked before the quantity, so if both are empty only the description
     * shows the error. On any error, or when no type is chosen, the dialog stays open.
     */
    private void submitStock() {
        String description = descriptionEdit.getText().toString().trim();
        String stock = quantityEdit.getText().toString().trim();

        if (TextUtils.isEmpty(description)) {
            descriptionEdit.setError(activity.getString(R.string.st_must_fil));
        } else if (TextUtils.isEmpty(stock)) {
            quantityEdit.setError(activity.getString(R.string.st_must_fil));
        } else {
            // getCheckedRadioButtonId gives -1 when nothing is checked, which matches neither
            // button and falls to the toast.
            int selected = typeGroup.getCheckedRadioButtonId();
            // 10 = stock in, 11 = stock out
            if (selected == R.id.rb_in) {
                getListener().onStockChanged(10, TextFormatter.parseNumber(stock), description);
                dismissDialog();
            } else if (selected == R.id.rb_out) {
                getListener().onStockChanged(11, TextFormatter.parseNumber(stock), description);
                dismissDialog();
            } else {
                Toast.makeText(activity, activity.getString(R.string.st_must_choose), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The Up button finishes this activity; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; once the SDK reports ready, an interstitial is requested with the
        // unit id from resources.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(AddStock.this, getString(R.string.inter1), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(logTag, loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(logTag, "onAdLoaded");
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

                            // The shown ad is dropped so the same instance is not kept for reuse.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
            }
        });
    }
}
