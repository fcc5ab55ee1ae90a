/*
 * Robolectric tests of the settings screen GPS_FirstActivity and the background and theme pickers
 * it opens. Each check builds a fresh activity through open, drives it with clicks or Host.tap,
 * and reads the outcome from the stored settings, from drawable ids or from the name of the
 * activity started next. Settings written by one screen are checked again on a newly opened one,
 * so what is tested is what is stored, not view state. Gallery results go in through
 * receiveResult, with the image served from a stream registered on the content resolver.
 */
package com.milelin.photocallerscreen;

import static com.milelin.photocallerscreen.Host.app;
import static com.milelin.photocallerscreen.Host.resId;
import static com.milelin.photocallerscreen.Host.settings;
import static com.milelin.photocallerscreen.Host.startedClass;
import static com.milelin.photocallerscreen.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dratara.service.GPS_Incoming_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The settings screen and the background and theme pickers it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup() takes the activity through create, start and resume to a visible window, so
     * listeners set in onCreate are live before any click.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, so asking
     * for a row that is not laid out throws on .itemView.
     */
    private static View row(Activity screen, int list, int position) {
        RecyclerView recycler = screen.findViewById(list);
        Host.idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each getBoolean default is the opposite of the expected value, so a key that was never
     * written fails the check instead of passing by default.
     */
    private static void assertToggleIsKept(int toggle, String key) {
        ImageView image = open(GPS_FirstActivity.class).findViewById(toggle);
        assertEquals(R.drawable.off, resId(image));

        image.performClick();
        assertTrue(settings().getBoolean(key, false));
        assertEquals(R.drawable.on, resId(image));

        // A second activity is opened so that the on image can come only from the stored value,
        // not from the first screen's views.
        image = open(GPS_FirstActivity.class).findViewById(toggle);
        assertEquals(R.drawable.on, resId(image));
        image.performClick();
        assertFalse(settings().getBoolean(key, true));
        assertEquals(R.drawable.off, resId(image));
    }

    @Test
    public void incomingToggleFlipsAndIsKept() {
        assertToggleIsKept(R.id.img_in, "Incoming");
    }

    @Test
    public void outgoingToggleFlipsAndIsKept() {
        assertToggleIsKept(R.id.img_out, "Outgoing");
    }

    /**
     * Every step opens a new GPS_FirstActivity, since the first tap is shown to finish the screen
     * it was made on.
     */
    @Test
    public void screensLeadToPickersAndBack() {
        GPS_FirstActivity first = open(GPS_FirstActivity.class);
        tap(first.getWindow().getDecorView(), R.id.img_bg);
        assertEquals(GPS_Select_BG.class.getName(), startedClass(first));
        assertTrue(first.isFinishing());

        first = open(GPS_FirstActivity.class);
        // The Theme button shows whole, not clipped by the Background button's band.
        View theme = first.findViewById(R.id.img_theme);
        Rect shown = new Rect();
        // getLocalVisibleRect is false when no part of the view shows; equal heights mean that no
        // row of it is clipped.
        assertTrue(theme.getLocalVisibleRect(shown));
        assertEquals(theme.getHeight(), shown.height());
        tap(first.getWindow().getDecorView(), R.id.img_theme);
        assertEquals(GPS_Select_Theme.class.getName(), startedClass(first));

        first = open(GPS_FirstActivity.class);
        tap(first.getWindow().getDecorView(), R.id.img_back);
        assertEquals(GPS_MainActivity.class.getName(), startedClass(first));
        first = open(GPS_FirstActivity.class);
        // The system back key must lead to the same screen as the on-screen back button.
        first.onBackPressed();
        assertEquals(GPS_MainActivity.class.getName(), startedClass(first));

        for (Class<? extends Activity> picker : java.util.Arrays.asList(GPS_Select_BG.class, GPS_Select_Theme.class)) {
            Activity screen = open(picker);
            tap(screen.getWindow().getDecorView(), R.id.img_back);
            assertEquals(GPS_FirstActivity.class.getName(), startedClass(screen));
            screen = open(picker);
            screen.onBackPressed();
            assertEquals(GPS_FirstActivity.class.getName(), startedClass(screen));
        }
    }

    @Test
    public void builtInTileIsStoredAndMarked() {
        GPS_Select_BG picker = open(GPS_Select_BG.class);
        // With nothing stored yet, row 1 carries the img_bg1 mark.
        assertEquals(View.VISIBLE, row(picker, R.id.rcv_bg, 1).findViewById(R.id.img_bg1).getVisibility());

        // The test expects row 3 to hold bg_02, so the stored string must decode to that
        // drawable's width and corner pixel.
        tap(row(picker, R.id.rcv_bg, 3), R.id.img_bg);
        assertEquals(3, settings().getInt("bg_pos", -1));
        Bitmap stored = GPS_Incoming_Service.decodeBase64(settings().getString("bg", null));
        Bitmap bg02 = BitmapFactory.decodeResource(picker.getResources(), R.drawable.bg_02);
        assertEquals(bg02.getPixel(0, 0), stored.getPixel(0, 0));
        assertEquals(bg02.getWidth(), stored.getWidth());
        // The mark moves rather than being added, so only the chosen row shows it.
        assertEquals(View.VISIBLE, row(picker, R.id.rcv_bg, 3).findViewById(R.id.img_bg1).getVisibility());
        assertEquals(View.GONE, row(picker, R.id.rcv_bg, 1).findViewById(R.id.img_bg1).getVisibility());
    }

    /**
     * Row 0 is the gallery tile. The request is returned because receiveResult needs its intent to
     * route the result back to the picker.
     */
    private static IntentForResult openGallery(GPS_Select_BG picker) {
        tap(row(picker, R.id.rcv_bg, 0), R.id.img_bg);
        IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(GPS_Select_BG.GALLERY_CODE, request.requestCode);
        return request;
    }

    @Test
    public void galleryPickIsStoredUprightAndFittedToScreen() throws Exception {
        GPS_Select_BG picker = open(GPS_Select_BG.class);
        IntentForResult request = openGallery(picker);
        // The pick intent travels inside a chooser as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A plain landscape PNG stays landscape, as wide as the screen.
        Uri png = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "6");
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, encoded);
        // The supplier makes a new stream on each call, so the Uri can be read more than once and
        // still give the whole image.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(png, () -> new ByteArrayInputStream(encoded.toByteArray()));
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(png));
        Bitmap stored = GPS_Incoming_Service.decodeBase64(settings().getString("bg", null));
        assertEquals(picker.getResources().getDisplayMetrics().widthPixels, stored.getWidth());
        // A gallery pick stores position 0, the gallery tile's row.
        assertEquals(0, settings().getInt("bg_pos", -1));

        // A landscape photo taken with the phone turned: EXIF says to rotate it a quarter turn.
        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // An upright 40x20 image with a quarter-turn tag is 20x40. Fitted to a screen height H, it
        // is H high and H/2 wide, for example 800 and 400.
        byte[] jpeg = jpeg(40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg));
        shadowOf(picker).receiveResult(openGallery(picker).intent, Activity.RESULT_OK, new Intent().setData(photo));
        stored = GPS_Incoming_Service.decodeBase64(settings().getString("bg", null));
        int screenHeight = picker.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight, stored.getHeight());
        assertEquals(screenHeight / 2, stored.getWidth());
    }

    @Test
    public void cancelledOrUnreadablePickKeepsBackground() {
        // "kept" is only compared as a string and is never decoded.
        settings().edit().putString("bg", "kept").putInt("bg_pos", 5).commit();
        GPS_Select_BG picker = open(GPS_Select_BG.class);

        // A cancel with no data, then an OK whose Uri has no registered stream; neither may
        // overwrite bg or bg_pos.
        shadowOf(picker).receiveResult(openGallery(picker).intent, Activity.RESULT_CANCELED, null);
        Uri missing = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "404");
        shadowOf(picker).receiveResult(openGallery(picker).intent, Activity.RESULT_OK, new Intent().setData(missing));

        assertEquals("kept", settings().getString("bg", null));
        assertEquals(5, settings().getInt("bg_pos", -1));
    }

    @Test
    public void themeRowIsStoredAndMarked() {
        GPS_Select_Theme picker = open(GPS_Select_Theme.class);
        assertEquals(View.VISIBLE, row(picker, R.id.rcv_theme, 0).findViewById(R.id.img1).getVisibility());

        // Here the whole item view takes the click, unlike the background rows, where a child view
        // is tapped. Host.idle() then runs before the rows are read again.
        row(picker, R.id.rcv_theme, 2).performClick();
        Host.idle();
        assertEquals(2, settings().getInt("theme_pos", -1));
        assertEquals(View.VISIBLE, row(picker, R.id.rcv_theme, 2).findViewById(R.id.img1).getVisibility());
        assertEquals(View.GONE, row(picker, R.id.rcv_theme, 0).findViewById(R.id.img1).getVisibility());
    }

    /** A width x height JPEG whose EXIF orientation tag is the given one. */
    private static byte[] jpeg(int width, int height, int orientation) throws Exception {
        // ExifInterface.saveAttributes writes into a file path, so the JPEG is put in a temp file
        // and read back as bytes.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }
}
