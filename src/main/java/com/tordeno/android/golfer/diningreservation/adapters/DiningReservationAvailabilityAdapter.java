/*
 * Renders available reservation times as grid cells, each showing a short-format time and, when
 * present, a venue name. A tap reports only the cell's adapter position to the listener, which
 * must resolve it against the same list it passed in, because the adapter keeps that list by
 * reference. Colors and fonts are applied once in the ViewHolder constructor, so binding only
 * changes text and visibility.
 */
package com.tordeno.android.golfer.diningreservation.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.text.DateFormat;
import java.util.ArrayList;

public class DiningReservationAvailabilityAdapter extends RecyclerView.Adapter<DiningReservationAvailabilityAdapter.ViewHolder> {

    public interface DiningReservationAvailabilityAdapterClickListener {
        void onAvailableTimeClicked(int index);
    }

    private ArrayList<DiningReservationVenueAvailability> mTimes;
    private Context mContext;
    private DiningReservationAvailabilityAdapterClickListener mListener;

    public DiningReservationAvailabilityAdapter(Context context,
                                                ArrayList<DiningReservationVenueAvailability> times,
                                                DiningReservationAvailabilityAdapterClickListener listener) {
        mContext = context;
        mTimes = times;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dining_reservation_availability_item, parent, false);
        // The cast assumes the RecyclerView uses a GridLayoutManager, whose layout params are what
        // the inflated view receives.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
        // Cell height is 35% of half the parent width; for a parent measured at 1080 px that gives
        // 540 * 0.35 = 189 px. The halving is integer division, so 1081 px also gives 540.
        layoutParams.height = (int) ((parent.getMeasuredWidth() / 2) * 0.35);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DiningReservationVenueAvailability item = mTimes.get(position);

        // Short time style in the device locale, such as "7:30 PM".
        holder.timeTextView.setText(DateFormat
                .getTimeInstance(DateFormat.SHORT)
                .format(item.getDateTime()));
        // Both branches set visibility, so a recycled cell does not keep a previous row's venue
        // name.
        if (Common.isStringValid(item.venueName)) {
            holder.nameTextView.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(item.venueName);
        } else {
            holder.nameTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mTimes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout containerLayout;
        CustomTextView timeTextView;
        CustomTextView nameTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            containerLayout = itemView.findViewById(R.id.dra_item_container);
            GradientDrawable drawable = (GradientDrawable) containerLayout.getBackground();
            // mutate keeps the tint on this cell's background instead of on drawable state shared
            // with other cells.
            drawable.mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);

            timeTextView = itemView.findViewById(R.id.dra_item_time_text_view);
            timeTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            timeTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18);

            nameTextView = itemView.findViewById(R.id.dra_item_name_text_view);
            nameTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            nameTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 15);
            nameTextView.enableAutoSize();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are ignored.
            if (mListener != null) {
                mListener.onAvailableTimeClicked(getAdapterPosition());
            }
        }
    }
}
