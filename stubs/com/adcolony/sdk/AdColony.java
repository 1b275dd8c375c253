// Stand-in for the AdColony SDK's entry point: configures nothing, and every interstitial request goes unfilled.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    private AdColony() {
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return false;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return false;
    }
}
