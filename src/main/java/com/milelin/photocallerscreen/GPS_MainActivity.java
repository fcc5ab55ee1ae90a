/*
 * Runs the app's home screen: it checks connectivity to pick a background, then either shows the
 * ads consent dialog or goes straight to goToMain, which loads the ads and requests the runtime
 * permissions. The consent dialog is shown only if no consent is stored yet, a network is up and
 * the user is in the EEA. The stored consent flag lives in the "consentpreff" preferences, written
 * by setPref and read by isConsentDone. onCreate also sends the user to the notification listener
 * and overlay settings when needed, and sizes the buttons against a 1080x1920 reference screen. It
 * then wires the start, share, rate, more-apps and privacy buttons, and the start button shows a
 * loaded interstitial before it opens GPS_FirstActivity.
 */
package com.milelin.photocallerscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dratara.handler.GPS_RequestPermissionHandler;

public class GPS_MainActivity extends AppCompatActivity {

    /**
     * Runtime permissions passed as one batch to the permission handler on each
     * handleButtonClicked call.
     */
    String permisions[] = {Manifest.permission.MODIFY_PHONE_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * goToMain replaces this instance, so requests made after goToMain go through the new handler.
     */
    GPS_RequestPermissionHandler mRequestPermissionHandler = new GPS_RequestPermissionHandler();
    /**
     * The request code that handleButtonClicked passes to the permission handler.
     */
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    /**
     * Ties the overlay settings launch in permissionToDrawOverlays to the check in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 456;
    ImageView img_start, img_more_app, img_rate_app, img_share_app, img_privacy;
    RelativeLayout relative_start, relative_center, relative_bottom, relative_main;
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    AdView adView1;
    InterstitialAd interstitialAd;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_activity_main);

        RelativeLayout relativeLayout = findViewById(R.id.rrr);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of that type, so these flags
        // mean the type exists, not that it is connected.
        boolean isWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null;
        boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;

        // The background is swapped when a reported Wi-Fi or mobile network is connected.
        if (isWiFi | is3g) {
            // The && short-circuit keeps isConnected from being called on a null NetworkInfo when
            // that network type is absent.
            boolean isWiFiconnected = isWiFi && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            boolean is3gconnected = is3g && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();

            if (isWiFiconnected | is3gconnected) {
                relativeLayout.setBackground(getResources().getDrawable(R.drawable.exitbg));
            } else {
                Toast.makeText(GPS_MainActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(GPS_MainActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        // Initialize ConsentSDK
        initConsentSDK(this);

        // A stored consent flag skips the dialog first. Without a network, or outside the EEA,
        // goToMain runs at once.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                    // The flag is stored whatever the callback's boolean says, so the dialog is
                    // not offered again on later launches.
                    setPref();
                    // The dialog is closed through the builder's static field before the ads load
                    // in goToMain.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });

        } else {
            goToMain();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        img_start = findViewById(R.id.img_start);
        img_share_app = findViewById(R.id.img_share_app);
        img_rate_app = findViewById(R.id.img_rate_app);
        img_more_app = findViewById(R.id.img_more_app);
        img_privacy = findViewById(R.id.img_privacy);

        relative_main = findViewById(R.id.relative_main);
        relative_center = findViewById(R.id.relative_center);
        relative_start = findViewById(R.id.relative_start);
        relative_bottom = findViewById(R.id.relative_bottom);

        // The secure setting holds the enabled notification listeners as one string and is null
        // when none is set. A substring test on the package name decides it, and the settings
        // screen opens on every launch until the app is listed.
        String string = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (string == null || !string.contains(getPackageName())) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
        permissionToDrawOverlays();
        // Sizes scale from a 1080x1920 design. On a 720x1280 screen the share button gets
        // 720*440/1080 = 293 px wide and 1280*288/1920 = 192 px high, with integer division
        // truncating.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_share_app.getLayoutParams();
        lp.width = (screenwidth * 440) / 1080;
        lp.height = (screenheight * 288) / 1920;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_share_app.setLayoutParams(lp);

        // One params object, taken from the rate button, is set on all three buttons, so they
        // share it. On a 720 px wide screen each button is 720*360/1080 = 240 px wide.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) img_rate_app.getLayoutParams();
        lp1.width = (screenwidth * 360) / 1080;
        lp1.height = (screenheight * 288) / 1920;
        lp1.gravity = Gravity.CENTER;
        img_privacy.setLayoutParams(lp1);
        img_more_app.setLayoutParams(lp1);
        img_rate_app.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) img_start.getLayoutParams();
        lp2.width = (screenwidth * 640) / 1080;
        lp2.height = (screenheight * 288) / 1920;
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_start.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
        // Both factors reduce to 1, so the main container gets the full screen size in pixels.
        lp3.width = (screenwidth * 1080) / 1080;
        lp3.height = (screenheight * 1920) / 1920;
        relative_main.setLayoutParams(lp3);

        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) relative_center.getLayoutParams();
        lp4.width = screenwidth;
        // The center strip spans the full width and shares the 288/1920 height used by the
        // buttons.
        lp4.height = (screenheight * 288) / 1920;
        lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_center.setLayoutParams(lp4);

        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interstitialAd is null until goToMain runs, as while the consent dialog is
                // pending. Navigation waits for the ad to close if one is loaded, otherwise it
                // happens at once. The listener is set right before show so it replaces any
                // earlier one.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            handleButtonClicked();
                            startActivity(new Intent(GPS_MainActivity.this, GPS_FirstActivity.class));
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    handleButtonClicked();
                    startActivity(new Intent(GPS_MainActivity.this, GPS_FirstActivity.class));
                    finish();
                }
            }
        });

        img_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the download string, a tab, the app name, a tab, and the link
                // prefix with this package name appended.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download)+
                        "\t" + getResources().getString(R.string.app_name)
                        + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app)));
            }
        });
        img_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The store link is a prefix string with the package name appended. If
                    // startActivity throws, for example when no activity can open the link, a
                    // toast is shown instead.
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);

                } catch (Exception e) {
                    Toast t = Toast.makeText(GPS_MainActivity.this, getResources().getString(R.string.google_play_app), 100);
                    t.show();
                }
            }
        });
        img_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more)));
                startActivity(more);
            }
        });
        // Opens the policy screen and ends this activity. GPS_WebActivity starts a new
        // GPS_MainActivity when back is pressed.
        img_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GPS_MainActivity.this, GPS_WebActivity.class));
                finish();
            }
        });
    }

    /**
     * Only API 23 and up need this runtime check, since older releases grant the overlay
     * permission at install. The outcome is reported in onActivityResult under REQUEST_CODE.
     */
    public void permissionToDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    /**
     * Both callbacks are empty, so a grant or a denial changes nothing on this screen.
     */
    private void handleButtonClicked() {
        //Request a permission
        mRequestPermissionHandler.requestPermission(GPS_MainActivity.this, permisions, MY_PERMISSIONS_REQUEST_CODE, new GPS_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is read again with canDrawOverlays rather than taken from resultCode,
        // since the settings screen itself does not report the user's choice.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this,
                            "Sorry. Can't draw overlays without permission...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,
                            "overlay permission granted ...",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Makes a new interstitial on each call and starts loading it. isLoaded stays false until the
     * load finishes, so an early start tap goes straight on.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(GPS_MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Must run before the consent check in onCreate, because consentSDK is used there and is null
     * until this builds it. The privacy policy link and publisher id come from string resources.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this).
                addCustomLogTag("CUSTOM_TAG").
                addPrivacyPolicy(getString(R.string.privacy_link)). // Privacy policy url
                addPublisherId(getString(R.string.publisher_id)). // AdMob publisher id
                build();
    }

    /**
     * Runs either at once or after the consent callback. It sets interstitialAd, which the start
     * button skips while it is null.
     */
    private void goToMain() {
        loadInterstitial();
        loadBanner1();
        mRequestPermissionHandler = new GPS_RequestPermissionHandler();
        handleButtonClicked();
    }

    /**
     * Writes the flag under the same file name and key that isConsentDone reads. If the two ever
     * differ, the consent dialog comes back on each launch.
     */
    void setPref() {
        SharedPreferences.Editor et;
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        et = pref.edit();
        et.putBoolean("isDone", true);
        et.apply();
    }

    boolean isConsentDone() {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return pref.getBoolean("isDone", false);
    }

    // check if network is available
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The banner view is looked up here rather than in onCreate, so the banner loads only once
     * goToMain runs.
     */
    private void loadBanner1() {
        adView1 = findViewById(R.id.adView1);
        adView1.loadAd(ConsentSDK.getAdRequest(this));
    }
}
