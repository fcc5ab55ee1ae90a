/*
 * On any broadcast it receives, it logs the event and asks the system to start
 * GPS_PhonecallReceiver as a service, using a foreground start from API 26 on.
 */
package com.dratara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class GPS_StartUpBootReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e ( "BootTest : " ,"\nOnBootReceiver - " + "Received a broadcast!" );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, GPS_PhonecallReceiver.class));
        }else{
            context.startService(new Intent(context, GPS_PhonecallReceiver.class));
        }
    }
}
