package com.dratara.service;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Once the user enables it, GPS_Incoming_Service may read the
 * active media sessions through this component to answer a call.
 */
public class GPS_Service_class extends NotificationListenerService {
}
