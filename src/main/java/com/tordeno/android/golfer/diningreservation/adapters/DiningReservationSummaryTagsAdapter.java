/*
 * Shows a list of tag strings as chips with white text on the menu section color. The list is held
 * by reference, and refresh swaps it and redraws every row.
 */
package com.tordeno.android.golfer.diningreservation.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

public class DiningReservationSummaryTagsAdapter extends RecyclerView.Adapter<DiningReservationSummaryTagsAdapter.ViewHolder> {

    private ArrayList<String> mTags;
    private Context mContext;

    public DiningReservationSummaryTagsAdapter(Context context, ArrayList<String> tags) {
        mContext = context;
        mTags = tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dining_reservation_summary_tag_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String tag = mTags.get(position);

        holder.name.setText(tag);
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.horizontal_option_name);
            name.setTextColor(Color.WHITE);
            name.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 14);

            // The cast requires the label's background to be a GradientDrawable; mutate keeps the
            // tint on this view alone.
            GradientDrawable drawable = (GradientDrawable) name.getBackground();
            drawable.mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
        }
    }

    /**
     * Replaces the list reference rather than copying it, and notifyDataSetChanged rebinds all
     * rows because no finer change is known.
     */
    public void refresh(ArrayList<String> tags) {
        mTags = tags;
        notifyDataSetChanged();
    }
}
