/*
 * Shows pending mobile-key invites in a RecyclerView list, one row per invite, with a share button
 * and a cancel button on each row. The adapter holds the invite list. Each ViewHolder sets up its
 * fonts and click handlers once, when it is created. onBindViewHolder then fills in the row's
 * name, the month and day of the start date, and the number of invited days. Taps on the buttons
 * go to the listener with the invite at the tapped row. refresh swaps in a new list and redraws
 * every row.
 */
package com.tordeno.android.golfer.sharemobilekey.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.sharemobilekey.data.PendingMobileInvite;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

public class PendingMobileKeysAdapter extends RecyclerView.Adapter<PendingMobileKeysAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Not final because refresh replaces the whole list. The click handlers read this field when a
     * tap happens, so they always index into the list that is current at that moment.
     */
    private ArrayList<PendingMobileInvite> mInvites;

    /**
     * May be null, in which case taps on share and cancel do nothing.
     */
    private final PendingMobileKeysAdapterListener mListener;

    /**
     * An inner (non-static) class, so its click handlers can reach the adapter's listener and
     * invite list directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView dateMonthTextView, dateDayTextView, nameTextView, daysInvitedTextView;
        ImageButton shareButton, cancelButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            dateMonthTextView = itemView.findViewById(R.id.pending_date_month);
            // Fonts are set here rather than in onBindViewHolder because a recycled holder keeps
            // its styling and only needs its text rebound.
            dateMonthTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            dateDayTextView = itemView.findViewById(R.id.pending_date_day);
            dateDayTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 22);

            nameTextView = itemView.findViewById(R.id.pending_name);
            nameTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 20);

            daysInvitedTextView = itemView.findViewById(R.id.pending_days_invited);
            daysInvitedTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            shareButton = itemView.findViewById(R.id.pending_share_button);
            // mutate gives this button its own copy of the background, so the tint does not spread
            // to other views that share the drawable. SRC mode replaces the drawable's pixels with
            // the menu section color.
            shareButton.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
            shareButton.setOnClickListener(v -> {
                if (mListener != null) {
                    // The position is looked up at tap time rather than captured at bind time, so
                    // a row that has moved still reports the right invite.
                    mListener.onShareClicked(mInvites.get(getAdapterPosition()));
                }
            });

            cancelButton = itemView.findViewById(R.id.pending_cancel_button);
            cancelButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCancelClicked(mInvites.get(getAdapterPosition()));
                }
            });
        }
    }

    public PendingMobileKeysAdapter(Context context, ArrayList<PendingMobileInvite> invites, PendingMobileKeysAdapterListener listener) {
        mContext = context;
        mInvites = invites;
        mListener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.pending_mobile_keys_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PendingMobileInvite invite = mInvites.get(position);

        holder.nameTextView.setText(String.format(mContext.getString(R.string.first_last_name), invite.firstName, invite.lastName));

        // Index 0 of the returned array fills the month label and index 1 fills the day label.
        String[] dateComponents = invite.getDateComponents(invite.startDate);
        holder.dateMonthTextView.setText(dateComponents[0]);
        holder.dateDayTextView.setText(dateComponents[1]);

        holder.daysInvitedTextView.setText(mContext.getString(R.string.pending_invited_days, invite.getDaysInvited(invite.startDate, invite.endDate)));
    }

    @Override
    public int getItemCount() {
        return mInvites.size();
    }

    public void refresh(ArrayList<PendingMobileInvite> invites) {
        mInvites = invites;
        // notifyDataSetChanged makes RecyclerView rebind every visible row from the new list.
        notifyDataSetChanged();
    }

    public interface PendingMobileKeysAdapterListener {
        void onShareClicked(PendingMobileInvite invite);
        void onCancelClicked(PendingMobileInvite invite);
    }
}
