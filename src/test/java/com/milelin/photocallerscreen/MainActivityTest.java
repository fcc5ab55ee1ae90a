/*
 * Launches GPS_MainActivity through Robolectric, created and resumed, and checks its startup and
 * each button. At startup it covers the connectivity toast and background, the consent dialog, the
 * permissions requested, and the notification-listener and overlay settings screens. For the
 * buttons it checks the intents sent by start, share, rate, more apps and privacy.
 * Host.recordConsent makes a launch skip the consent dialog, while launch alone shows it. Before a
 * tap, started is called to drain the launch's intents, so only the tap's intents are read
 * afterwards.
 */
package com.milelin.photocallerscreen;

import static com.milelin.photocallerscreen.Host.app;
import static com.milelin.photocallerscreen.Host.started;
import static com.milelin.photocallerscreen.Host.startedClass;
import static com.milelin.photocallerscreen.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.webkit.WebView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.dratara.service.GPS_Service_class;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start screen, GPS_MainActivity, as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private GPS_MainActivity launch() {
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(GPS_MainActivity.class).setup().get();
    }

    private GPS_MainActivity launchAfterConsent() {
        Host.recordConsent();
        return launch();
    }

    /** The README's start command: the launcher created and resumed with its real layout. */
    @Test
    public void launchShowsLayoutWithOnlineBackground() {
        GPS_MainActivity main = launchAfterConsent();

        assertEquals(Lifecycle.State.RESUMED, main.getLifecycle().getCurrentState());
        assertTrue(main.findViewById(R.id.img_start).isShown());
        // With a connection, the background is the exitbg resource and no toast is shown.
        assertEquals(R.drawable.exitbg, shadowOf(main.findViewById(R.id.rrr).getBackground()).getCreatedFromResId());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchWithoutConnectionToasts() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both kinds reported, neither connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // Reporting mobile as disconnected is enough for the activity to treat the device as
        // offline.
        GPS_MainActivity main = launchAfterConsent();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // Offline, the background is not a BitmapDrawable.
        assertFalse(main.findViewById(R.id.rrr).getBackground() instanceof BitmapDrawable);

        // A device that reports no mobile network at all.
        ShadowToast.reset();
        // A null network info for the mobile type must also lead to the toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        launch();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentDialogRecordsAnswerOnceAndGoesOn() {
        GPS_MainActivity main = launch();
        // The shown dialog is the ConsentSDK builder's static dialog, and no permission has been
        // requested while it is open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(ConsentSDK.Builder.dialog, dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getLastRequestedPermission());

        // The positive answer stores isDone, closes the dialog, and only then requests
        // permissions, with request code 123.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(app().getSharedPreferences("consentpreff", 0).getBoolean("isDone", false));
        assertFalse(dialog.isShowing());
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);

        launch();
        // The second launch, after consent was stored, adds no dialog, so the total shown stays at
        // one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startWhileConsentIsPendingOpensSettings() {
        GPS_MainActivity main = launch();
        assertTrue(ConsentSDK.Builder.dialog.isShowing());
        started(main);
        tap(content(main), R.id.img_start);
        // While consent is pending, start still opens GPS_FirstActivity.
        assertEquals(GPS_FirstActivity.class.getName(), started(main).get(0).getComponent().getClassName());
    }

    @Test
    public void requestsOnlyTheCallPermissionsNotGranted() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        GPS_MainActivity main = launchAfterConsent();

        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The expected list is the activity's permisions array minus the two granted ones, in
        // order; list equality makes order and duplicates count.
        List<String> missing = new ArrayList<>(Arrays.asList(main.permisions));
        missing.removeAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE));
        assertEquals(GPS_MainActivity.MY_PERMISSIONS_REQUEST_CODE, request.requestCode);
        assertEquals(missing, Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void requestsNoPermissionWhenAllAreGranted() {
        // The activity is constructed only to read its permisions array; it is never launched.
        shadowOf(app()).grantPermissions(new GPS_MainActivity().permisions);
        assertNull(shadowOf(launchAfterConsent()).getLastRequestedPermission());
    }

    @Test
    public void opensListenerSettingsUntilTheListenerIsEnabled() {
        String listenerSettings = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        // Without the listener enabled, launch opens the notification-listener settings.
        assertTrue(actions(started(launchAfterConsent())).contains(listenerSettings));

        List<ResolveInfo> listeners = app().getPackageManager()
                .queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE), 0);
        // The first service that answers the listener interface must be GPS_Service_class, guarded
        // by the bind permission.
        assertEquals(GPS_Service_class.class.getName(), listeners.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listeners.get(0).serviceInfo.permission);

        // Listing the component, flattened, in enabled_notification_listeners counts as the user
        // enabling it.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), GPS_Service_class.class).flattenToString());
        assertFalse(actions(started(launch())).contains(listenerSettings));
    }

    @Test
    public void overlaySettingsReturnToastsWhetherGranted() {
        GPS_MainActivity main = launchAfterConsent();
        IntentForResult request = overlayRequest(main);
        assertEquals("package:" + app().getPackageName(), request.intent.getDataString());
        assertEquals(GPS_MainActivity.REQUEST_CODE, request.requestCode);
        // A cancelled result while overlays are not allowed shows the refusal toast.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sorry. Can't draw overlays without permission...", ShadowToast.getTextOfLatestToast());

        main = launch();
        request = overlayRequest(main);
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is again RESULT_CANCELED; the toast now reports the grant, so the
        // activity decides from canDrawOverlays, not from the result code.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("overlay permission granted ...", ShadowToast.getTextOfLatestToast());

        // With overlays allowed, a launch makes no overlay settings request.
        assertNull(overlayRequest(launch()));
    }

    @Test
    public void startRequestsAgainAndOpensSettings() {
        GPS_MainActivity main = launchAfterConsent();
        PermissionsRequest atLaunch = shadowOf(main).getLastRequestedPermission();
        started(main);

        tap(content(main), R.id.img_start);
        // The start tap requests permissions again, opens GPS_FirstActivity and finishes the main
        // screen.
        assertNotSame(atLaunch, shadowOf(main).getLastRequestedPermission());
        assertEquals(GPS_FirstActivity.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());
    }

    /** What a tap on the launched start screen's button opens. */
    private Intent tapOpens(GPS_MainActivity main, int button) {
        started(main);
        tap(content(main), button);
        return started(main).get(0);
    }

    @Test
    public void shareOpensChooserWithAppLink() {
        Intent chooser = tapOpens(launchAfterConsent(), R.id.img_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is tab-separated and ends with the store link built from the package id.
        assertEquals("Download\tCaller Screen\thttps://play.google.com/store/apps/details?id=com.milelin.photocallerscreen",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensStoreOrToastsWithoutOne() {
        GPS_MainActivity main = launchAfterConsent();
        Intent market = tapOpens(main, R.id.img_rate_app);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.milelin.photocallerscreen", market.getDataString());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // sends the rate tap to its fallback toast.
        shadowOf(app()).checkActivities(true);
        tap(content(main), R.id.img_rate_app);
        assertEquals(main.getString(R.string.google_play_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensTheLink() {
        Intent more = tapOpens(launchAfterConsent(), R.id.img_more_app);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(app().getString(R.string.more), more.getDataString());
    }

    @Test
    public void privacyShowsBundledPolicyAndBackReturns() throws Exception {
        GPS_MainActivity main = launchAfterConsent();
        started(main);
        tap(content(main), R.id.img_privacy);
        assertEquals(GPS_WebActivity.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());

        // The web activity is built on its own, because a started intent does not launch an
        // activity here.
        GPS_WebActivity web = Robolectric.buildActivity(GPS_WebActivity.class).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("file:///android_asset/policy/policy.txt", url);
        try (InputStream policy = web.getAssets().open("policy/policy.txt")) {
            // The bundled policy asset must exist and mention contacts.
            assertTrue(new String(policy.readAllBytes(), StandardCharsets.UTF_8).contains("contacts"));
        }

        web.onBackPressed();
        // Back from the policy screen starts GPS_MainActivity.
        assertEquals(GPS_MainActivity.class.getName(), startedClass(web));
    }

    private static View content(Activity activity) {
        // The content root holds every button, so tap can find them by id.
        return activity.findViewById(android.R.id.content);
    }

    private static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : intents) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static IntentForResult overlayRequest(Activity activity) {
        // Drains for-result starts until it reaches the overlay permission request; returns null
        // when there is none.
        for (IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(r.intent.getAction())) {
                return r;
            }
        }
        return null;
    }
}
