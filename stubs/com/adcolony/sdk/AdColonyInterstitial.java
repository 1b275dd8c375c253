// Stand-in for AdColony's AdColonyInterstitial: never made, as no request is filled.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private AdColonyInterstitial() {
    }
}
