/*
 * Lists background thumbnails and marks the chosen one with an overlay image. Each bind reads the
 * stored choice from the "Caller_Screen" preferences under "bg_pos", which defaults to 1, and
 * shows the overlay only on that row. A tap marks the row, redraws all rows and passes the
 * position to the hosting GPS_Select_BG screen.
 */
package com.dratara.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milelin.photocallerscreen.GPS_Select_BG;
import com.milelin.photocallerscreen.R;

public class GPS_BG_Adapter extends RecyclerView.Adapter<GPS_BG_Adapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_bg, img_done,img_bg1;

        public MyViewHolder(View view) {
            super(view);
            img_bg = view.findViewById(R.id.img_bg);
            img_bg1 = view.findViewById(R.id.img_bg1);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (img_bg.getLayoutParams());
            // Sizes scale from a 1080x1920 design, so a 720x1280 screen gives 720*510/1080 = 340
            // by 1280*726/1920 = 484 pixels.
            params.width = (screenwidth * 510) / 1080;
            params.height = (screenheight * 726) / 1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_bg.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) (img_bg1.getLayoutParams());
            params1.width = (screenwidth * 510) / 1080;
            params1.height = (screenheight * 726) / 1920;
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_bg1.setLayoutParams(params1);
        }

    }

    Bitmap bg_bmp;
    SharedPreferences pref;
    SharedPreferences.Editor et;
    Context context;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    int bg_pos = 1;

    int[] ic_bg, bg_arr;

    public GPS_BG_Adapter(Context context, int[] ic_bg, int[] bg_arr) {
        this.context = context;
        this.bg_arr = bg_arr;
        this.ic_bg = ic_bg;

        // Screen size is read once here, and every MyViewHolder created later uses these values
        // for its sizing.
        metrics = this.context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        pref = this.context.getSharedPreferences("Caller_Screen", Context.MODE_PRIVATE);
        et = pref.edit();

    }

    @Override
    public int getItemCount() {
        // The row count comes from bg_arr, but binding indexes ic_bg by the same position, so
        // ic_bg must be at least as long as bg_arr.
        return bg_arr.length;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // This is re-read on every bind, so the row that shows the overlay follows the stored
        // preference.
        bg_pos = pref.getInt("bg_pos", 1);

        if (bg_pos == position) {
            holder.img_bg1.setVisibility(View.VISIBLE);
        } else {
            holder.img_bg1.setVisibility(View.GONE);
        }

        if (bg_pos == 0 && position == 0) {
            holder.img_bg1.setVisibility(View.VISIBLE);
        }

        holder.img_bg.setImageResource(ic_bg[position]);


        holder.img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_pos = position;
                holder.img_bg1.setVisibility(View.VISIBLE);
                // notifyDataSetChanged rebinds every row so the overlays on the other rows are
                // recomputed. The context is then cast to GPS_Select_BG, so the adapter must be
                // created with that activity or the tap throws ClassCastException.
                notifyDataSetChanged();

                ((GPS_Select_BG)context).setBG(position);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gps_card_bg, parent, false);
        return new MyViewHolder(itemView);
    }

}
