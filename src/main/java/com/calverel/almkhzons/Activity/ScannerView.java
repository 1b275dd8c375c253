package com.calverel.almkhzons.Activity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.core.BaseActivity;

import com.calverel.almkhzons.Product.AddProduct;
import com.calverel.almkhzons.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import com.google.zxing.Result;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Screen that shows a ZXingScannerView and receives its results through handleResult. Each
 * result is written into AddProduct.barcodeEdit, and then the screen closes.
 */
public class ScannerView extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    private Toolbar toolbar;
    private InterstitialAd interstitialAd;
    int sdkVersion = Build.VERSION.SDK_INT;
    public static String TAG = "ScannerView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scanner_view);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.st_qr_barcode_scanner);

        // Requesting run time permission
        if (sdkVersion >= Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from API 23 onward; older versions grant the
            // camera at install time. The Dexter listener fires later, so the lines below still
            // run first.
            requestCameraPermission();
        }
        // Built unconditionally so that onResume and onDestroy always find a non-null scannerView,
        // even when the permission is never granted.
        // A grant already given has run the listener above, whose view is stopped here.
        if (scannerView != null) scannerView.stopCamera();
        scannerView = new ZXingScannerView(this);
        showScanner();
        scannerView.startCamera();
        scannerView.setResultHandler(this);
    }

    /**
     * Handling run time camera permission
     */
    private void requestCameraPermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // After the grant, a new ZXingScannerView replaces the one from onCreate,
                        // which is stopped first. Because it is a new instance, it needs its own
                        // result handler.
                        if (scannerView != null) scannerView.stopCamera();
                        scannerView = new ZXingScannerView(ScannerView.this);
                        showScanner();
                        scannerView.startCamera();
                        scannerView.setResultHandler(ScannerView.this);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A plain denial is silent; only a permanent denial shows the message.
                        if (response.isPermanentlyDenied()) {
                            Toast.makeText(ScannerView.this, R.string.st_camera_permission, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues straight to the system dialog without showing any rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /** Shows scannerView below the toolbar, in place of any earlier one. */
    private void showScanner() {
        ViewGroup frame = findViewById(R.id.scanner_frame);
        frame.removeAllViews();
        frame.addView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released while the screen is away; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        scannerView.stopCamera();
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
    public void onResume() {
        super.onResume();

        // Sets this activity as result handler again on every resume, then calls startCamera().
        scannerView.setResultHandler(this);
        scannerView.startCamera();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so initialization and an interstitial load repeat each time the
        // screen becomes visible.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdRequest adRequest = new AdRequest.Builder().build();
                Context context = ScannerView.this;
                InterstitialAd.load(context,
                        context.getString(R.string.natif1), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                Log.i(TAG, "onAdLoaded");
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("TAG", "The ad was dismissed.");
                                    }
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d("TAG", "The ad failed to show.");
                                    }
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                            }
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.i(TAG, loadAdError.getMessage());
                                // interstitialAd is null after a failed load and after the ad
                                // has shown, so a non-null value means a loaded ad not shown yet.
                                interstitialAd = null;
                            }
                        });
            }
        });
    }

    @Override
    public void handleResult(Result result) {
        AddProduct.barcodeEdit.setText(result.getText());
        Log.d("QRCodeScanner", result.getText()); //Prints scan results
        Log.d("QRCodeScanner",
                result.getBarcodeFormat().toString());
        onBackPressed();
    }
}
