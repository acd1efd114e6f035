/*
 * Shows a group's members with avatar and first and last name, and switches between a read-only
 * mode and an edit mode through setEditMode, which rebinds every row. In edit mode the row at
 * position 0 shows an add-member view in place of its avatar, and every other row whose memberId
 * differs from the stored member id, ignoring case, shows a remove icon. A tap on any row whose
 * member differs from that id calls removeMember with the position the row was bound at. Outside
 * edit mode rows show only the avatar and names and ignore taps.
 */
package com.tordeno.android.golfer.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.SocialGroupMember;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Compared ignoring case against each row's memberId; the matching row gets no remove icon and
     * no tap action in edit mode.
     */
    private String mMemberId;
    private ArrayList<SocialGroupMember> mMembers;
    private GroupMembersOnClickListener mListener;
    /**
     * Starts false, so rows bind read-only until setEditMode(true) is called.
     */
    private boolean mIsEditMode = false;

    public GroupMembersAdapter(Context context,
                               String memberId,
                               ArrayList<SocialGroupMember> members,
                               GroupMembersOnClickListener listener){
        mContext = context;
        mMemberId = memberId;
        mMembers = members;
        mListener = listener;
    }

    @NonNull
    @Override
    public GroupMembersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.social_group_members_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMembersAdapter.ViewHolder holder, int position) {
        SocialGroupMember member = mMembers.get(position);

        // An image is requested only when getAvatar() is non-null. The request itself loads
        // avatarPath. Otherwise the placeholder replaces a recycled row's image.
        if (member.getAvatar() != null) {
            // Without an error drawable, a failed load leaves the placeholder showing.
            Picasso.get().load(member.avatarPath)
                    .placeholder(R.drawable.user_profile_icon)
                    .into(holder.avatar);
        } else {
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.user_profile_icon);
        }

        // Names are only written when non-null; on bind the MEDIUM font replaces the REGULAR font
        // set when the holder was created.
        if (member.firstName != null) {
            holder.firstName.setText(member.firstName);
            holder.firstName.setTypeface(
                    ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        }

        if (member.lastName != null) {
            holder.lastName.setText(member.lastName);
            holder.lastName.setTypeface(
                    ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        }

        if (mIsEditMode) {
            if (!member.memberId.equalsIgnoreCase(mMemberId)) {
                // The lambda captures the position from this bind, so the index passed to
                // removeMember is only current until the list changes and the rows are rebound.
                holder.itemView.setOnClickListener((view)-> mListener.removeMember(position));
            } else {
                holder.itemView.setOnClickListener(null);
            }

            // Position 0 is reserved for the add-member view in edit mode and hides the avatar and
            // remove icon regardless of which member sits there.
            if (position == 0) {
                holder.addMemberView.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.GONE);
                holder.removeIcon.setVisibility(View.GONE);
            } else {
                holder.addMemberView.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.removeIcon.setVisibility(member.memberId.equalsIgnoreCase(mMemberId) ? View.GONE : View.VISIBLE);
            }
        } else {
            // All edit-mode changes are reverted here because recycled holders may still carry the
            // add view, remove icon or click action from an edit-mode bind.
            holder.itemView.setOnClickListener(null);
            holder.removeIcon.setVisibility(View.GONE);
            holder.addMemberView.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mMembers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        View addMemberView;
        CircleImageView avatar;
        TextView firstName;
        TextView lastName;
        ImageView removeIcon;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.sg_members_avatar);
            addMemberView = itemView.findViewById(R.id.sg_member_add);
            firstName = itemView.findViewById(R.id.sg_members_first_name);
            // REGULAR is the default font for rows whose names are null and therefore skip the
            // MEDIUM font set on bind.
            firstName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            lastName = itemView.findViewById(R.id.sg_members_last_name);
            lastName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            removeIcon = itemView.findViewById(R.id.sg_members_remove_icon);
        }
    }

    /**
     * A full rebind is needed because both the click actions and the icon visibilities of every
     * row depend on this flag.
     */
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        notifyDataSetChanged();
    }

    public interface GroupMembersOnClickListener {
        void removeMember(int position);
    }
}
