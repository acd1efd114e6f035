/*
 * Renders each pending reservation as a row with a month and day badge, venue, time, party size,
 * and notes and cancel buttons. Both buttons look up the row's reservation when clicked and pass
 * it to the listener, which is the list screen. The list is held by reference and replaced through
 * refresh, so clicks always resolve against the current list. Fonts and the notes button tint are
 * set once per holder, and binding only fills in the values.
 */
package com.tordeno.android.golfer.diningreservation.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.models.PendingDiningReservation;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.SwipeViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PendingDiningReservationsAdapter extends RecyclerView.Adapter<PendingDiningReservationsAdapter.ViewHolder> {

    public interface PendingDiningReservationsAdapterListener {
        void onCancelClicked(PendingDiningReservation reservation);
        void onNotesClicked(PendingDiningReservation reservation);
    }

    private ArrayList<PendingDiningReservation> mReservations;
    private PendingDiningReservationsAdapterListener mListener;
    private Context mContext;

    public PendingDiningReservationsAdapter(Context context,
                                            ArrayList<PendingDiningReservation> reservations,
                                            PendingDiningReservationsAdapterListener listener) {
        mContext = context;
        mReservations = reservations;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.pending_dining_reservation_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PendingDiningReservation item = mReservations.get(position);

        // Uses the default time zone and locale, so a reservation on 7 March shows "Mar" and "7".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getDateTime());
        holder.monthTextView.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
        holder.dayTextView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        holder.venueTextView.setText(item.venue);
        holder.timeTextView.setText(item.time);
        // A party size of 4 is shown as "Party size: 4".
        holder.partySizeTextView.setText(String.format("Party size: %d", item.partySize));

        // Setting visibility in both branches stops recycled rows from showing a notes button for
        // a reservation without a note.
        if (Common.isStringValid(item.note)) {
            holder.notesButton.setVisibility(View.VISIBLE);
        } else {
            holder.notesButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mReservations.size();
    }

    public class ViewHolder extends SwipeViewHolder {

        LinearLayout dateGraphicLinearLayout;
        CustomTextView monthTextView;
        CustomTextView dayTextView;
        CustomTextView venueTextView;
        CustomTextView timeTextView;
        CustomTextView partySizeTextView;
        ImageButton notesButton;
        ImageButton cancelButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            dateGraphicLinearLayout = itemView.findViewById(R.id.pending_reservation_item_date_graphic);

            monthTextView = itemView.findViewById(R.id.pending_reservation_item_month_label);
            monthTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            dayTextView = itemView.findViewById(R.id.pending_reservation_item_day_label);
            dayTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 22);

            venueTextView = itemView.findViewById(R.id.pending_reservation_item_venue_label);
            venueTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 20);
            venueTextView.enableAutoSize();

            timeTextView = itemView.findViewById(R.id.pending_reservation_item_time_label);
            timeTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            partySizeTextView = itemView.findViewById(R.id.pending_reservation_item_party_size_label);
            partySizeTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            notesButton = itemView.findViewById(R.id.pending_reservation_item_notes_button);
            // mutate keeps the tint on this button's background instead of on drawable state
            // shared between rows.
            notesButton.getBackground().mutate()
                    .setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
            notesButton.setOnClickListener(v -> {
                if (mListener != null) {
                    // The position is read at click time, so after a refresh the tap resolves
                    // against the new list.
                    mListener.onNotesClicked(mReservations.get(getAdapterPosition()));
                }
            });

            cancelButton = itemView.findViewById(R.id.pending_reservation_item_cancel_button);
            cancelButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCancelClicked(mReservations.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Swaps in the new list reference and rebinds every row, which the list screen relies on after
     * each reload.
     */
    public void refresh(ArrayList<PendingDiningReservation> reservations) {
        mReservations = reservations;
        notifyDataSetChanged();
    }
}
