package com.dratara.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * The outgoing twin of GPS_Incoming_Service, whose foreground notification, overlay and call ending
 * it shares: a full-screen overlay for the dialled number with an end-call button, removed when the
 * service ends.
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
        dm = getResources().getDisplayMetrics();
        screenheight = dm.heightPixels;
        screenwidth = dm.widthPixels;
        pref = getSharedPreferences("Caller_Screen", MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        number = intent == null ? null : intent.getStringExtra("outgoing_number");
        // The receiver may start the service twice for one call (new outgoing call, then off-hook).
        if (number != null && view == null) {
            showOverlay();
        }
        return START_NOT_STICKY;
    }

    /**
     * Builds the incoming call's overlay, then makes its reject button the only one, ending the call
     * and this service.
     */
    private void showOverlay() {
        // overLayScreen sets GPS_Incoming_Service.layout1, which the receiver hides on off-hook.
        RelativeLayout incoming = GPS_Incoming_Service.layout1;
        overLayScreen();
        layout1 = GPS_Incoming_Service.layout1;
        GPS_Incoming_Service.layout1 = incoming;

        img_receive.setVisibility(View.GONE);
        img_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineCall(context);
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (view != null && view.isAttachedToWindow()) {
            windowManager.removeView(view);
        }
        super.onDestroy();
    }
}
