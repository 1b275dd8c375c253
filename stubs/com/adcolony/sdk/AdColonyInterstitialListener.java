// Stand-in for AdColony's AdColonyInterstitialListener: only onRequestNotFilled is ever called.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
