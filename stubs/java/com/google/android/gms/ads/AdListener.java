/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry here serves: the callback that an
 * interstitial calls when the user closes it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
