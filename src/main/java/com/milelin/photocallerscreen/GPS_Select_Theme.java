/*
 * Shows the ten theme thumbnails in a vertical list through GPS_Theme_Adapter, under a banner ad.
 * The back button is sized against a 1080x1920 reference screen. Both it and the system back key
 * end this screen by starting GPS_FirstActivity. Unlike the background picker, no interstitial is
 * shown on the way out.
 */
package com.milelin.photocallerscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;
import com.dratara.adapter.GPS_Theme_Adapter;

public class GPS_Select_Theme extends AppCompatActivity {

    RecyclerView rcv_theme;
    ImageView img_back;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    AdView adView;

    /**
     * Thumbnail drawables handed to the adapter, in list order.
     */
    int icon_list[] = {R.drawable.tiny_0, R.drawable.tiny_1, R.drawable.tiny_2,
            R.drawable.tiny_3, R.drawable.tiny_4, R.drawable.tiny_5, R.drawable.tiny_6, R.drawable.tiny_7,
            R.drawable.tiny_8, R.drawable.tiny_9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_activity_select_theme);

        loadBanner();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        img_back = findViewById(R.id.img_back);
        rcv_theme = findViewById(R.id.rcv_theme);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // On a 720x1280 screen the back button becomes 720*65/1080 = 43 px wide and 1280*65/1920 =
        // 43 px high.
        lp.width = (screenwidth * 65) / 1080;
        lp.height = (screenheight * 65) / 1920;
        lp.gravity = Gravity.CENTER;
        img_back.setLayoutParams(lp);

        GPS_Theme_Adapter adapter = new GPS_Theme_Adapter(this, icon_list);
        rcv_theme.setAdapter(adapter);
        // With no orientation given, LinearLayoutManager lays the list out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcv_theme.setLayoutManager(layoutManager);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GPS_Select_Theme.this, GPS_FirstActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and GPS_FirstActivity is still started
        // afterwards.
        super.onBackPressed();
        startActivity(new Intent(this, GPS_FirstActivity.class));
        finish();
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
