/*
 * Reacts to call broadcasts, either the new-outgoing-call action or a phone-state change.
 * Depending on the "Incoming" and "Outgoing" flags in the "Caller_Screen" preferences, it starts
 * GPS_Incoming_Service on ringing and GPS_Outgoing_Service on a dialled number. From API 26 it
 * also starts GPS_Outgoing_Service on offhook. On idle or offhook it hides the services' static
 * layout1 views and stops them. Each decoded phone state then goes to onCallStateChanged, which
 * compares it with the static lastState to tell missed, incoming and outgoing calls apart and call
 * the protected hooks.
 */
package com.dratara.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.dratara.service.GPS_Incoming_Service;
import com.dratara.service.GPS_Outgoing_Service;

import java.util.Date;

public class GPS_PhonecallReceiver extends BroadcastReceiver {

    //The receiver will be recreated whenever android feels like it. We need a static variable to remember data between instantiations

    public static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set when ringing starts or when offhook arrives without ringing first; the hooks get it as
     * the call start time.
     */
    private static Date callStartTime;
    public static boolean isIncoming;


    /**
     * Offhook starts the outgoing service only while this is false.
     */
    public static boolean callReceive=false;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Last state decoded by onReceive, then passed to onCallStateChanged.
     */
    public static int state;
    public static boolean is_call =false;
    /**
     * Reloaded from preferences at the start of every broadcast, so assignments to them later in
     * onReceive never carry over to the next broadcast.
     */
    boolean is_incoming =false, is_outgoing =false;
    Context context;
    boolean flag;
    /**
     * Static so the number from a ringing or dialling broadcast is still there when a later
     * broadcast ends the call.
     */
    private static String savedNumber;
    /**
     * Set to "Outgoing..." or "Incoming..." just before the matching service starts; public
     * static, so it stays readable after this instance is gone.
     */
    public static String text;

