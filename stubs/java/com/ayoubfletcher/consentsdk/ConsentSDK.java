/*
 * Stand-in for the ad-consent SDK com.ayoubfletcher.consentsdk, which no registry here serves. The
 * consent service is not rebuilt: checkConsent shows a plain dialog naming the privacy policy and
 * hands the user's answer to the caller. With no consent server the user's location is unknown,
 * which the SDK counts with the EEA.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    private final Context context;
    private final String privacyPolicyUrl;

    private ConsentSDK(Builder builder) {
        context = builder.context;
        privacyPolicyUrl = builder.privacyPolicyUrl;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return true;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    /**
     * Shows the consent dialog, kept in Builder.dialog for the caller to dismiss; either answer
     * reports the request location to the callback.
     */
    public void checkConsent(final ConsentCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(isUserLocationWithinEea(context));
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setMessage("May we show ads chosen for you? Privacy policy: " + privacyPolicyUrl)
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No, show ads that are not personalised", answer)
                .setCancelable(false)
                .show();
    }

    public static class Builder {

        public static Dialog dialog;

        private final Context context;
        private String privacyPolicyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }
}
