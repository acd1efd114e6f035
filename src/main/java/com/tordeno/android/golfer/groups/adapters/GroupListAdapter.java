/*
 * Renders one flat list that mixes String section titles with SocialGroup rows, choosing the view
 * type by checking each element's runtime class. Group rows show an avatar or initials, an unread
 * dot, a subtitle picked from several fields, a member count and a divider, and they prepare swipe
 * background labels that differ for invites and joined groups. As a StickyHeaderListener it lets
 * the decoration walk back from any item to the nearest title and bind that title into the pinned
 * header. Taps on group rows are forwarded with the tapped group and its adapter position.
 */
package com.tordeno.android.golfer.groups.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.StickyHeaderItemDecoration;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> implements StickyHeaderItemDecoration.StickyHeaderListener {
    /**
     * View type codes returned by getItemViewType and passed into the ViewHolder constructor to
     * decide which child views it looks up.
     */
    private static final int HEADER = 1;
    private static final int GROUP = 2;

    /**
     * Each element is either a String, a section title, or a SocialGroup; an element of any other
     * type gets the GROUP view type but binds nothing.
     */
    private ArrayList<Object> mGroups;
    private Context mContext;
    private GroupListClickListener mListener;

    public GroupListAdapter(@NonNull Context context, GroupListClickListener groupListClickListener,
                            ArrayList<Object> groups) {
        mContext = context;
        mGroups = groups;
        mListener = groupListClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return new ViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.header_item, parent, false),
                    HEADER);
        }

        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.social_groups_list_item, parent, false),
                GROUP);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (holder.getItemViewType() == HEADER) {
            // Guards against the list changing type at this position between view type lookup and
            // binding; a non-String leaves the old title in place.
            if (mGroups.get(position) instanceof String) {
                String title = (String) mGroups.get(position);
                holder.title.setText(title);
            }
        } else {
            SocialGroup socialGroup = null;

            // If the element is not a SocialGroup, socialGroup stays null and the whole group
            // binding below is skipped.
            if (mGroups.get(position) instanceof SocialGroup) {
                socialGroup = (SocialGroup) mGroups.get(position);
            }

            if (socialGroup != null) {
                // Invites get a gray primary action with the invite text and an ignore option, and
                // never show the mute icon; joined groups get a red primary action and a mute or
                // unmute option that follows isMuted.
                if (socialGroup.isInvite()) {
                    holder.backgroundActionText.setBackgroundColor(mContext.getColor(R.color.gray));
                    holder.backgroundActionText.setText(mContext.getString(R.string.sg_list_invite_action_text));
                    holder.secondBackgroundActionText.setText(mContext.getString(R.string.sg_list_invite_ignore));
                    holder.muteIcon.setVisibility(View.GONE);
                } else {
                    holder.backgroundActionText.setBackgroundColor(mContext.getColor(R.color.errorred));
                    holder.backgroundActionText.setText(mContext.getString(R.string.sg_list_action_text));
                    if (socialGroup.isMuted) {
                        holder.muteIcon.setVisibility(View.VISIBLE);
                        holder.secondBackgroundActionText.setText(mContext.getString(R.string.sg_list_unmute));
                    } else {
                        holder.muteIcon.setVisibility(View.GONE);
                        holder.secondBackgroundActionText.setText(mContext.getString(R.string.sg_list_mute));
                    }
                }

                // mutate() gives this row its own drawable state, so tinting it with the menu
                // section colour does not recolour other views sharing the same background; SRC
                // replaces the drawable's colour entirely.
                holder.indicator.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
                if (socialGroup.unreadCount > 0) {
                    holder.indicator.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the dot's space so group names line up with
                    // or without unread messages.
                    holder.indicator.setVisibility(View.INVISIBLE);
                }

                // Without an avatar URL the initials of up to two words are shown on a tinted
                // circle. For "Sunday Morning Crew" the split gives three words and the loop reads
                // the first two, giving "SM", shown upper case. For "A  B" the double space yields
                // "A", "", "B"; the empty part is skipped and "B" is beyond two parts, so only "A"
                // is shown.
                if (socialGroup.avatarUrl == null) {
                    if (socialGroup.groupName != null && socialGroup.groupName.length() > 0) {
                        // Initials from the first two words of the group name
                        String[] splits = socialGroup.groupName.split(" ");
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < Math.min(splits.length, 2); i++) {
                            if (!splits[i].isEmpty()) {
                                sb.append(splits[i].charAt(0));
                            }
                        }
                        holder.avatarPlaceHolder.setAllCaps(true);
                        holder.avatarPlaceHolder.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
                        holder.avatarPlaceHolder.setVisibility(View.VISIBLE);
                        holder.avatarPlaceHolder.setText(sb.toString());
                    }
                    holder.avatar.setVisibility(View.GONE);

                    holder.avatarContainer.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);

                } else {
                    holder.avatarPlaceHolder.setVisibility(View.GONE);
                    // Both visibilities are set in each branch because a recycled holder may last
                    // have shown the other kind of avatar.
                    holder.avatar.setVisibility(View.VISIBLE);
                    Picasso.get().load(socialGroup.avatarUrl).placeholder(R.drawable.users_120).into(holder.avatar);
                }

                holder.groupName.setText(socialGroup.groupName);

                // Subtitle priority: the last message (never for invites), then lastUpdatedLocal,
                // then the invite time, then the join time. If none applies, the text is cleared.
                if (!socialGroup.isInvite() && Common.isStringValid(socialGroup.lastMessageBody)) {
                    // The last-message text is built from the sender's first name and the message
                    // body.
                    holder.lastUpdated.setText(mContext.getString(R.string.sg_detail_last_message,
                            socialGroup.lastMessageSenderFirstName,
                            socialGroup.lastMessageBody));
                } else if (Common.isStringValid(socialGroup.lastUpdatedLocal)) {
                    holder.lastUpdated.setText(socialGroup.lastUpdatedLocal);
                } else if (socialGroup.isInvite()) {
                    holder.lastUpdated.setText(mContext.getString(R.string.sg_detail_invited, socialGroup.invitedAtLocal));
                } else if (Common.isStringValid(socialGroup.joinedAtLocal)) {
                    holder.lastUpdated.setText(mContext.getString(R.string.sg_detail_joined, socialGroup.joinedAtLocal));
                } else {
                    holder.lastUpdated.setText(null);
                }

                holder.memberCount.setText(String.valueOf(socialGroup.memberCount));

                // The divider hides only above a section title. With [title, g1, g2, title, g3],
                // g2 is followed by a title and loses its divider, while g3 is the last item and
                // keeps it.
                int nextPosition = position + 1;
                if (nextPosition == getItemCount() && getItemCount() > 0) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else if (nextPosition < getItemCount() && mGroups.get(nextPosition) instanceof String) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mGroups.get(position) instanceof String) {
            return HEADER;
        }
        return GROUP;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = itemPosition;

        while (!isHeader(headerPosition)) {
            headerPosition--;
            if (headerPosition < 0) {
                headerPosition = 0;
                break;
            }
        }
        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.header_item;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // The String check stops a non-title position from being cast; the text size and font are
        // applied on each bind to the pinned header view.
        if (mGroups.size() > 0 && mGroups.get(headerPosition) instanceof String) {
            String title = (String) mGroups.get(headerPosition);
            TextView headerTextView = header.findViewById(R.id.header_textview);
            headerTextView.setText(title);
            headerTextView.setTextSize(15);
            headerTextView.setTypeface(
                    ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // An empty list returns false instead of failing on get, so getHeaderPositionForItem still
        // ends with 0.
        if (mGroups.size() > 0) {
            return mGroups.get(itemPosition) instanceof String;
        }

        return false;
    }

    /**
     * Replaces the list reference and rebinds every row; header positions are recomputed from the
     * new list on the next draw.
     */
    public void refresh(ArrayList<Object> groups) {
        mGroups = groups;

        notifyDataSetChanged();
    }

    /**
     * Header holders only look up title and leave every group field null; group holders leave
     * title null, so each field is only used on the matching row type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View indicator;
        FrameLayout avatarContainer;
        CircleImageView avatar;
        TextView avatarPlaceHolder;
        TextView groupName;
        TextView lastUpdated;
        ImageView muteIcon;
        ImageView userIcon;
        TextView memberCount;
        View divider;
        public RelativeLayout foregroundView;
        ConstraintLayout backgroundView;
        TextView backgroundActionText;
        TextView secondBackgroundActionText;
        CustomTextView title;

        public ViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            if (viewType == HEADER) {
                title = itemView.findViewById(R.id.header_textview);
                title.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 15);
            } else {
                indicator = itemView.findViewById(R.id.sg_list_new_message_indicator);
                avatarContainer = itemView.findViewById(R.id.sg_list_avatar_container);
                avatar = itemView.findViewById(R.id.sg_list_avatar);
                avatarPlaceHolder = itemView.findViewById(R.id.sg_list_avatar_placeholder);
                avatarPlaceHolder.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
                groupName = itemView.findViewById(R.id.sg_list_group_name);
                groupName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
                lastUpdated = itemView.findViewById(R.id.sg_list_last_updated);
                lastUpdated.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
                muteIcon = itemView.findViewById(R.id.sg_list_mute_icon);
                userIcon = itemView.findViewById(R.id.sg_list_user_icon);
                memberCount = itemView.findViewById(R.id.sg_list_member_count);
                divider = itemView.findViewById(R.id.sg_list_divider);
                foregroundView = itemView.findViewById(R.id.sg_list_item_foreground_option_container);
                backgroundView = itemView.findViewById(R.id.sg_list_item_background_option_container);
                backgroundActionText = itemView.findViewById(R.id.sg_list_item_background_action);
                secondBackgroundActionText = itemView.findViewById(R.id.sg_list_item_second_background_action);
                // Only group rows become clickable; header rows never call onClick.
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Only group rows react. The item is read again from the current list at tap time; a
            // row being removed or rebound has no position (NO_POSITION) and is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && mGroups.get(getAdapterPosition()) instanceof SocialGroup) {
                mListener.onGroupClicked((SocialGroup) mGroups.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        /**
         * LEFT shows the primary action and hides the second; any other direction shows only the
         * second. Must only be called on a group-row holder, since header holders leave both label
         * fields null.
         */
        public void updateSwipeActionView(int direction){
            if (direction == ItemTouchHelper.LEFT) {
                backgroundActionText.setVisibility(View.VISIBLE);
                secondBackgroundActionText.setVisibility(View.GONE);
            } else {
                backgroundActionText.setVisibility(View.GONE);
                secondBackgroundActionText.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface GroupListClickListener {
        void onGroupClicked(SocialGroup socialGroup, int adapterPosition);
    }
}