    @Override
    public void onReceive(final Context context, Intent intent) {

        this.context = context;
        pref = this.context.getSharedPreferences("Caller_Screen",Context.MODE_PRIVATE);
        editor = pref.edit();
        // Read on each broadcast, so a changed setting takes effect on the next call.
        is_incoming = pref.getBoolean("Incoming", false);
        is_outgoing = pref.getBoolean("Outgoing", false);

        Log.e("Intent", "" + intent.getAction());

        // Any action other than the outgoing-call one is handled as a phone-state broadcast.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            Log.e("Outgoing", "st");
            //means outoing call is initiated so catch the number here
            text="Outgoing...";
            // The dialled number from the extras is forwarded to the service as "outgoing_number".
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            if(is_outgoing){
                is_incoming = false;
                Intent intent1=new Intent(context, GPS_Outgoing_Service.class);
                intent1.putExtra("outgoing_number",savedNumber);
                // From API 26, a service started in the background must be started as a foreground
                // service, and that service must then call startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent1);
                }else{
                    context.startService(intent1);
                }
            }
        } else {
            // The number extra can be null; the ringing branch checks it, while the offhook branch
            // passes it on as is.
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Log.e("statestr", "" + stateStr);

            // Without a state extra nothing else runs, not even onCallStateChanged.
            if (stateStr != null){
                Log.e("statestr", "not null");
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    is_call =true;
                    state = TelephonyManager.CALL_STATE_IDLE;
                    Log.e("onreciver", "idele");

                    if(is_incoming==true){
                        // The service is stopped here only if its layout exists; otherwise a move
                        // to idle still stops it in onCallStateChanged.
                        if(GPS_Incoming_Service.layout1!=null) {
                            GPS_Incoming_Service.layout1.setVisibility(View.GONE);
                            Intent intent1=new Intent(context, GPS_Incoming_Service.class);
                            intent1.putExtra("stop",true);
                            context.stopService(intent1);
                        }
                    }

                    if(is_outgoing==true){
                        if(GPS_Outgoing_Service.layout1!=null) {
                            GPS_Outgoing_Service.layout1.setVisibility(View.GONE);
                            Intent intent1=new Intent(context, GPS_Outgoing_Service.class);
                            intent1.putExtra("stop",true);
                            context.stopService(intent1);
                        }
                    }
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    is_call =true;
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                    Log.e("onreciver", "ofbook");

                    if(is_incoming==true) {
                        if (GPS_Incoming_Service.layout1 != null) {
                            GPS_Incoming_Service.layout1.setVisibility(View.GONE);
                            Intent intent1 = new Intent(context, GPS_Incoming_Service.class);
                            intent1.putExtra("stop", true);
                            context.stopService(intent1);
                        }
                    }

                    Log.e("otgoing",""+is_outgoing+callReceive);
                    // On API 26 and later, offhook can also start the outgoing service, using the
                    // number from this state broadcast.
                    if(callReceive == false){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){

                            if(is_outgoing==true){
                                is_incoming = false;
                                text="Outgoing...";
                                Intent intent1=new Intent(context, GPS_Outgoing_Service.class);
                                intent1.putExtra("outgoing_number",number);
                                context.startForegroundService(intent1);
                            }

                        }
                    }


                } else {
                    is_call =false;
                    Log.e("receiver", "call");
                    state = TelephonyManager.CALL_STATE_RINGING;
                    Log.e("CALL_STATE_RINGING", "CALL_STATE_RINGING");
                    text="Incoming...";

                    // The incoming service starts only when the ringing broadcast carries a
                    // number.
                    if(number!=null) {
                        Log.e("number ","number "+number);

                          if (is_incoming == true) {
                                is_outgoing = false;
                                Intent intent1 = new Intent(context, GPS_Incoming_Service.class);
                                intent1.putExtra("incomingNumber", number);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                    context.startForegroundService(intent1);
                                }else{
                                    context.startService(intent1);
                                }
                            }

                    }else{
                        Log.e("number null","number null");
                    }
                }

                // Runs for every decoded state, repeats included; onCallStateChanged filters the
                // repeats.
                onCallStateChanged(context, state, number);
            }

        }

    }

    /**
     * Returns true as soon as a running service has GPS_Incoming_Service's class name, and false
     * after scanning them all.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (GPS_Incoming_Service.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    //Derived classes should override these to respond to specific events of interest

    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }





    /**
     * These hooks are empty here and do something only when a subclass overrides them; the ended
     * hooks get the saved start time and the time of the idle state.
     */
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }


    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }




    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    /**
     * Gets the time saved when ringing began.
     */
    protected void onMissedCall(Context ctx, String number, Date start) {
    }

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // A state equal to the last one returns here, so the hooks fire once per transition.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                Log.e("incoming call started", "incoming call started");
                 if(savedNumber!=null) {
                        Log.e("savedNumber ","savedNumber "+savedNumber);
                        Log.e("in method",  "ringing");
                    }else{
                        Log.e("savedNumber null","savedNumber null");
                    }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                    Log.e("in method", "ofbbok");
                }

                break;
            // Examples: RINGING, OFFHOOK, IDLE calls onIncomingCallEnded; IDLE, OFFHOOK, IDLE
            // calls onOutgoingCallEnded; RINGING, IDLE calls onMissedCall.
            case TelephonyManager.CALL_STATE_IDLE:

                Log.e("in method","idle");
                context.stopService(new Intent(context, GPS_Incoming_Service.class));
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, savedNumber, callStartTime);
                    Log.e("in method","onMissedCall");
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                    Log.e("in method","onIncomingCallEnded");
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                    Log.e("in method","onOutgoingCallEnded");
                    context.stopService(new Intent(context, GPS_Outgoing_Service.class));
                }

                // Both services are stopped in every idle case, whichever branch ran above.
                context.stopService(new Intent(context, GPS_Incoming_Service.class));
                context.stopService(new Intent(context, GPS_Outgoing_Service.class));
                break;
        }
        // Updated only after a real change, because equal states returned early.
        lastState = state;
    }
}
