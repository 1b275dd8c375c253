/*
 * Shows a non-cancelable dialog where the user enters a whole-number stock quantity for one
 * product, then hands the number to a listener supplied by the caller. Although the class extends
 * AppCompatActivity, the dialog is built on the Activity given to the constructor. showDialog
 * builds the dialog, and onClick sends the save and cancel buttons to submitQuantity or to
 * dismissal. setListener must be called before the user saves, because submitQuantity calls the
 * listener without a check. onStart initialises the Mobile Ads SDK and loads an interstitial into
 * interstitialAd.
 */
package com.calverel.almkhzons.Product;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calverel.almkhzons.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import model.Product;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AddProductStock extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener{
    public String logTag = "AddProductStock";
    /**
     * Host for the dialog and the source of the error string shown in submitQuantity.
     */
    private final Activity activity;
    private EditText quantityEdit;
    private Product product;
    private InterstitialAd interstitialAd;

    public AddProductStock(Activity activity){
        this.activity = activity;
    }

    /**
     * Receives the parsed whole-number quantity after a non-empty entry is saved.
     */
    public static interface StockQuantityListener {
        void onQuantityEntered(int quantity);
    }
    private StockQuantityListener listener;
    private Dialog dialog;
    public StockQuantityListener getListener(){
        return listener;
    }
    /**
     * Requires showDialog to have run first, since dialog is only assigned there; onClick and
     * submitQuantity check it for null before calling.
     */
    public void dismissDialog(){
        dialog.dismiss();
    }
    public void setListener(StockQuantityListener listener){
        this.listener = listener;
    }
    /**
     * Each call builds a new Dialog and replaces the stored product and quantity field.
     * setCancelable(false) means only the save and cancel buttons close it, both routed through
     * onClick.
     */
    public void showDialog(Product product){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_product_stock);
        this.quantityEdit = dialog.findViewById(R.id.edt_quantity);
        this.product = product;
        TextView productNameTextView = dialog.findViewById(R.id.tv_product_name);

        productNameTextView.setText(product.getName());

        TextView productStockTextView = dialog.findViewById(R.id.tv_product_stock);

        // The stock label is the quantity followed by the unit. A quantity of 12.0
        // shows as "12.0 " plus the unit.
        productStockTextView.setText(String.format("%s %s", String.valueOf(product.getQuantity()), this.product.getUnit()));

        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        Button saveButton = dialog.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        dialog.show();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save)
            this.submitQuantity();
        else if (id == R.id.btn_cancel) {
            if (dialog != null)
                dismissDialog();
        }
    }
    /**
     * Empty input marks the field and keeps the dialog open. Otherwise the text is parsed with
     * Integer.parseInt, so "12" reaches the listener as 12, and the dialog is dismissed after the
     * listener returns.
     */
    private void submitQuantity(){
        String quantity = this.quantityEdit.getText().toString().trim();
        if (TextUtils.isEmpty(quantity))
            this.quantityEdit.setError(this.activity.getString(R.string.st_must_fil));
        else {
            int quantityCount = Integer.parseInt(quantity);
            this.getListener().onQuantityEntered(quantityCount);
            if (dialog != null) {
                dismissDialog();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The interstitial is requested inside the initialisation callback, so loading starts only
        // after the SDK reports ready; a failed load logs its message and leaves interstitialAd
        // null.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdRequest adRequest = new AdRequest.Builder().build();


                String adUnitId = getString(R.string.inter1);

                InterstitialAd.load(
                        AddProductStock.this,adUnitId,
                        adRequest, new InterstitialAdLoadCallback() {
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

                                    // Clearing the reference once the ad is shown means a loaded
                                    // ad is used for a single showing.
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
