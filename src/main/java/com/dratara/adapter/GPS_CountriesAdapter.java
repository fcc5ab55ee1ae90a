/*
 * Binds one mixed list of contacts and alphabetic section headers into a RecyclerView, where each
 * element's header flag picks the header layout or the contact row layout. A contact row shows a
 * circular photo, a coloured letter icon or a default picture, and tapping it places a phone call
 * to its number. getSectionTitle gives the fast-scroll bubble each contact's initial or "#". Row
 * and view sizes are scaled from a 1080x1920 design using screen metrics held in static fields.
 */
package com.dratara.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.milelin.photocallerscreen.R;
import com.dratara.modal.GPS_ContactVO;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class GPS_CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    /**
     * Simple android.support.v7.widget.RecyclerView.ViewHolder with a TextView for the header title.
     */
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTitleTextview;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.headerTitleTextview);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) (headerTitleTextview.getLayoutParams());
            // Header width and height scale from 1080x1920, so a 720x1280 screen gives
            // 720*899/1080 = 599 by 1280*61/1920 = 40 pixels.
            param.width = (screenwidth * 899) / 1080;
            param.height = (screenheight * 61) / 1920;
            headerTitleTextview.setLayoutParams(param);
        }
    }

    /**
     * ViewHolder for a contact row with name, number and photo or letter icon.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name,tv_number;
        ImageView img_photo;
        LinearLayout layout;

        MaterialLetterIcon mateial_letter;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);

            mateial_letter = itemView.findViewById(R.id.mateial_letter);
            layout = itemView.findViewById(R.id.main);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            img_photo = itemView.findViewById(R.id.img_photo);

            // This overwrites the static metrics shared by every adapter instance with the same
            // screen values the constructor already read.
            metrics = context.getResources().getDisplayMetrics();
            screenheight = metrics.heightPixels;
            screenwidth = metrics.widthPixels;

            LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) layout.getLayoutParams();
            lparam.width = (screenwidth * 899) / 1080;
            lparam.height = (screenheight * 200) / 1920;
            lparam.gravity = Gravity.CENTER;
            layout.setLayoutParams(lparam);


            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) (img_photo.getLayoutParams());
            param.width = (screenwidth * 105) / 1080;
            param.height = (screenheight * 106) / 1920;
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_photo.setLayoutParams(param);
            // Both views get the same params object, so the photo and the letter icon share one
            // size, and any later change to that object affects both.
            mateial_letter.setLayoutParams(param);
        }
    }


    /**
     * getItemViewType returns these, and onCreateViewHolder and onBindViewHolder check them to
     * pick the holder class.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;

    Context context;
    List<GPS_ContactVO> mCountriesModelList;
    SharedPreferences pref;
    SharedPreferences.Editor et;
    WeakReference<Context> mContextWeakReference;
    /**
     * These are static, so they are shared across instances and rewritten by each constructor and
     * each ItemViewHolder.
     */
    static DisplayMetrics metrics;
    static int screenwidth, screenheight;
    private static final Random RANDOM = new Random();
    int[] mMaterialColors;
    /**
     * Holds the initial of the row being bound and is overwritten on each contact bind.
     */
    Character initial;
    int font_color, font;
    String[] font_list;
    Bitmap defaultPhoto;

    public GPS_CountriesAdapter(Context mContext, List<GPS_ContactVO> mCountriesModelList) {
        this.context = mContext;
        this.mCountriesModelList = mCountriesModelList;
        mContextWeakReference = new WeakReference<>(context);

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Each letter icon takes a random fill colour from this palette.
        mMaterialColors = context.getResources().getIntArray(R.array.colors);

        // Decoded once and reused by every contact row that has no photo and a non-letter initial.
        defaultPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_VIEW) {

            return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gps_item_header_title, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gps_card_contactname, parent, false), context);
    }

    @Override
    public int getItemViewType(int position) {

        // Headers and contacts sit in the same list, so each adapter position maps directly to one
        // row.
        if (mCountriesModelList.get(position).getIs_Header()) {
            return SECTION_VIEW;
        } else {
            return CONTENT_VIEW;
        }

    }

    @Override
    public String getSectionTitle(int position) {
        // A contact row yields its first character if that is a letter and "#" otherwise, so
        // "Anna" gives "A" and "9 Lives" gives "#". Header rows yield null. An empty contact name
        // throws at charAt(0).
        if (!mCountriesModelList.get(position).getIs_Header()) {
            Character name = mCountriesModelList.get(position).getContactName().charAt(0);

            if (Character.isLetter(name)) {
                return name.toString();
            } else {
                return "#";
            }
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Without a context no row can be bound, since both the resources and the call intent need
        // it.
        if (context == null) return;

        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder vh = ((SectionHeaderViewHolder) holder);
            GPS_ContactVO o = mCountriesModelList.get(position);
            // Header text comes from the element's own initial, not from getSectionTitle.
            vh.headerTitleTextview.setText(o.getinitial());
        } else {
            final ItemViewHolder itemVH = (ItemViewHolder) holder;

            // The initial is taken before the photo check because, when there is no photo, it
            // decides between the letter icon and the default photo.
            initial = mCountriesModelList.get(position).getContactName().charAt(0);

            itemVH.tv_name.setText(mCountriesModelList.get(position).getContactName());
            itemVH.tv_number.setText(mCountriesModelList.get(position).getContactNumber());

            Bitmap bitmap = mCountriesModelList.get(position).getContactImage();
            if (bitmap != null) {
                itemVH.img_photo.setVisibility(View.VISIBLE);
                itemVH.mateial_letter.setVisibility(View.GONE);

                RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                // The corner radius is half the larger side, so a 200x120 bitmap gives 100, and
                // setCircular then draws the image as a circle.
                roundedBitmap.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
                roundedBitmap.setCircular(true);
                itemVH.img_photo.setImageDrawable(roundedBitmap);
            } else {

                // With no photo and a non-letter initial, the row shows the default photo.
                if (Character.isLetter(initial)) {
                    itemVH.mateial_letter.setVisibility(View.VISIBLE);
                    itemVH.img_photo.setVisibility(View.GONE);

                    itemVH.mateial_letter.setInitials(true);
                    itemVH.mateial_letter.setInitialsNumber(2);
                    itemVH.mateial_letter.setLetterSize(20);

                    // The colour is drawn at random on each bind, so the same contact can change
                    // colour when its row is rebound.
                    itemVH.mateial_letter.setShapeColor(mMaterialColors[RANDOM.nextInt(mMaterialColors.length)]);
                    itemVH.mateial_letter.setLetter(initial.toString());
                } else {
                    itemVH.img_photo.setVisibility(View.VISIBLE);
                    itemVH.mateial_letter.setVisibility(View.GONE);
                    itemVH.img_photo.setImageBitmap(defaultPhoto);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials directly and needs the CALL_PHONE permission, while
                    // FLAG_ACTIVITY_NEW_TASK lets the adapter's context start it even when that
                    // context is not an activity.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + mCountriesModelList.get(position).getContactNumber()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                }
            });

        }


    }

    @Override
    public int getItemCount() {
        // Headers and contacts are counted alike.
        return mCountriesModelList.size();
    }



}
