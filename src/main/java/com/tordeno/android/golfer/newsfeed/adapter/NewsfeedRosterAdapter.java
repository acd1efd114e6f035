/*
 * Shows a session's attendees, one item per RosterData, each with its display name and avatar.
 * Avatars load through Picasso, with the profile icon shown while loading and on error. refresh
 * swaps in a new list and redraws every item.
 */
package com.tordeno.android.golfer.newsfeed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.newsfeed.data.RosterData;

import java.util.ArrayList;

/**
 * The attendees of a session: avatar and name per item.
 */
public class NewsfeedRosterAdapter extends RecyclerView.Adapter<NewsfeedRosterAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<RosterData> mRoster;

    public NewsfeedRosterAdapter(Context context, ArrayList<RosterData> roster) {
        this.mContext = context;
        this.mRoster = roster;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.newsfeed_roster_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RosterData attendee = mRoster.get(position);
        // The display name comes from RosterData.getDisplayName.
        holder.nameTextView.setText(attendee.getDisplayName());
        // The same icon serves as placeholder and error image, so a slow or failing avatar looks
        // alike.
        Picasso.get()
                .load(attendee.avatarUrl)
                .error(R.drawable.user_profile_icon)
                .placeholder(R.drawable.user_profile_icon)
                .into(holder.avatarImageView);
    }

    @Override
    public int getItemCount() {
        return mRoster.size();
    }

    /**
     * Replaces the list reference rather than copying it, then redraws all items. The list must
     * not be null, as getItemCount reads its size.
     */
    public void refresh(ArrayList<RosterData> roster) {
        mRoster = roster;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImageView;
        TextView nameTextView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.newsfeed_roster_item_avatar);
            nameTextView = itemView.findViewById(R.id.newsfeed_roster_item_name);
        }
    }
}
