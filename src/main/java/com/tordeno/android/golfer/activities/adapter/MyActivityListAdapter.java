/*
 * RecyclerView adapter for the member's booked and waitlisted sessions. Each row of the
 * activity_list_item layout shows the avatar, name, start time, resource and spot. A status area
 * tells booking and waitlist apart, and the delete button is always visible. Row taps and delete
 * taps go to the ActivityListItemClickListener with the BookedSession at the holder's current
 * position. refresh swaps in a new list and redraws every row.
 */
package com.tordeno.android.golfer.activities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.BookedSession;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

import java.util.ArrayList;

/**
 * The member's booked and waitlisted sessions, in the activity_list_item rows, with the delete
 * button shown.
 */
public class MyActivityListAdapter extends RecyclerView.Adapter<MyActivityListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Replaced by refresh. Click handlers read this field at tap time, so they always index the
     * current list.
     */
    private ArrayList<BookedSession> mSessions;
    /**
     * Called without a null check from every row, so it must be non-null.
     */
    private ActivityListItemClickListener mListener;

    public interface ActivityListItemClickListener {
        void onSessionClicked(BookedSession session);
        void onDeleteClicked(BookedSession session);
    }

    /**
     * isNewsfeed and showAllEvents tell which list the screen loaded; the rows look the same in
     * every mode.
     */
    public MyActivityListAdapter(Context context, ArrayList<BookedSession> sessions,
                                 ActivityListItemClickListener listener, boolean isNewsfeed, boolean showAllEvents) {
        // The two mode flags are not stored or read anywhere in the adapter.
        this.mContext = context;
        this.mSessions = sessions;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookedSession session = mSessions.get(position);

        // The profile icon shows while the avatar loads and stays when loading fails.
        Picasso.get()
                .load(session.resourceAvatarUrl)
                .error(R.drawable.user_profile_icon)
                .placeholder(R.drawable.user_profile_icon)
                .into(holder.avatarImageView);

        holder.nameTextView.setText(session.activityName);
        holder.timeTextView.setText(session.getStartDateTimeFormatted());
        holder.detailTextView.setText(session.resourceName);
        // Rows without a resource hide the detail line rather than leave a blank gap.
        holder.detailTextView.setVisibility(Common.isStringValid(session.resourceName) ? View.VISIBLE : View.GONE);

        // the spot, if the session was booked by spot
        holder.availableTextView.setText(session.cellIdentifier);
        holder.availableTextView.setVisibility(Common.isStringValid(session.cellIdentifier) ? View.VISIBLE : View.GONE);

        // Waitlisted entries get the waitlist icon and color, and bookings the booked ones.
        holder.statusImageView.setImageResource(session.waitlisted ? R.drawable.ic_waitlist_on : R.drawable.ic_session_booked);
        holder.statusContainer.setBackgroundColor(mContext.getColor(session.waitlisted ?
                R.color.activity_list_wait_list : R.color.activity_list_signed_up));
        // Holders are recycled, so each view's text and visibility are set on every bind to clear
        // values left from an earlier row.
        holder.statusTextView.setVisibility(View.GONE);

        holder.deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mSessions.size();
    }

    /**
     * The adapter keeps the caller's list rather than a copy, and notifyDataSetChanged rebinds all
     * rows because no item-level change is known.
     */
    public void refresh(ArrayList<BookedSession> sessions) {
        mSessions = sessions;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImageView;
        TextView nameTextView;
        TextView timeTextView;
        TextView detailTextView;
        TextView availableTextView;
        LinearLayout statusContainer;
        ImageView statusImageView;
        TextView statusTextView;
        ImageButton deleteButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.activity_list_item_avatar);
            nameTextView = itemView.findViewById(R.id.activity_list_item_name);
            // Fonts come from the shared application instance, which must already exist when rows
            // are created.
            nameTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
            timeTextView = itemView.findViewById(R.id.activity_list_item_time);
            timeTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            detailTextView = itemView.findViewById(R.id.activity_list_item_detail);
            detailTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            availableTextView = itemView.findViewById(R.id.activity_list_item_availability);
            statusContainer = itemView.findViewById(R.id.activity_list_item_status_container);
            statusImageView = itemView.findViewById(R.id.activity_list_item_status_icon);
            statusTextView = itemView.findViewById(R.id.activity_list_item_status_textview);
            deleteButton = itemView.findViewById(R.id.activity_list_item_delete);

            itemView.setOnClickListener(v -> {
                // getAdapterPosition is NO_POSITION while the row is being removed or a data
                // change is pending, and then the tap is dropped so no stale index is read.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    mListener.onSessionClicked(mSessions.get(getAdapterPosition()));
            });
            // Delete only reports the session to the listener; the adapter itself removes nothing.
            deleteButton.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    mListener.onDeleteClicked(mSessions.get(getAdapterPosition()));
            });
        }
    }
}
