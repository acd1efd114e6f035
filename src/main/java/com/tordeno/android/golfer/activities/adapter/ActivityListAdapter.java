/*
 * Binds ActivitySession rows for a RecyclerView, where each row shows an avatar, name, start time,
 * resource name, spot count and status badge. Binding first sets the visibility of the
 * availability text and the avatar from the session's visual style. setStatus may then hide the
 * availability text when a badge is shown, and the detail colour is chosen last from the final
 * availability visibility. Taps are reported as adapter positions through
 * ActivityListItemClickListener, and refresh and refreshItem swap in a new list.
 */
package com.tordeno.android.golfer.activities.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.ActivitySession;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Activity List adapter
 */
public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list being shown. refresh and refreshItem replace this reference instead of copying into
     * it.
     */
    private ArrayList<ActivitySession> mActivitySessions;
    private ActivityListItemClickListener mListener;

    /**
     * Reports the tapped row by its adapter position, not by its session.
     */
    public interface ActivityListItemClickListener {
        void onActivityClicked(int position);
    }

    public ActivityListAdapter(Context context, ArrayList<ActivitySession> activitySessions, ActivityListItemClickListener listener) {
        this.mContext = context;
        this.mActivitySessions = activitySessions;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.activity_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ActivitySession session = mActivitySessions.get(position);

        // The comparison ignores case. "spots" shows both the availability text and the avatar,
        // "personal" hides both, and any other value shows only the avatar.
        if (session.visualStyle.equalsIgnoreCase("spots")) {
            holder.availableTextView.setVisibility(View.VISIBLE);
            holder.avatarImageView.setVisibility(View.VISIBLE);
        } else if (session.visualStyle.equalsIgnoreCase("personal")) {
            holder.availableTextView.setVisibility(View.GONE);
            holder.avatarImageView.setVisibility(View.GONE);
        } else {
            holder.availableTextView.setVisibility(View.GONE);
            holder.avatarImageView.setVisibility(View.VISIBLE);
        }

        // Picasso shows the profile icon while the image loads and if the load fails.
        Picasso.get()
                .load(session.resourceAvatarUrl)
                .error(R.drawable.user_profile_icon)
                .placeholder(R.drawable.user_profile_icon)
                .into(holder.avatarImageView);

        // Name and time are set only when valid. Otherwise they are cleared, so a recycled view
        // does not keep the previous session's text.
        if (Common.isStringValid(session.activityName)) {
            holder.nameTextView.setText(session.activityName);
        } else {
            holder.nameTextView.setText("");
        }

        if (Common.isStringValid(session.startTimeLocal)) {
            holder.timeTextView.setText(session.startTimeLocal);
        } else {
            holder.timeTextView.setText("");
        }

        // The detail row collapses when there is no resource name.
        if (Common.isStringValid(session.resourceName)) {
            holder.detailTextView.setVisibility(View.VISIBLE);
            holder.detailTextView.setText(session.resourceName);
        } else {
            holder.detailTextView.setVisibility(View.GONE);
        }

        // The spot count is always set, even when the view is hidden.
        holder.availableTextView.setText(String.format("Available: %1$s", session.getSpotsLeft()));

        // setStatus runs after the visual-style step and can hide the availability text again,
        // which decides the detail colour below. For example, an open "spots" session keeps its
        // availability visible, so its detail is black. Once that session is booked, availability
        // is hidden and the detail turns grey.
        setStatus(holder, session);
        if (holder.availableTextView.getVisibility() == View.GONE){
            // color detailTextView with grey color
            holder.detailTextView.setTextColor(Color.GRAY);
        } else {
            // otherwise, color it with black
            holder.detailTextView.setTextColor(Color.BLACK);
        }

        // Hide delete button
        holder.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mActivitySessions.size();
    }

    /**
     * The checks run in priority order: booked, then waitlisted, then full. A booked session
     * therefore shows the booked badge even if it is also full. Only the full case shows status
     * text, and its colours depend on whether a waitlist is available. A session in none of these
     * states hides the badge and keeps the availability set by the visual style.
     */
    private void setStatus(ViewHolder holder, ActivitySession session) {

        if (session.inMyActivities) {
            hideStatus(holder, false);
            setStatusIcon(holder.statusImageView, Color.WHITE, R.drawable.ic_session_booked);
            holder.statusContainer.setBackgroundColor(mContext.getColor(R.color.activity_list_signed_up));
            holder.statusTextView.setVisibility(View.GONE);

        } else if (session.inMyWaitlist) {
            hideStatus(holder, false);
            setStatusIcon(holder.statusImageView, Color.WHITE, R.drawable.ic_waitlist_on);
            holder.statusContainer.setBackgroundColor(mContext.getColor(R.color.activity_list_wait_list));
            holder.statusTextView.setVisibility(View.GONE);

        } else if (session.getIsFull()) {
            if (session.getIsWaitlistAvailable()) {
                setStatusIcon(holder.statusImageView, mContext.getColor(R.color.activity_list_wait_list), R.drawable.ic_waitlist_available);
                holder.statusTextView.setText(mContext.getString(R.string.activity_list_wait));
                holder.statusTextView.setTextColor(mContext.getColor(R.color.activity_list_wait_list));
                holder.statusContainer.setBackgroundColor(Color.WHITE);
            } else {
                setStatusIcon(holder.statusImageView, Color.GRAY, R.drawable.ic_session_full);
                holder.statusTextView.setText(mContext.getString(R.string.activity_full_full));
                holder.statusTextView.setTextColor(Color.GRAY);
                holder.statusContainer.setBackgroundColor(mContext.getColor(R.color.activity_list_full));
            }
            hideStatus(holder, false);
            holder.statusTextView.setVisibility(View.VISIBLE);

        } else {
            hideStatus(holder, true);
        }

    }

    /**
     * Passing false shows the badge and also hides the availability text, so the badge and the
     * spot count never appear together.
     */
    private void hideStatus(ViewHolder holder, boolean hide) {

        if (hide) {
            holder.statusContainer.setVisibility(View.GONE);
        } else {
            holder.statusContainer.setVisibility(View.VISIBLE);
            holder.availableTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is tinted with the given colour before the drawable is set.
     */
    private void setStatusIcon(ImageView imageView, int color, int resourceId) {
        imageView.setColorFilter(color);
        imageView.setImageResource(resourceId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView avatarImageView;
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
            nameTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
            // The unit is TypedValue.COMPLEX_UNIT_SP, so the name shrinks from 23sp
            // down to 12sp in 1sp steps to fit.
            TextViewCompat.
                    setAutoSizeTextTypeUniformWithConfiguration(nameTextView, 12, 23, 1, TypedValue.COMPLEX_UNIT_SP);


            timeTextView = itemView.findViewById(R.id.activity_list_item_time);
            timeTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

            detailTextView = itemView.findViewById(R.id.activity_list_item_detail);
            detailTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            // The detail and availability texts shrink from 17sp down to 12sp in 1sp steps.
            TextViewCompat.
                    setAutoSizeTextTypeUniformWithConfiguration(detailTextView, 12, 17, 1, TypedValue.COMPLEX_UNIT_SP);

            availableTextView = itemView.findViewById(R.id.activity_list_item_availability);
            availableTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            TextViewCompat.
                    setAutoSizeTextTypeUniformWithConfiguration(availableTextView, 12, 17, 1, TypedValue.COMPLEX_UNIT_SP);


            statusContainer = itemView.findViewById(R.id.activity_list_item_status_container);
            statusImageView = itemView.findViewById(R.id.activity_list_item_status_icon);
            statusTextView = itemView.findViewById(R.id.activity_list_item_status_textview);

            deleteButton = itemView.findViewById(R.id.activity_list_item_delete);

            // The whole row is the tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION when the row has no current
                // position, such as during a data refresh, so the listener may receive that value.
                mListener.onActivityClicked(getAdapterPosition());
            }

        }
    }

    /**
     * Redraws every row for the new list.
     */
    public void refresh(ArrayList<ActivitySession> sessions) {
        mActivitySessions = sessions;
        notifyDataSetChanged();
    }

    /**
     * Only the row at index is redrawn, so the new list should differ from the old one only at
     * that index.
     */
    public void refreshItem(ArrayList<ActivitySession> sessions, int index) {
        mActivitySessions = sessions;
        notifyItemChanged(index);
    }

}
