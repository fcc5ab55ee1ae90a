/*
 * Shows the bundled privacy policy text in a WebView with JavaScript enabled. Pressing back
 * returns to a new GPS_MainActivity.
 */
package com.milelin.photocallerscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GPS_WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_activity_web);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = findViewById(R.id.webView1);

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/policy/policy.txt");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(GPS_WebActivity.this, GPS_MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
