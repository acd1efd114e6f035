/*
 * Shows directory members as checkable rows with avatar and full name, keeping each row's checked
 * state on its DirectoryMember object and reporting every change to the listener. Binding detaches
 * the checkbox listener, restores the stored state, and then attaches a new listener, so a
 * recycled row never reports its previous member. Members already in the group and not checked
 * show a status label instead of a checkbox and ignore row taps. filterMembers swaps in another
 * list and rebinds every row.
 */
package com.tordeno.android.golfer.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupInviteMembersAdapter extends RecyclerView.Adapter<GroupInviteMembersAdapter.ViewHolder> {

    private Context mContext;
    private String mClientId;
    private GroupInviteMembersListener mListener;
    private boolean mIsSingleSelect;
    /**
     * Held by reference, so the isChecked writes made in onBindViewHolder land on the caller's
     * objects and persist across rebinds.
     */
    private ArrayList<DirectoryMember> mDirectoryMembers;

    public GroupInviteMembersAdapter(Context context,
                                     ArrayList<DirectoryMember> directoryMembers,
                                     String clientId,
                                     GroupInviteMembersListener inviteMembersListener,
                                     boolean isSingleSelect){
        this.mContext = context;
        this.mDirectoryMembers = directoryMembers;
        this.mClientId = clientId;
        mListener = inviteMembersListener;
        mIsSingleSelect = isSingleSelect;
    }

    @NonNull
    @Override
    public GroupInviteMembersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.social_groups_add_member_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupInviteMembersAdapter.ViewHolder holder, int position) {
        DirectoryMember directoryMember = mDirectoryMembers.get(position);

        String path = directoryMember.getAvatarPath(mClientId);
        // The user icon is shown while the avatar loads and also replaces any avatar that fails to
        // load.
        Picasso.get().load(path)
                .error(R.drawable.user_profile_icon)
                .placeholder(R.drawable.user_profile_icon)
                .into(holder.avatar);

        holder.memberName.setText(mContext.getString(R.string.first_last_name,
                directoryMember.firstName,
                directoryMember.lastName));

        // Cleared before setChecked because a recycled holder still carries the listener bound to
        // its previous member; without this, restoring the state would overwrite that other
        // member's isChecked and fire onMemberChecked for it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(directoryMember.isChecked);
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            directoryMember.isChecked = isChecked;
            mListener.onMemberChecked(directoryMember, isChecked);
        });

        // Only unchecked in-group members are locked; a checked in-group member keeps its checkbox
        // so it can be unchecked, and the lock appears only on the next bind. INVISIBLE keeps the
        // checkbox's space so the row layout does not shift.
        if (directoryMember.isInGroup && !directoryMember.isChecked) {
            holder.memberStatus.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.memberStatus.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // A row tap toggles the checkbox, which runs the listener above, so taps and direct
            // checks update the state and notify through one path.
            holder.itemView.setOnClickListener((view) ->
                    holder.checkBox.setChecked(!directoryMember.isChecked));
        }
    }

    @Override
    public int getItemCount() {
        return mDirectoryMembers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        CheckBox checkBox;
        CircleImageView avatar;
        TextView memberName;
        TextView memberStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.sg_add_member_checkbox);
            // Single-select changes only the checkbox drawable; this adapter does not clear other
            // members' selections itself.
            if (mIsSingleSelect) {
                checkBox.setButtonDrawable(mContext.getDrawable(R.drawable.rounded_checkbox_selector));
            }
            avatar = itemView.findViewById(R.id.ivMemberAvatar);
            memberName = itemView.findViewById(R.id.tvMemberName);
            memberStatus = itemView.findViewById(R.id.tvMemberStatus);
        }
    }
    public void filterMembers(ArrayList<DirectoryMember> directoryMembers){
        this.mDirectoryMembers = directoryMembers;
        notifyDataSetChanged();
    }

    public interface GroupInviteMembersListener {

        void onMemberChecked(DirectoryMember member, boolean isChecked);
    }
}
