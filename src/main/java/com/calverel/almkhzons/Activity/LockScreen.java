/*
 * Runs a four-digit PIN screen in two modes chosen by the "ScreenType" extra. In mode 1 the user
 * types a new PIN and confirms it to save it; in mode 2 the activity closes with RESULT_OK once
 * the typed PIN equals the "AppPasscode" extra. PinTextWatcher gathers typed digits in input and
 * clears the EditText after each change, updateDots mirrors the count as stars in four fields, and
 * onKey handles Delete and Enter. onStart also loads an interstitial ad and keeps it in
 * interstitialAd.
 */
package com.calverel.almkhzons.Activity;

import app.core.DataProcessor;
import app.core.PinStore;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calverel.almkhzons.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class LockScreen extends Activity implements
        View.OnClickListener, View.OnKeyListener {

    /**
     * 1 sets a PIN and 2 unlocks; it is 0 when the extra is absent, which leaves confirm hidden
     * and skips both mode checks.
     */
    private int screenType;
    public static String logTag = "LockScreen";
    private Button cancelButton;
    private Button confirmButton;
    private EditText passcodeField;
    private PinTextWatcher watcher;
    /**
     * Digits typed so far, from 0 to 4 characters; the EditText is emptied after every change, so
     * this is the only record of the PIN.
     */
    private String input = "";
    /**
     * Expected PIN for mode 2; it is -1 when the extra is absent, and the >= 0 checks then skip
     * every comparison.
     */
    private int appPasscode;
    private Button hiddenButton;
    private InterstitialAd interstitialAd;
    private void initViews() {
        cancelButton = findViewById(R.id.Button01);
        confirmButton = findViewById(R.id.Button02);
        passcodeField = findViewById(R.id.EditText05);
        hiddenButton = findViewById(R.id.Button03);
        hiddenButton.setVisibility(View.INVISIBLE);
        // Confirm starts hidden and appears only in mode 1, once four digits are typed.
        confirmButton.setVisibility(View.INVISIBLE);
        screenType = getIntent().getIntExtra("ScreenType", 0);
        if (screenType == 2) {
            cancelButton.setVisibility(View.INVISIBLE);
            appPasscode = getIntent().getIntExtra("AppPasscode", -1);
        }

        watcher = new PinTextWatcher(passcodeField);
        passcodeField.addTextChangedListener(watcher);
        passcodeField.setOnKeyListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void updateDots() {
        EditText dot1 = findViewById(R.id.EditText01);
        EditText dot2 = findViewById(R.id.EditText02);
        EditText dot3 = findViewById(R.id.EditText03);
        EditText dot4 = findViewById(R.id.EditText04);

        // Dot n shows a star when at least n digits are typed and is cleared otherwise; for
        // example, input "12" stars dots 1 and 2 and clears dots 3 and 4.
        if (input.length() > 0) {
            dot1.setText("*");
        }
        if (input.length() > 1) {
            dot2.setText("*");
        }
        if (input.length() > 2) {
            dot3.setText("*");
        }
        if (input.length() > 3) {
            dot4.setText("*");
        }

        if (input.length() < 4) {
            dot4.setText("");
        }
        if (input.length() < 3) {
            dot3.setText("");
        }
        if (input.length() < 2) {
            dot2.setText("");
        }
        if (input.length() < 1) {
            dot1.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button01:
                finish();
                break;
            case R.id.Button02:
                // Integer.parseInt drops leading zeros, so "0123" is saved as 123; the unlock
                // check parses the same way, so typing 0123 still matches.
                PinStore.getInstance(getApplicationContext()).savePasscode(Integer.parseInt(input));
                setResult(RESULT_OK);
                // Listeners are told after the PIN is saved and before the screen closes.
                DataProcessor.getInstance().notifyListeners(null, 666);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
        initViews();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up and other non-down events are consumed here, so only ACTION_DOWN acts; the return
        // false below lets the EditText also see the key.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return true;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (input.length() >= 1 && input.length() <= 4) {
                // Delete removes the last stored digit, so "123" becomes "12"; the cleared
                // EditText holds nothing it could delete itself.
                input = input.substring(0, input.length() - 1);
                updateDots();
                if (screenType == 1) {
                    if (input.length() == 4) {
                        confirmButton.setVisibility(View.VISIBLE);
                    } else {
                        confirmButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (screenType == 2) {
                    if (input.length() == 4) {
                        if (appPasscode >= 0) {
                            if (Integer.parseInt(input) == appPasscode) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Hide the soft keyboard on Enter.
            View focus = getCurrentFocus();
            if (focus != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Unlock mode ends only with the right PIN; Back there leaves the lock on screen.
        if (screenType != 2) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /* Loads an interstitial ad and handles events for when the user navigates
     * to and from the interstitial ad.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Ads are initialized on each start, and the load is requested once initialization
        // completes.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(LockScreen.this,LockScreen.this.getString(R.string.natif1), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(logTag, loadAdError.getMessage());
                        // A null interstitialAd means no ad is ready to show.
                        interstitialAd=null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        LockScreen.this.interstitialAd=interstitialAd;
                        Log.i(logTag, "onAdLoaded");
                        LockScreen.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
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

                            // Clearing the reference once the ad has shown means the next load,
                            // from a later onStart, provides the next ad.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                LockScreen.this.interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    }
                });
            }
        });
    }

    private class PinTextWatcher implements TextWatcher {

        /**
         * The field this watcher listens on; onTextChanged acts only when it is EditText05.
         */
        private final EditText editText;

        private PinTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (R.id.EditText05 == editText.getId()) {

                // A change while input already holds four digits resets it to empty instead of
                // appending; for example, "1234" plus any key gives "", so the PIN is typed again
                // from scratch.
                if (input.length() == 4) {
                    input = "";
                } else {
                    // The field is cleared after every change, so its text is normally just the
                    // single new character.
                    input = input + passcodeField.getText().toString();
                }
                updateDots();
                if (screenType == 1) {
                    if (input.length() == 4) {
                        confirmButton.setVisibility(View.VISIBLE);
                    } else {
                        confirmButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (screenType == 2) {
                    if (input.length() == 4) {
                        if (appPasscode >= 0) {
                            if (Integer.parseInt(input) == appPasscode) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
                // The watcher is removed around setText so that clearing the field does not call
                // onTextChanged again and append to or reset input.
                passcodeField.removeTextChangedListener(watcher);
                passcodeField.setText("");
                passcodeField.addTextChangedListener(watcher);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
