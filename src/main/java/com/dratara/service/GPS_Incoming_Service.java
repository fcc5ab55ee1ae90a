/*
 * Shows a full-screen caller overlay for an incoming call and lets the user answer or reject it.
 * onStartCommand takes the number from the "incomingNumber" extra, registers a call-state listener
 * once, and calls overLayScreen unless the call has already ended. overLayScreen inflates the
 * layout, sizes its parts to the screen, applies the saved theme and contact details, and adds the
 * view to the WindowManager. The buttons answer or end the call by routes that depend on the API
 * level, and both end by stopping the service. Because context is the service itself, every
 * context.stopService call runs the overridden stopService, which removes the overlay. The service
 * shares call state with GPS_PhonecallReceiver through that class's static fields state, text and
 * callReceive.
 */
package com.dratara.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.milelin.photocallerscreen.R;
import com.dratara.Blur.GPS_BlurBuilder;
import com.dratara.receiver.GPS_PhonecallReceiver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Started service returning START_STICKY; one instance holds the overlay view, its window params
 * and the listener between start commands and stop.
 */
public class GPS_Incoming_Service extends Service {

    TelephonyManager telephonyManager;
    WindowManager windowManager;
    View view;
    Context context;
    /**
     * contactName persists between lookups, so getContactDetails returns the previous value (null
     * the first time) when the contacts query gives no cursor.
     */
    String contactName, contactID;
    DisplayMetrics dm;
    /**
     * Pixel size of the screen, refreshed on each start command and used to scale the overlay
     * against a 1080 by 1920 reference.
     */
    int screenheight, screenwidth;
    /**
     * Root layout of the most recently inflated overlay; each overLayScreen call replaces it.
     */
    public static RelativeLayout layout1;
    WindowManager.LayoutParams params;
    ImageView img_bg, img_reject, img_receive, img_photo,img_photo1;
    LinearLayout layout_text;
    TextView tv_number, tv_text, tv_name;
    public static String text;
    RelativeLayout relative_top, relative_bottom, relative_text;
    LayoutInflater inflater;
    String number;
    SharedPreferences pref;
    SharedPreferences.Editor et;
    /**
     * Set true by the listener once the call goes idle or off-hook, and false again on ringing;
     * onStartCommand shows no overlay while it is true.
     */
    boolean end = false;
    PhoneStateListener1 phoneStateListener;
    /**
     * reject and receive are parallel ten-entry tables indexed by the "theme_pos" preference, so a
     * valid theme position is 0 to 9.
     */
    int reject[] = {R.drawable.reject_0, R.drawable.reject_1, R.drawable.reject_2, R.drawable.reject_3, R.drawable.reject_4, R.drawable.reject_5, R.drawable.reject_6, R.drawable.reject_7, R.drawable.reject_8, R.drawable.reject_9};
    int receive[] = {R.drawable.receive_0, R.drawable.receive_1, R.drawable.receive_2, R.drawable.receive_3, R.drawable.receive_4, R.drawable.receive_5, R.drawable.receive_6, R.drawable.receive_7, R.drawable.receive_8, R.drawable.receive_9};

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and later the service runs in the foreground with a blank notification on
        // channel "my_channel_01"; creating a channel whose id already exists does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("my_channel_01", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01");
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("")
                    .build();

            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("start", "start");
        Bundle bundle;
        // The service is its own context, so context.stopService below goes through the overridden
        // stopService and removes the overlay.
        context = this;
        dm = context.getResources().getDisplayMetrics();
        screenheight = dm.heightPixels;
        screenwidth = dm.widthPixels;

