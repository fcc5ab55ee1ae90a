/*
 * Exercises GPS_CountriesAdapter inside a RecyclerView hosted by a bare Activity, with header and
 * contact rows built from GPS_ContactVO. The first test lays the list out, then checks each row's
 * text, its photo or letter icon, a rebind of a recycled holder, and the call intent a tap starts.
 * The second test calls getSectionTitle and getItemViewType directly, without any layout.
 */
package com.milelin.photocallerscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratara.adapter.GPS_CountriesAdapter;
import com.dratara.modal.GPS_ContactVO;
import com.github.ivbaranov.mli.MaterialLetterIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** GPS_CountriesAdapter as a screen hands it a RecyclerView and contact rows. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterTest {

    private static GPS_ContactVO header(Activity host, String initial) {
        GPS_ContactVO row = new GPS_ContactVO(host);
        // A header row carries only the flag and its initial.
        row.setIs_Header(true);
        row.setinitial(initial);
        return row;
    }

    private static GPS_ContactVO contact(Activity host, String name, String number, Bitmap photo) {
        GPS_ContactVO row = new GPS_ContactVO(host);
        row.setContactName(name);
        row.setContactNumber(number);
        // photo may be null; the adapter then shows a letter icon, or the default photo for a name
        // that starts with a digit.
        row.setContactImage(photo);
        return row;
    }

    @Test
    public void rowsShowHeadersAndContactsAndTapCalls() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Four rows: a header, a contact with a 96 by 144 photo, a contact with no photo, and a
        // contact whose name is digits.
        List<GPS_ContactVO> rows = Arrays.asList(header(host, "A"),
                contact(host, "Ada", "5551234", Bitmap.createBitmap(96, 144, Bitmap.Config.ARGB_8888)),
                contact(host, "Bob", "5552222", null), contact(host, "911", "911", null));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        GPS_CountriesAdapter adapter = new GPS_CountriesAdapter(host, rows);
        list.setAdapter(adapter);
        host.setContentView(list);
        // Idling lets the layout pass run, so findViewHolderForAdapterPosition returns bound
        // holders.
        Host.idle();

        View headerRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("A", ((TextView) headerRow.findViewById(R.id.headerTitleTextview)).getText().toString());

        View ada = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ada", ((TextView) ada.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("5551234", ((TextView) ada.findViewById(R.id.tv_number)).getText().toString());
        ImageView photo = ada.findViewById(R.id.img_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // A contact photo is shown rounded into a circle, and the letter icon is hidden.
        assertTrue(((RoundedBitmapDrawable) photo.getDrawable()).isCircular());
        assertEquals(View.GONE, ada.findViewById(R.id.mateial_letter).getVisibility());

        View bob = list.findViewHolderForAdapterPosition(2).itemView;
        MaterialLetterIcon letter = bob.findViewById(R.id.mateial_letter);
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The letter is the first character of the name, and its colour must be one of
        // R.array.colors.
        assertEquals("B", letter.getLetter());
        assertTrue(Arrays.stream(host.getResources().getIntArray(R.array.colors)).anyMatch(c -> c == letter.getShapeColor()));
        assertEquals(View.GONE, bob.findViewById(R.id.img_photo).getVisibility());

        // A recycled row rebound to a contact with no photo and no letter shows the default photo.
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(1), 3);
        // photo is the ImageView captured from the row bound at position 1, so these checks show
        // the rebind resets views left over from the earlier bind.
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap user = BitmapFactory.decodeResource(host.getResources(), R.drawable.user);
        // sameAs compares dimensions and pixels with the decoded user drawable.
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(user));
        assertEquals(View.GONE, ada.findViewById(R.id.mateial_letter).getVisibility());

        // Tapping the row starts ACTION_CALL for "tel:" plus the number; the mask checks
        // FLAG_ACTIVITY_NEW_TASK whatever other flags are set.
        bob.performClick();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5552222", call.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void sectionTitleIsFirstLetterHashOrNone() {
        // The activity is only built, not set up, since these calls need no views.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        GPS_CountriesAdapter adapter = new GPS_CountriesAdapter(host, Arrays.asList(
                header(host, "A"), contact(host, "zoe", "1", null), contact(host, "911", "911", null)));

        // A header gives null, a letter name gives its first letter with its case kept ("z"), and
        // a digit name gives "#".
        assertArrayEquals(new String[]{null, "z", "#"}, new String[]{
                adapter.getSectionTitle(0), adapter.getSectionTitle(1), adapter.getSectionTitle(2)});
        assertEquals(GPS_CountriesAdapter.SECTION_VIEW, adapter.getItemViewType(0));
        assertEquals(GPS_CountriesAdapter.CONTENT_VIEW, adapter.getItemViewType(1));
    }
}
