package com.dratara.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratara.Blur.GPS_BlurBuilder;
import com.dratara.receiver.GPS_PhonecallReceiver;
import com.milelin.photocallerscreen.R;

/**
 * The outgoing twin of GPS_Incoming_Service, whose foreground notification, contact look-up and
 * call ending it shares: a full-screen overlay for the dialled number with an end-call button,
 * removed when the service ends.
 */
public class GPS_Outgoing_Service extends GPS_Incoming_Service {

    /**
     * The overlay's root, which GPS_PhonecallReceiver hides on idle. It is this service's own, apart
     * from GPS_Incoming_Service.layout1.
     */
    public static RelativeLayout layout1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        pref = getSharedPreferences("Caller_Screen", MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        number = intent == null ? null : intent.getStringExtra("outgoing_number");
        // The receiver may start the service twice for one call (new outgoing call, then off-hook).
        if (number != null && view == null) {
            showOverlay();
        }
        return START_NOT_STICKY;
    }

    private void showOverlay() {
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);

        view = LayoutInflater.from(this).inflate(R.layout.gps_incoming_screen, null);
        layout1 = view.findViewById(R.id.layout);
        view.findViewById(R.id.img_receive).setVisibility(View.GONE);
        ImageView img_end = view.findViewById(R.id.img_reject);
        img_end.setImageResource(reject[pref.getInt("theme_pos", 0)]);
        ((TextView) view.findViewById(R.id.tv_text)).setText(GPS_PhonecallReceiver.text);
        ((TextView) view.findViewById(R.id.tv_number)).setText(number);
        ((TextView) view.findViewById(R.id.tv_name)).setText(getContactDetails(number));

        String img = pref.getString("bg", null);
        Bitmap bitmap = img != null
                ? GPS_BlurBuilder.blur(this, decodeBase64(img), 7.5f)
                : BitmapFactory.decodeResource(getResources(), R.drawable.bg_00);
        layout1.setBackground(new BitmapDrawable(getResources(), bitmap));

        img_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineCall(context);
                stopSelf();
            }
        });
        windowManager.addView(view, params);
    }

    @Override
    public void onDestroy() {
        if (view != null && view.isAttachedToWindow()) {
            windowManager.removeView(view);
        }
        super.onDestroy();
    }
}
