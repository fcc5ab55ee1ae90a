/*
 * Builds the caller-screen settings screen, where the user turns incoming and outgoing caller
 * screens on or off and can open the background or theme pickers. onCreate sizes every view
 * against a 1080x1920 reference layout. It then loads two flags from the "Caller_Screen"
 * preferences and wires click handlers. Each handler first shows the shared interstitial ad if one
 * is loaded and does its work when the ad closes; otherwise it does the work at once. Toggles
 * write the flags back to preferences, while navigation starts another activity and finishes this
 * one.
 */
package com.milelin.photocallerscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GPS_FirstActivity extends AppCompatActivity {

    RelativeLayout relative_outgoing, relative_incoming, relative_center, relative_main, relative_bottom;
    ImageView img_bg, img_theme,img_in, img_out, img_back;

    /**
     * Hold the current on/off state of the two switches and mirror the "Incoming" and "Outgoing"
     * preference values; the handlers flip them and write them back.
     */
    boolean is_in = false, is_out = false;



    /**
     * Created in loadInterstitial and used by every click handler and onBackPressed, so it must be
     * set before any of them runs.
     */
    InterstitialAd interstitialAd;
    AdView adView;

    SharedPreferences pref;
    /**
     * One editor is reused by all toggle handlers and by their ad-close callbacks.
     */
    SharedPreferences.Editor editor;

    /**
     * Physical pixel size of the display, used as the numerator in every 1080x1920-relative size
     * below.
     */
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_activity_first);

        // The banner is looked up by id, so this has to run after setContentView has inflated the
        // layout.
        loadBanner();
        loadInterstitial();

        // Keeps the display from sleeping while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        //Image View Find By Id
        img_bg = findViewById(R.id.img_bg);
        img_theme = findViewById(R.id.img_theme);
        img_in = findViewById(R.id.img_in);
        img_out = findViewById(R.id.img_out);
        img_back = findViewById(R.id.img_back);

        //Relative Layout find by id

        relative_main = findViewById(R.id.relative_main);
        relative_incoming = findViewById(R.id.relative_incoming);
        relative_outgoing = findViewById(R.id.relative_outgoing);
        relative_center = findViewById(R.id.relative_center);
        relative_bottom = findViewById(R.id.relative_bottom);


        // Scales a 65x65 design size to the device: on a 720x1280 screen, 720*65/1080 = 43 wide
        // and 1280*65/1920 = 43 high, with integer division dropping the fraction.
        LinearLayout.LayoutParams param_back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        param_back.width = (screenwidth * 65) / 1080;
        param_back.height = (screenheight * 65) / 1920;
        param_back.gravity = Gravity.CENTER;
        img_back.setLayoutParams(param_back);

        // The params object read from img_out is applied to both switch images, so both share one
        // instance and always get the same 105x64-relative size.
        LinearLayout.LayoutParams param_in_out = (LinearLayout.LayoutParams) img_out.getLayoutParams();
        param_in_out.width = (screenwidth * 105) / 1080;
        param_in_out.height = (screenheight * 64) / 1920;
        param_in_out.gravity=Gravity.CENTER;
        img_in.setLayoutParams(param_in_out);
        img_out.setLayoutParams(param_in_out);


        // The background button and the theme button both use a 657x111 design size, so they line
        // up as equal-width rows.
        LinearLayout.LayoutParams param_bg_theme = (LinearLayout.LayoutParams) img_bg.getLayoutParams();
        param_bg_theme.width = (screenwidth * 657) / 1080;
        param_bg_theme.height = (screenheight * 111) / 1920;
        param_bg_theme.gravity = Gravity.CENTER;
        img_bg.setLayoutParams(param_bg_theme);

        LinearLayout.LayoutParams param_theme = (LinearLayout.LayoutParams) img_theme.getLayoutParams();
        param_theme.width = (screenwidth * 657) / 1080;
        param_theme.height = (screenheight * 111) / 1920;
        param_theme.gravity = Gravity.CENTER;
        // Only the theme button gets a top margin, 80 units of the 1920 reference height, which
        // spaces it below the background button.
        param_theme.setMargins(0, screenheight*80/1920, 0, 0);
        img_theme.setLayoutParams(param_theme);


        //set width height for incoming and outgoing relative layouts
        RelativeLayout.LayoutParams param_rlIncoming = (RelativeLayout.LayoutParams) relative_incoming.getLayoutParams();
        // Multiplying and dividing by 1080 leaves exactly the screen width, so this row spans the
        // full width.
        param_rlIncoming.width = (screenwidth * 1080) / 1080;
        param_rlIncoming.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Side margins are 50/1080 of the width and the top and bottom margins are 140/1920 and
        // 80/1920 of the height; on 720x1280 that gives 33 px sides, 93 px top and 53 px bottom.
        param_rlIncoming.setMargins(screenwidth*50/1080,screenheight*140/1920,screenwidth*50/1080,screenheight*80/1920);
        relative_incoming.setLayoutParams(param_rlIncoming);

        RelativeLayout.LayoutParams param_rlOutgoing = (RelativeLayout.LayoutParams) relative_outgoing.getLayoutParams();
        param_rlOutgoing.width = (screenwidth * 1080) / 1080;
        param_rlOutgoing.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        param_rlOutgoing.setMargins(screenwidth*50/1080,0,screenwidth*50/1080,0);
        relative_outgoing.setLayoutParams(param_rlOutgoing);


        RelativeLayout.LayoutParams param_rlMain = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
        param_rlMain.width = (screenwidth * 1080) / 1080;
        // The main container is forced to the full screen size in both directions.
        param_rlMain.height = (screenheight * 1920) / 1920;
        relative_main.setLayoutParams(param_rlMain);


        RelativeLayout.LayoutParams param_center = (RelativeLayout.LayoutParams) relative_center.getLayoutParams();
        param_center.width = screenwidth;
        // The center block is 222/1920 of the screen height, which is 222 px on a 1080x1920
        // device, and is centered in its parent.
        param_center.height = (screenheight * 222) / 1920;
        param_center.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_center.setLayoutParams(param_center);

        //Shared Preferences
        pref = getSharedPreferences("Caller_Screen", MODE_PRIVATE);
        editor = pref.edit();


            is_in = pref.getBoolean("Incoming", false);
            is_out = pref.getBoolean("Outgoing", false);

            if (is_in) {
                img_in.setImageResource(R.drawable.on);
            } else {
                img_in.setImageResource(R.drawable.off);
            }


            if (is_out) {
                img_out.setImageResource(R.drawable.on);
            } else {
                img_out.setImageResource(R.drawable.off);
            }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an ad is ready, navigation waits for onAdClosed; if not, the user goes to the
                // main activity at once. finish() in both branches keeps this screen off the back
                // stack.
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            Intent mainIntent = new Intent(GPS_FirstActivity.this, GPS_MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else {
                    Intent mainIntent = new Intent(GPS_FirstActivity.this, GPS_MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });

        img_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            // With an ad shown, the flip happens only when the ad closes, and this
                            // callback stores the new value.
                            if (is_in == false) {
                                is_in = true;
                                img_in.setImageResource(R.drawable.on);
                            } else {
                                is_in = false;
                                img_in.setImageResource(R.drawable.off);
                            }
                            editor.putBoolean("Incoming", is_in);
                            editor.apply();
                        }
                    });
                    interstitialAd.show();
                }else {
                    // Without a loaded ad, the state flips immediately and the image is swapped to
                    // match.
                    if (is_in == false) {
                        is_in = true;
                        img_in.setImageResource(R.drawable.on);
                    } else {
                        is_in = false;
                        img_in.setImageResource(R.drawable.off);
                    }
                }

                // This runs right after show() as well. In the ad case it stores the value before
                // the flip, and the close callback then overwrites it. commit() writes
                // synchronously, while apply() queues an asynchronous write of the same value.
                editor.putBoolean("Incoming", is_in);
                editor.commit();
                editor.apply();
            }
        });

        // Mirrors the incoming handler for the "Outgoing" flag, with the same deferred flip when
        // an ad is shown.
        img_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            if (is_out == false) {
                                is_out = true;
                                img_out.setImageResource(R.drawable.on);
                            } else {
                                is_out = false;
                                img_out.setImageResource(R.drawable.off);
                            }
                            editor.putBoolean("Outgoing", is_out);
                            editor.apply();
                        }
                    });
                    interstitialAd.show();
                }else {
                    if (is_out == false) {
                        is_out = true;
                        img_out.setImageResource(R.drawable.on);
                    } else {
                        is_out = false;
                        img_out.setImageResource(R.drawable.off);
                    }
                }

                editor.putBoolean("Outgoing", is_out);
                editor.commit();
                editor.apply();
            }
        });

        // Opens the background picker, after the ad if one is loaded, and finishes this activity.
        img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            Intent bg = new Intent(GPS_FirstActivity.this, GPS_Select_BG.class);
                            startActivity(bg);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else {
                    Intent bg = new Intent(GPS_FirstActivity.this, GPS_Select_BG.class);
                    startActivity(bg);
                    finish();
                }
            }
        });

        // Opens the theme picker in the same ad-then-navigate way.
        img_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            Intent theme = new Intent(GPS_FirstActivity.this, GPS_Select_Theme.class);
                            startActivity(theme);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else {
                    Intent theme = new Intent(GPS_FirstActivity.this, GPS_Select_Theme.class);
                    startActivity(theme);
                    finish();
                }
            }
        });
    }

    /**
     * Replaces the default back behavior without calling super. Back always returns to the main
     * activity, after the interstitial if it is loaded.
     */
    @Override
    public void onBackPressed() {
        if(interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    Intent mainIntent = new Intent(GPS_FirstActivity.this, GPS_MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            });
            interstitialAd.show();
        }else {
            Intent mainIntent = new Intent(GPS_FirstActivity.this, GPS_MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    private void loadInterstitial(){
        // Starts loading one interstitial with the unit id from string resources. The request
        // comes from ConsentSDK so that it reflects the user's consent choice, and isLoaded stays
        // false until loading succeeds.
        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }

    private void loadBanner(){
        // Loads the banner declared in the layout, using the same consent-aware request builder as
        // the interstitial.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }
}
