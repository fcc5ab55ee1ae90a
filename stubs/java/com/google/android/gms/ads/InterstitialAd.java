/*
 * Stand-in for Google Mobile Ads' full-screen interstitial, which no registry here serves. An ad
 * service is not rebuilt: with no ad server, no ad ever loads, isLoaded() answers false and show()
 * has nothing to show, so every caller takes its no-ad branch at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // No ad server is reachable, so nothing loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so nothing shows.
    }
}