        // overLayScreen reads "bg" (a Base64 image) and "theme_pos" from this preferences file.
        pref = context.getSharedPreferences("Caller_Screen", MODE_PRIVATE);
        et = pref.edit();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // One listener per service, released in onDestroy.
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener1(context);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A START_STICKY service restarted by the system gets a null intent, so a restart only
        // re-registers state and shows no overlay.
        if (intent != null) {
            Log.e("intent", "not null");
            bundle = intent.getExtras();
            if (bundle != null) {
                Log.e("bundle", "not null");
                number = bundle.getString("incomingNumber");
                // Guards against a start command that arrives after the listener has already seen
                // the call go idle or off-hook.
                if (end)
                    Log.e("end", "true");
                else {
                    Log.e("end", "false");
                    overLayScreen();
                }
            }
        } else
            Log.e("intent", "null");

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters with LISTEN_NONE so telephony stops calling into a destroyed service; the
        // overlay itself is removed in stopService, not here.
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void overLayScreen() {
        // Apps on API 26 and later must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ERROR. The flags wake the screen and show the window above the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("0_param", "param");
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, PixelFormat.TRANSLUCENT);

        } else {
            Log.e("1_param", "param");
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
            // Lets the window extend over the status bar area on older versions.
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        // Top-left gravity with zero offsets pins the full-screen window to the screen origin.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;


        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.gps_incoming_screen, null);

        layout1 = view.findViewById(R.id.layout);
        relative_top = view.findViewById(R.id.relative_top);
        relative_bottom = view.findViewById(R.id.relative_bottom);
        relative_text = view.findViewById(R.id.relative_text);
        layout_text = view.findViewById(R.id.layout_text);

        img_bg = view.findViewById(R.id.img_bg);
        img_reject = view.findViewById(R.id.img_reject);
        img_receive = view.findViewById(R.id.img_receive);
        img_photo = view.findViewById(R.id.img_photo);
        img_photo1 = view.findViewById(R.id.img_photo1);
        tv_number = view.findViewById(R.id.tv_number);
        tv_text = view.findViewById(R.id.tv_text);
        tv_name = view.findViewById(R.id.tv_name);

        // This local params shadows the window params field, which addView uses later as
        // this.params. Heights scale from 1920 and widths from 1080; for a 1280 px tall screen the
        // bar is 1280 * 250 / 1920 = 166 px after integer division.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        params.width = screenwidth;
        params.height = (screenheight * 250) / 1920;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relative_bottom.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) relative_top.getLayoutParams();
        params2.width = screenwidth;
        params2.height = (screenheight * 250) / 1920;
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relative_top.setLayoutParams(params2);

        // The text block and layout_text both take 330/1920 of the screen height, for example 330
        // px on a 1920 px screen.
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        params3.width = screenwidth;
        params3.height = (screenheight * 330) / 1920;
        relative_text.setLayoutParams(params3);

        // One params object is used for both photo views, so they stay the same size; a 720 px
        // wide screen gives 720 * 277 / 1080 = 184 px.
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) img_photo.getLayoutParams();
        params4.width = (screenwidth * 277) / 1080;
        params4.height = (screenheight * 277) / 1920;
        img_photo.setLayoutParams(params4);
        img_photo1.setLayoutParams(params4);

        // params6 is shared by reject and receive, so the two buttons keep equal size and centered
        // gravity.
        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) img_reject.getLayoutParams();
        params6.width = (screenwidth * 201) / 1080;
        params6.height = (screenheight * 201) / 1920;
        params6.gravity = Gravity.CENTER;
        img_reject.setLayoutParams(params6);

        img_receive.setLayoutParams(params6);

        RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) layout_text.getLayoutParams();
        params7.width = screenwidth;
        params7.height = (screenheight * 330) / 1920;
        params7.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The top margin is 50/1920 of the height, for example 37 px on a 1440 px screen after
        // integer division.
        params7.setMargins(0, screenheight * 50 / 1920, 0, 0);
        layout_text.setLayoutParams(params7);

        // One Animation instance drives both buttons, so they animate in step.
        Animation animScale = AnimationUtils.loadAnimation(context, R.anim.button_anim);
        img_reject.startAnimation(animScale);
        img_receive.startAnimation(animScale);

        // The status line comes from the receiver's static text, which the listener sets to
        // "Incoming..." while ringing.
        tv_text.setText(GPS_PhonecallReceiver.text);

        String img = pref.getString("bg", null);
        int theme_pos = pref.getInt("theme_pos", 0);
        // Both branches give the same result for position 0; any other position must lie in 1 to 9
        // to index the tables.
        if (theme_pos != 0) {
            img_receive.setImageResource(receive[theme_pos]);
            img_reject.setImageResource(reject[theme_pos]);
        } else {
            img_receive.setImageResource(receive[0]);
            img_reject.setImageResource(reject[0]);

        }
        // img_bg receives the sharp decoded image before the variable is reassigned to the blurred
        // copy used as the root background.
        if (img != null) {
            Bitmap bitmap = decodeBase64(img);
            img_bg.setImageBitmap(bitmap);
            bitmap = GPS_BlurBuilder.blur(context, bitmap, GPS_BlurBuilder.BLUR_RADIUS);
            Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            layout1.setBackground(d);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_00);
            Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            layout1.setBackground(d);
        }
        // Without a number the name, number and photo views keep their layout defaults.
        if (number != null) {
            String name = getContactDetails(number);
            Bitmap bitmap = getContactsPhoto(number);
            // getContactsPhoto starts from a bundled image, so a contact without a photo still
            // gets a circular picture. The radius is half the larger side; for 200 by 300 px that
            // is 150.
            if (bitmap != null) {
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                dr.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
                dr.setCircular(true);
                img_photo.setImageDrawable(dr);
            }
            tv_number.setText(number);
            tv_name.setText(name);
        }

        img_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_Receive();
            }
        });

        img_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If endCall returns false, declineCall leaves the service running, and the
                // stopService below still closes the overlay.
                try {
                    declineCall(context);
                    Log.e("reject", "reject");
                    Intent i = new Intent(context, GPS_Incoming_Service.class);
                    context.stopService(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("decline", e.toString());
                }
            }
        });

        // Uses the window params field, not the RelativeLayout params declared locally above.
        windowManager.addView(view, this.params);
    }

    /**
     * Picks an answer route by API level; each branch stops the service, and the threaded branches
     * stop it without waiting for their thread.
     */
    public void call_Receive() {

        // acceptRingingCall needs the answer-calls permission; if it throws, the service stops
        // anyway and callReceive stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                telecomManager.acceptRingingCall();
                Intent i = new Intent(context, GPS_Incoming_Service.class);
                context.stopService(i);
                Log.e("0", "0");
                GPS_PhonecallReceiver.callReceive = true;
            } catch (Exception e) {
                Log.e("exception_e", e.toString());
                Intent i = new Intent(context, GPS_Incoming_Service.class);
                context.stopService(i);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("23", "23");
            new Thread(new Accept_receiver(context)).start();
            Intent i = new Intent(context, GPS_Incoming_Service.class);
            context.stopService(i);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Thread(new Receive()).start();
            Intent i = new Intent(context, GPS_Incoming_Service.class);
            context.stopService(i);
        } else {
            acceptCall(context);
            answerCall();
            Log.e("else", "else");
            Intent i = new Intent(context, GPS_Incoming_Service.class);
            context.stopService(i);
        }
    }

    /**
     * Every stop request for this service made through its own context passes here, so the overlay
     * is removed before the service is stopped.
     */
    @Override
    public boolean stopService(Intent name) {
        Log.e("stop", "stop");
        windowManager.removeView(view);
        return super.stopService(name);
    }

    /**
     * exec only starts the input command and does not wait for it; the intent fallback runs only
     * when the process cannot be started.
     */
    public void answerCall() {
        try {
            Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        } catch (IOException e) {
            answerRingingCallWithIntent();
        }
    }

    /**
     * Fakes a wired headset: plug it in, press and release the hook button, then unplug. Plugging
     * comes first so the hook key reads as a headset button. Each broadcast goes only to receivers
     * holding CALL_PRIVILEGED, and the plug events only to dynamically registered receivers.
     */
    public void answerRingingCallWithIntent() {
        try {
            Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetPluggedIntent.putExtra("state", 1);
            headSetPluggedIntent.putExtra("microphone", 1);
            headSetPluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headSetPluggedIntent, "android.permission.CALL_PRIVILEGED");
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
            Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedIntent.putExtra("state", 0);
            headSetUnPluggedIntent.putExtra("microphone", 1);
            headSetUnPluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headSetUnPluggedIntent, "android.permission.CALL_PRIVILEGED");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outcome except endCall returning false stops the service, including any reflection
     * failure and a platform whose ITelephony has no endCall (API 28 on).
     */
    void declineCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        try {
            // Hidden TelephonyManager.getITelephony() gives access to endCall()
            Method getTelephonyMethod = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
            getTelephonyMethod.setAccessible(true);
            ITelephony telephonyService = (ITelephony) getTelephonyMethod.invoke(tm);
            // endCall returns true when a call was ended; that is the only case that stops the
            // service inside the try.
            boolean b = telephonyService.endCall();
            if (b) {
                Intent intent = new Intent(context, GPS_Incoming_Service.class);
                context.stopService(intent);
            }
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
            Log.e("e_decline", e.toString());
            Log.e("decline", "catch");
            Intent intent = new Intent(context, GPS_Incoming_Service.class);
            context.stopService(intent);
        }
    }

    /**
     * Runs the shell key event off the calling thread; only when the command cannot start does it
     * send hook down and up broadcasts and stop the service.
     */
    class Receive implements Runnable {
        @Override
        public void run() {
            try {
                Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
            } catch (IOException e) {
                Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
                context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

                Intent i = new Intent(context, GPS_Incoming_Service.class);
                context.stopService(i);
            }
        }
    }

    /**
     * Sends a complete hook press, key-down then key-up, as two ordered broadcasts limited to
     * CALL_PRIVILEGED holders.
     */
    public static void answerPhoneHeadsethook(Context context) {
        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Sends only the key-up half of a hook press.
     */
    public static void acceptCall(Context context) {
        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Answers by sending a hook key-up to the media session owned by the telecom package.
     * getActiveSessions throws SecurityException unless the app may read media sessions through
     * the given component; that exception is caught and the call keeps ringing.
     */
    class Accept_receiver implements Runnable {
        Context con;

        Accept_receiver(Context c) {
            con = c;
        }

        @SuppressLint({"WrongConstant", "NewApi"})
        @Override
        public void run() {
            try {
                // call_Receive starts this only on API 23 to 25, so the check passes there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaSessionManager mediaSessionManager = (MediaSessionManager) con.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                    List<MediaController> controllers;
                    controllers = mediaSessionManager.getActiveSessions(new ComponentName(con.getApplicationContext(), GPS_Service_class.class));
                    // Only the first telecom session receives the event, because the loop breaks
                    // after dispatching it.
                    for (MediaController controller : controllers) {
                        if ("com.android.server.telecom".equals(controller.getPackageName())) {
                            controller.dispatchMediaButtonEvent(
                                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            Log.e("accept", "23cut");
                            break;
                        }
                    }
                }

            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to call-state changes only when GPS_PhonecallReceiver.state agrees, and stops through
     * the service's context field rather than context1.
     */
    class PhoneStateListener1 extends PhoneStateListener {
        private Context context1;

        public PhoneStateListener1(Context context) {
            context1 = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        // The overlay closes only if the receiver also reports idle; setting end
                        // keeps later start commands from reopening it.
                        if (GPS_PhonecallReceiver.state == TelephonyManager.CALL_STATE_IDLE) {
                            end = true;
                            Log.e("in service", "idle");
                            Intent i = new Intent(context, GPS_Incoming_Service.class);
                            context.stopService(i);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (GPS_PhonecallReceiver.state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            end = true;
                            // The status text becomes "Outgoing..." when off-hook matches the
                            // receiver's state, and the overlay is closed.
                            GPS_PhonecallReceiver.text = "Outgoing...";
                            Log.e("in service", "idle");
                            Intent i = new Intent(context, GPS_Incoming_Service.class);
                            context.stopService(i);
                        } else if (GPS_PhonecallReceiver.state == TelephonyManager.CALL_STATE_IDLE) {
                            // the receiver already saw the call end
                            end = true;
                            Log.e("in service", "idle");
                            Intent i = new Intent(context, GPS_Incoming_Service.class);
                            context.stopService(i);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        // A new ringing call clears end and replaces number, so the next start
                        // command draws the overlay for this caller.
                        end = false;
                        number = incomingNumber;
                        GPS_PhonecallReceiver.text = "Incoming...";
                        Log.e("in service", incomingNumber);
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the number through PhoneLookup's filter URI, sorted by display name, and keeps the
     * first row. It returns "Unknown" when nothing matches; contactID is stored but not returned.
     */
    String getContactDetails(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};
        Cursor cursor =
                getContentResolver().query(uri, projection, null, null,
                        ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // PhoneLookup._ID and Contacts._ID are both the "_id" column, so either name finds
                // the projected id.
                contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            } else {
                contactName = "Unknown";
            }
            cursor.close();
        }
        return contactName;
    }

    /**
     * Begins with a bundled default image and checks every matching row, so the last row whose
     * photo loads wins; a failed load keeps the previous bitmap.
     */
    public Bitmap getContactsPhoto(String number) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image);
        Uri uri1 = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cur = getContentResolver().query(uri1, null, null, null, null);

        while (cur.moveToNext()) {
            String imagePath = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            if (imagePath != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imagePath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cur.close();
        return bitmap;
    }

    /**
     * Malformed Base64 throws IllegalArgumentException, and bytes that are not an image give null.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
