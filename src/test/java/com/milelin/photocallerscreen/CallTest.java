/*
 * Drives call handling under Robolectric by sending phone-state and new-outgoing-call broadcasts
 * to the app. It then builds the service the receiver asked for from the recorded start intent,
 * and inspects the overlay window, its views and which services stopped. Host supplies the
 * one-contact provider, the "Caller_Screen" preferences and looper idling, and each broadcast
 * helper idles the main looper so receivers have run before any assertion. freshCallState resets
 * the receiver's and services' static fields before each test, because ring and call depend on the
 * state those fields hold. Tests drain the started and stopped service queues so each check sees
 * only intents from the steps just before it.
 */
package com.milelin.photocallerscreen;

import static com.milelin.photocallerscreen.Host.ADA;
import static com.milelin.photocallerscreen.Host.app;
import static com.milelin.photocallerscreen.Host.resId;
import static com.milelin.photocallerscreen.Host.settings;
import static com.milelin.photocallerscreen.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratara.receiver.GPS_PhonecallReceiver;
import com.dratara.service.GPS_Incoming_Service;
import com.dratara.service.GPS_Outgoing_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Calls: the receiver's broadcasts, the incoming and outgoing overlays, and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    @Before
    public void freshCallState() {
        // The receiver's and services' statics outlive one test in the same class loader.
        GPS_PhonecallReceiver.lastState = GPS_PhonecallReceiver.state = TelephonyManager.CALL_STATE_IDLE;
        // callReceive is asserted true after an answer and false after a reject, so a value left
        // over from another test would make those checks depend on test order.
        GPS_PhonecallReceiver.callReceive = false;
        // Both overlay roots start null, so the visibility checks in
        // offHookAndIdleHideAndStopTheOverlays read layouts built in that same test.
        GPS_Incoming_Service.layout1 = GPS_Outgoing_Service.layout1 = null;
        // Registers Host.Contacts under the "com.android.contacts" authority before every test, so
        // contact lookups made while building an overlay reach the one-contact provider.
        Host.addContacts();
    }

    /**
     * Sends the system's phone-state broadcast with state as EXTRA_STATE and, only when number is
     * non-null, EXTRA_INCOMING_NUMBER. Passing null models a ring without caller ID, as
     * noNumberOrSwitchesOffStartNothing does.
     */
    private static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app().sendBroadcast(intent);
        // Idling delivers the broadcast and runs everything it posts before the caller asserts.
        Host.idle();
    }

    private static void dial(String number) {
        // This is the broadcast a dialer sends before placing a call; the number travels as
        // EXTRA_PHONE_NUMBER, and the receiver hands it on as "outgoing_number".
        app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        Host.idle();
    }

    private static Intent nextStartedService() {
        // Pops the oldest recorded start intent, or null once the queue is empty, so each call
        // consumes one start.
        return shadowOf(app()).getNextStartedService();
    }

    /** The device rings with number, and the service the receiver asked for runs. */
    private static GPS_Incoming_Service ring(String number) {
        // The switch is committed before the broadcast, because noNumberOrSwitchesOffStartNothing
        // shows that the receiver starts nothing while it is off.
        settings().edit().putBoolean("Incoming", true).commit();
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow telephony service is set to report the same ringing call and number as the
        // broadcast, so a query of the call state agrees with it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // The service is built from the exact intent the receiver started, so its extras such as
        // "incomingNumber" reach onStartCommand; create runs before startCommand, as the system
        // orders them.
        return Robolectric.buildService(GPS_Incoming_Service.class, nextStartedService()).create().startCommand(0, 1).get();
    }

    private static GPS_Outgoing_Service call(String number) {
        settings().edit().putBoolean("Outgoing", true).commit();
        dial(number);
        // startCommand passes the receiver's intent, carrying "outgoing_number", so the outgoing
        // overlay is shown on this first start.
        return Robolectric.buildService(GPS_Outgoing_Service.class, nextStartedService()).create().startCommand(0, 1).get();
    }

    /**
     * Returns the single window the service added, after checking that it is a full-screen
     * TYPE_APPLICATION_OVERLAY and that a foreground notification was posted.
     */
    private static View overlay(Service service) {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // Exactly one view is required, so a second overlay added by a repeated start fails every
        // test that calls this.
        assertEquals(1, views.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        return views.get(0);
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /**
     * Saves a drawable as the "bg" preference string through GPS_Select_BG.BitmapToString; the
     * overlay tests then check the overlay's background against it.
     */
    private static void storeBackground(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(app().getResources(), drawable);
        settings().edit().putString("bg", GPS_Select_BG.BitmapToString(bitmap)).commit();
    }

    private static List<String> stoppedServices() {
        List<String> stopped = new ArrayList<>();
        // Drains the stop queue into class names. Calling it and discarding the result, as several
        // tests do, clears the stops recorded earlier.
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        return stopped;
    }

    @Test
    public void ringingWithIncomingOnStartsIncomingService() {
        settings().edit().putBoolean("Incoming", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);

        Intent started = nextStartedService();
        assertEquals(GPS_Incoming_Service.class.getName(), started.getComponent().getClassName());
        assertEquals(ADA, started.getStringExtra("incomingNumber"));
        // Besides starting the service, the receiver records the new state as lastState and the
        // status text "Incoming..." in its statics.
        assertEquals(TelephonyManager.CALL_STATE_RINGING, GPS_PhonecallReceiver.lastState);
        assertEquals("Incoming...", GPS_PhonecallReceiver.text);
    }

    /** Before Oreo the receiver starts the service with startService, and the overlay must show over the lock screen. */
    @Test
    public void belowOreoRingingKeepsTheOverlayOverTheLockScreen() {
        // SDK_INT is a static field, so it is restored in finally; otherwise later tests in the
        // same class loader would run as API 25.
        int sdk = Build.VERSION.SDK_INT;
        // N_MR1 is API 25, the last level before Oreo.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            GPS_Incoming_Service service = ring(ADA);
            // The incoming service must still be running after its start at this API level.
            assertFalse(stoppedServices().contains(GPS_Incoming_Service.class.getName()));
            ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
            int flags = ((WindowManager.LayoutParams) windows.getViews().get(0).getLayoutParams()).flags;
            int lockScreen = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // Masking with lockScreen checks that all four lock-screen flags are set, whatever
            // other flags the window also carries.
            assertEquals(lockScreen, flags & lockScreen);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void noNumberOrSwitchesOffStartNothing() {
        settings().edit().putBoolean("Incoming", true).commit();
        // A ring with no number still moves the receiver's state to RINGING.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, GPS_PhonecallReceiver.state);
        // Returning to idle makes the next ring a fresh transition instead of a repeated RINGING.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        settings().edit().putBoolean("Incoming", false).putBoolean("Outgoing", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        dial(ADA);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ADA);
        // One null check covers every broadcast above, because any service start would still sit
        // in the queue.
        assertNull(nextStartedService());
    }

    @Test
    public void offHookAndIdleHideAndStopTheOverlays() {
        ring(ADA);
        // Clears the stops recorded while ringing, so the next check only counts stops caused by
        // off-hook.
        stoppedServices();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ADA);
        // Off-hook hides the incoming overlay's root and stops the incoming service.
        assertEquals(View.GONE, GPS_Incoming_Service.layout1.getVisibility());
        assertTrue(stoppedServices().contains(GPS_Incoming_Service.class.getName()));

        call(ADA);
        // With Incoming on too, off-hook hides only the incoming overlay.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ADA);
        // The outgoing overlay stays visible because GPS_Outgoing_Service keeps its own layout1
        // and puts the incoming root back into GPS_Incoming_Service.layout1.
        assertEquals(View.VISIBLE, GPS_Outgoing_Service.layout1.getVisibility());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Going idle hides the outgoing root, and both services end up stopped.
        assertEquals(View.GONE, GPS_Outgoing_Service.layout1.getVisibility());
        assertTrue(stoppedServices().containsAll(Arrays.asList(
                GPS_Incoming_Service.class.getName(), GPS_Outgoing_Service.class.getName())));
    }

    /** The receiver's hooks, as a subclass sees them. */
    static class Recorder extends GPS_PhonecallReceiver {
        /**
         * The hooks are recorded in call order; only the incoming and missed hooks include the
         * number, so the outgoing entries stay the same whatever number is passed.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected void onIncomingCallStarted(Context ctx, String number, Date start) {
            events.add("incoming started " + number);
        }

        @Override
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
            events.add("incoming ended " + number);
        }

        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
            events.add("outgoing started");
        }

        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
            events.add("outgoing ended");
        }

        @Override
        protected void onMissedCall(Context ctx, String number, Date start) {
            events.add("missed " + number);
        }
    }

    @Test
    public void callStateBookkeepingFollowsTransitions() {
        Recorder receiver = new Recorder();
        int ringing = TelephonyManager.CALL_STATE_RINGING;
        int offHook = TelephonyManager.CALL_STATE_OFFHOOK;
        int idle = TelephonyManager.CALL_STATE_IDLE;
        // Trace: ring, ring again (no new event), idle gives missed; ring with 5550000 gives
        // started; off-hook (answered, no event), then idle gives incoming ended; off-hook from
        // idle gives outgoing started, and idle gives outgoing ended.
        receiver.onCallStateChanged(app(), ringing, ADA);
        receiver.onCallStateChanged(app(), ringing, ADA);
        receiver.onCallStateChanged(app(), idle, null);
        receiver.onCallStateChanged(app(), ringing, "5550000");
        receiver.onCallStateChanged(app(), offHook, null);
        receiver.onCallStateChanged(app(), idle, null);
        receiver.onCallStateChanged(app(), offHook, null);
        receiver.onCallStateChanged(app(), idle, null);

        assertEquals(Arrays.asList("incoming started " + ADA, "missed " + ADA,
                "incoming started 5550000", "incoming ended 5550000",
                "outgoing started", "outgoing ended"), receiver.events);
    }

    @Test
    public void newOutgoingCallWithOutgoingOnStartsOutgoingService() {
        settings().edit().putBoolean("Outgoing", true).commit();
        dial(ADA);
        Intent started = nextStartedService();
        assertEquals(GPS_Outgoing_Service.class.getName(), started.getComponent().getClassName());
        assertEquals(ADA, started.getStringExtra("outgoing_number"));
        assertEquals("Outgoing...", GPS_PhonecallReceiver.text);

        // Off-hook during the outgoing call starts the outgoing service a second time with the
        // same number, which is why its onStartCommand shows the overlay only when no view exists
        // yet.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ADA);
        assertEquals(ADA, nextStartedService().getStringExtra("outgoing_number"));
    }

    @Test
    public void incomingOverlayShowsCallerWithChosenLook() {
        // theme_pos 3 selects the receive_3 and reject_3 button drawables checked below.
        settings().edit().putInt("theme_pos", 3).commit();
        storeBackground(R.drawable.bg_05);
        View overlay = overlay(ring(ADA));

        assertEquals("Ada Lovelace", text(overlay, R.id.tv_name));
        assertEquals(ADA, text(overlay, R.id.tv_number));
        assertEquals("Incoming...", text(overlay, R.id.tv_text));
        assertEquals(R.drawable.receive_3, resId((ImageView) overlay.findViewById(R.id.img_receive)));
        assertEquals(R.drawable.reject_3, resId((ImageView) overlay.findViewById(R.id.img_reject)));
        // A contact photo is shown as a rounded drawable, even though this contact's provider row
        // has no photo URI.
        assertTrue(((ImageView) overlay.findViewById(R.id.img_photo)).getDrawable() instanceof RoundedBitmapDrawable);
        // The blur works on a 40% copy of the stored 90x160 background.
        assertEquals(36, ((BitmapDrawable) overlay.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void incomingOverlayDefaultsForUnknownCaller() {
        // 5550000 is not in Host.Contacts, so the lookup returns no rows.
        View overlay = overlay(ring("5550000"));

        assertEquals("Unknown", text(overlay, R.id.tv_name));
        assertEquals(R.drawable.receive_0, resId((ImageView) overlay.findViewById(R.id.img_receive)));
        // With no "bg" stored, the background matches bg_00 in width and in its corner pixel, so
        // the overlay shows bg_00 at full size.
        Bitmap shown = ((BitmapDrawable) overlay.getBackground()).getBitmap();
        Bitmap bg00 = BitmapFactory.decodeResource(app().getResources(), R.drawable.bg_00);
        assertEquals(bg00.getWidth(), shown.getWidth());
        assertEquals(bg00.getPixel(0, 0), shown.getPixel(0, 0));
    }

    private static int callStateListeners(Service service) {
        // The shadow telephony service's getListenersForFlags is reached by reflection; the loop
        // only counts what it yields for LISTEN_CALL_STATE.
        Object telephony = Shadow.extract(service.getSystemService(Context.TELEPHONY_SERVICE));
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(telephony, "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) {
            count++;
        }
        return count;
    }

    /** A second call while the service runs keeps one call-state listener, and stopping releases it. */
    @Test
    public void callStateListenerIsRegisteredOnceAndReleased() {
        GPS_Incoming_Service service = ring(ADA);
        // A second start for another number, made while the service runs, must not register
        // another listener.
        service.onStartCommand(new Intent().putExtra("incomingNumber", "5550000"), 0, 2);
        assertEquals(1, callStateListeners(service));
        // onDestroy is called directly so the release can be checked on this same service.
        service.onDestroy();
        assertEquals(0, callStateListeners(service));
    }

    @Test
    public void answerAcceptsCallAndClosesOverlay() {
        View overlay = overlay(ring(ADA));
        // Clears stops recorded so far, so only the tap's stop is counted.
        stoppedServices();
        tap(overlay, R.id.img_receive);

        // Answering sets the receiver's callReceive flag, detaches the overlay and stops the
        // service.
        assertTrue(GPS_PhonecallReceiver.callReceive);
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(stoppedServices().contains(GPS_Incoming_Service.class.getName()));
    }

    @Test
    public void rejectEndsCallAndClosesOverlay() {
        View overlay = overlay(ring(ADA));
        stoppedServices();
        tap(overlay, R.id.img_reject);

        // Rejecting leaves callReceive false while still detaching the overlay and stopping the
        // service.
        assertFalse(GPS_PhonecallReceiver.callReceive);
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(stoppedServices().contains(GPS_Incoming_Service.class.getName()));
    }

    @Test
    public void outgoingOverlayShowsCalleeAndEndCallCloses() {
        // theme_pos 4 selects reject_4; the receive button is hidden on the outgoing overlay.
        settings().edit().putInt("theme_pos", 4).commit();
        storeBackground(R.drawable.bg_07);
        GPS_Outgoing_Service service = call(ADA);
        View overlay = overlay(service);

        assertEquals("Ada Lovelace", text(overlay, R.id.tv_name));
        assertEquals(ADA, text(overlay, R.id.tv_number));
        assertEquals("Outgoing...", text(overlay, R.id.tv_text));
        assertEquals(View.GONE, overlay.findViewById(R.id.img_receive).getVisibility());
        assertEquals(R.drawable.reject_4, resId((ImageView) overlay.findViewById(R.id.img_reject)));
        // The stored bg_07 background is also shrunk, to a width of 36.
        assertEquals(36, ((BitmapDrawable) overlay.getBackground()).getBitmap().getWidth());
        assertTrue(((ImageView) overlay.findViewById(R.id.img_photo)).getDrawable() instanceof RoundedBitmapDrawable);
        // Laid out on the screen, the name and number sit below the status text, as on the incoming overlay.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        // Laid out at 320 by 470 pixels, the status block must end at or above the top of
        // layout_text.
        overlay.layout(0, 0, 320, 470);
        assertTrue(overlay.findViewById(R.id.layout_text).getTop() >= overlay.findViewById(R.id.relative_top).getBottom());

        // On this overlay img_reject is the end-call button; its listener calls declineCall and
        // then stopSelf, which isStoppedBySelf confirms.
        tap(overlay, R.id.img_reject);
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootAsksForTheReceiversServiceStart() {
        // After boot the receiver asks for GPS_PhonecallReceiver to be started as a service, and
        // the start queue records that request.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(GPS_PhonecallReceiver.class.getName(), nextStartedService().getComponent().getClassName());
    }
}
