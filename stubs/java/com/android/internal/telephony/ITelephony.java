/*
 * Compile-time declaration of the platform's hidden ITelephony, with only the endCall() that
 * GPS_Incoming_Service calls; android-all 15 lacks that method. The build leaves this class out of
 * its output, so at run time the platform's own ITelephony is the one loaded.
 */
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();
}
