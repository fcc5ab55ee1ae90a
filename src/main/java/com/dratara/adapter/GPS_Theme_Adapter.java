/*
 * Shows a list of drawable theme images in a RecyclerView and lets the user pick one. The chosen
 * row index is stored as "theme_pos" in the "Caller_Screen" shared preferences. Each bind reads
 * that saved index and shows the img1 marker only on the matching row. A click saves the new index
 * and rebinds every row so the marker moves there. Image sizes are scaled from screen pixels read
 * once in the constructor.
 */
package com.dratara.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milelin.photocallerscreen.R;

public class GPS_Theme_Adapter extends RecyclerView.Adapter<GPS_Theme_Adapter.MyViewHolder> {

    /**
     * Drawable resource ids, one per row; its length is the item count.
     */
    int[] list;
    Context context;
    /**
     * Overwritten from preferences on every bind, so the saved preference, not this field, decides
     * which row shows the marker.
     */
    int pos=0;

    int screenheight, screenwidth;
    DisplayMetrics metrics;
    SharedPreferences.Editor et;
    SharedPreferences pref;

    public GPS_Theme_Adapter(Context cn, int[] list) {
        this.context = cn;
        this.list = list;
        // Screen size is read once here, and every holder created later sizes its images from
        // these values.
        metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        pref = context.getSharedPreferences("Caller_Screen",Context.MODE_PRIVATE);
        et = pref.edit();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView img,img1;
        RelativeLayout layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            img1 = itemView.findViewById(R.id.img1);
            layout = itemView.findViewById(R.id.layout);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            // Scales a 999 by 240 box laid out for a 1080 by 1920 screen; on a 720 by 1280 screen
            // this gives 666 by 160, with integer division dropping any fraction.
            params.width = (screenwidth * 999) / 1080;
            params.height = (screenheight * 240) / 1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            img.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
            params2.width = (screenwidth * 999) / 1080;
            params2.height = (screenheight * 240) / 1920;
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            img1.setLayoutParams(params2);
        }
    }

    @Override
    public GPS_Theme_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gps_card_theme, parent, false);

        return new GPS_Theme_Adapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GPS_Theme_Adapter.MyViewHolder holder, final int position) {

        // Reading the preference on every bind keeps recycled holders in step with the last saved
        // choice.
        pos = pref.getInt("theme_pos",0);

        if(pos == position){
            holder.img1.setVisibility(View.VISIBLE);
        }else{
            holder.img1.setVisibility(View.GONE);
        }

        holder.img.setImageResource(list[position]);

        // The bound position is captured in the listener, which stays correct because a click
        // rebinds every row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                holder.img1.setVisibility(View.VISIBLE);
                et.putInt("theme_pos",position);
                et.commit();
                et.apply();
                // A full rebind is needed so the previously selected row hides its marker.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.length;
    }
}
