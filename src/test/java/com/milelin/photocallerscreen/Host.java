/*
 * Holds what the tests treat as the device: a contacts provider with one entry, the application
 * and its "Caller_Screen" preferences, and the consent answer from an earlier launch. It also has
 * helpers that idle the main looper, tap a view, read the activities an activity started, and find
 * the resource a drawable came from. Tests use tap and the started-intent readers after
 * registering contacts or recording consent.
 */
package com.milelin.photocallerscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device's side of the tests: its contacts, settings given earlier, and what it was asked. */
final class Host {

    /**
     * The only number that Contacts resolves; every other number gives an empty cursor.
     */
    static final String ADA = "5551234";

    /** The device's contacts: one person, Ada Lovelace, at ADA. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has the three PhoneLookup columns, so a miss yields zero rows, not
            // missing columns. The number looked up is the uri's last path segment.
            MatrixCursor cursor = new MatrixCursor(new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID, PhoneLookup.PHOTO_URI});
            if (ADA.equals(uri.getLastPathSegment())) {
                // Name, id "7", and no photo URI.
                cursor.addRow(new Object[]{"Ada Lovelace", "7", null});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE, and the file is the one the services open as "Caller_Screen".
        return app().getSharedPreferences("Caller_Screen", 0);
    }

    static void addContacts() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /** The ad-consent answer of an earlier launch. */
    static void recordConsent() {
        // With "isDone" set, a launch skips the consent dialog, as MainActivityTest's
        // launchAfterConsent relies on.
        app().getSharedPreferences("consentpreff", 0).edit().putBoolean("isDone", true).commit();
    }

    static void idle() {
        // Runs every task queued on the main looper, including delivered broadcasts and posted
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // Drains the queue, so calling this and ignoring the result discards starts that came
        // earlier.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    static String startedClass(Activity activity) {
        List<Intent> intents = started(activity);
        // Takes the last start; with none, get(-1) throws IndexOutOfBoundsException.
        return intents.get(intents.size() - 1).getComponent().getClassName();
    }

    static int resId(android.widget.ImageView view) {
        // Reads from the shadow drawable the resource id it was inflated from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
