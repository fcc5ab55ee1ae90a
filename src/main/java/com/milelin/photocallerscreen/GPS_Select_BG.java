/*
 * Lets the user pick a call-screen background from a two-column grid of thumbnails or from the
 * gallery. All full-size backgrounds are decoded into bg_bitmap in onCreate, and setBG takes a
 * grid position. Position 0 opens the image picker, and any other position stores that bitmap as a
 * Base64 PNG string under "bg", with its index under "bg_pos", in the "Caller_Screen" preferences.
 * A picked gallery image comes back in onActivityResult, where it is oriented, fitted to the
 * screen by bitmapResize1 and stored the same way with position 0. Choosing a background, the back
 * button and the system back key each show the loaded interstitial first and act only once it
 * closes.
 */
package com.milelin.photocallerscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dratara.adapter.GPS_BG_Adapter;
import com.dratara.handler.GPS_AdjustBitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GPS_Select_BG extends AppCompatActivity {

    RecyclerView rcv_bg;
    ImageView img_back;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    GPS_BG_Adapter adapter;
    /**
     * Request code that links the picker launch in setBG to the check in onActivityResult.
     */
    public static final int GALLERY_CODE = 222;
    SharedPreferences pref;
    SharedPreferences.Editor et;
    Bitmap gallery_bmp;
    ArrayList<Bitmap> bg_bitmap;
    Bitmap b;
    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Thumbnails for the grid, parallel to bg_list. Both arrays hold 13 entries, with the gallery
     * image at index 0.
     */
    int ic_bg[] = {R.drawable.img_gallery, R.drawable.t_0, R.drawable.t_1, R.drawable.t_2,
            R.drawable.t_3, R.drawable.t_4, R.drawable.t_5, R.drawable.t_6, R.drawable.t_7, R.drawable.t_8,
            R.drawable.t_9, R.drawable.t_10, R.drawable.t_11};

    /**
     * Full backgrounds, indexed by grid position. Index 0 is the gallery entry and is never
     * stored, because setBG opens the picker for position 0.
     */
    int bg_list[] = {R.drawable.img_gallery, R.drawable.bg_00, R.drawable.bg_01, R.drawable.bg_02,
            R.drawable.bg_03, R.drawable.bg_04, R.drawable.bg_05, R.drawable.bg_06, R.drawable.bg_07,
            R.drawable.bg_08, R.drawable.bg_09, R.drawable.bg_10, R.drawable.bg_11};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_activity_select_bg);

        loadBanner();
        loadInterstitial();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        img_back = findViewById(R.id.img_back);
        rcv_bg = findViewById(R.id.rcv_bg);

        // Must run before any setBG call, which reads bg_bitmap.get(position).
        getBg_bitmap();

        // The editor is kept in a field and reused by setBG and onActivityResult for every write.
        pref = getSharedPreferences("Caller_Screen", MODE_PRIVATE);
        et = pref.edit();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        lp.width = (screenwidth * 65) / 1080;
        lp.height = (screenheight * 65) / 1920;
        lp.gravity = Gravity.CENTER;
        img_back.setLayoutParams(lp);

        adapter = new GPS_BG_Adapter(this, ic_bg, bg_list);
        rcv_bg.setAdapter(adapter);
        // The grid lays the 13 entries out in 2 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rcv_bg.setLayoutManager(layoutManager);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            Intent intent = new Intent(GPS_Select_BG.this, GPS_FirstActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(GPS_Select_BG.this, GPS_FirstActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public ArrayList<Bitmap> getBg_bitmap() {
        bg_bitmap = new ArrayList<>();
        bg_bitmap.clear();
        // Each entry of bg_list is decoded in order, so index i of bg_bitmap matches grid position
        // i.
        for (int i = 0; i < bg_list.length; i++) {
            b = BitmapFactory.decodeResource(getResources(), bg_list[i]);
            bg_bitmap.add(b);
        }
        return bg_bitmap;
    }

    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent it = new Intent(GPS_Select_BG.this, GPS_FirstActivity.class);
                    startActivity(it);
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            startActivity(new Intent(this, GPS_FirstActivity.class));
            finish();
        }
    }

    /**
     * When an ad is loaded, the choice is applied only in onAdClosed. The else branch applies it
     * at once with the same steps.
     */
    public void setBG(final int position) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (position == 0) {

                        adapter.notifyDataSetChanged();
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.select_image)), GALLERY_CODE);
                    } else {
                        // The bitmap is encoded as a Base64 PNG string, because SharedPreferences
                        // stores strings, not images.
                        String b1 = BitmapToString(bg_bitmap.get(position));
                        et.putString("bg", b1);
                        et.putInt("bg_pos", position);
                        et.commit();
                        et.apply();
                    }
                }
            });
            interstitialAd.show();
        } else {
            if (position == 0) {

                adapter.notifyDataSetChanged();
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.select_image)), GALLERY_CODE);
            } else {
                String b1 = BitmapToString(bg_bitmap.get(position));
                et.putString("bg", b1);
                et.putInt("bg_pos", position);
                et.commit();
                et.apply();
            }
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT inserts line
     * breaks into long output, so the string must be read back with a Base64 decoder.
     */
    public static String BitmapToString(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage1.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the picker's request code, a RESULT_OK result and a non-null image Uri. A
        // cancelled pick leaves the stored background unchanged.
        if (requestCode == GALLERY_CODE && resultCode == RESULT_OK && data.getData() != null) {
            Uri selectedImage = data.getData();
            try {
                adapter.notifyDataSetChanged();
                // If reading the image throws IOException, nothing is stored and a toast is shown.
                gallery_bmp = GPS_AdjustBitmap.getCorrectlyOrientedImage(this, selectedImage, screenheight);
                gallery_bmp = bitmapResize1(gallery_bmp);
                String b1 = BitmapToString(gallery_bmp);
                et.putString("bg", b1);
                // Position 0 records that the stored background came from the gallery.
                et.putInt("bg_pos", 0);
                et.commit();
                et.apply();
                adapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Could not load the image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Scales the image so it fits within the screen and keeps its aspect ratio, which can enlarge
     * small images. On a 1080x1920 screen, a 4000x3000 image becomes 1080 wide and 3000*1080/4000
     * = 810 high. A 3000x4000 image first becomes 1440x1920, which is too wide, so it ends up 1080
     * wide and 1920*1080/1440 = 1440 high.
     */
    public Bitmap bitmapResize1(Bitmap image) {
        int width = screenwidth;
        int height = screenheight;
        int bmpWidth = image.getWidth();
        int bmpHeight = image.getHeight();

        if (bmpWidth >= bmpHeight) {
            bmpHeight = (bmpHeight * width) / bmpWidth;
            bmpWidth = width;

            if (bmpHeight > height) {
                bmpWidth = (bmpWidth * height) / bmpHeight;
                bmpHeight = height;
            }
        } else {
            bmpWidth = (bmpWidth * height) / bmpHeight;
            bmpHeight = height;

            if (bmpWidth > width) {
                bmpHeight = (bmpHeight * width) / bmpWidth;
                bmpWidth = width;
            }
        }
        image = Bitmap.createScaledBitmap(image, bmpWidth, bmpHeight, true);
        return image;
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Loads the interstitial that isLoaded checks before each navigation and each choice in setBG.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(GPS_Select_BG.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
