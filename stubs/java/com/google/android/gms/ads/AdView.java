/*
 * Stand-in for Google Mobile Ads' banner view, which no registry here serves. An ad service is not
 * rebuilt: the view inflates from layouts and takes requests, and with no ad server it stays empty,
 * taking no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad server is reachable, so no banner ever loads.
    }
}
