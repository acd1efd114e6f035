/*
 * Fills a RecyclerView from one list that mixes String section titles with Friendship entries.
 * getItemViewType marks each String element as a header and anything else as a friendship row,
 * onCreateViewHolder inflates the matching layout, and each ViewHolder looks up only the views for
 * its type. onBindViewHolder then writes either the title or the avatar, name and state icon. Taps
 * on friendship rows and swipe permission both resolve the row's current list element through
 * getFriendship before reaching the listener.
 */
package com.tordeno.android.golfer.watc.friends.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.watc.models.Friendship;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.SwipeViewHolder;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and stored in each ViewHolder; header rows use 0
     * and friendship rows use 1.
     */
    private final int SECTION_HEADER = 0;
    private final int FRIENDSHIP = 1;

    public interface FriendshipListListener {
        void onFriendshipClicked(Friendship friendship);
    }

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Holds headers and friendships in display order; it is the caller's list kept by reference,
     * so edits made to it elsewhere need a notify call before the rows change.
     */
    private ArrayList<Object> mFriendships;

    private FriendshipListListener mOnClickListener;

    public FriendsListAdapter(@NonNull Context context, ArrayList<Object> friendships, FriendshipListListener onClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mFriendships = friendships;
        mOnClickListener = onClickListener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == SECTION_HEADER) {
            View headerView = mLayoutInflater.inflate(R.layout.header_item, viewGroup, false);
            return new ViewHolder(headerView, type);
        } else {
            View friendshipListItem = mLayoutInflater.inflate(R.layout.watc_friendship_list_item, viewGroup, false);
            return new ViewHolder(friendshipListItem, type);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Branches on the type saved when the holder was created, which matches the element
        // because RecyclerView binds a position only to a holder of the type getItemViewType gave
        // for it.
        if (viewHolder.viewType == SECTION_HEADER) {
            String title = mFriendships.get(position).toString();
            viewHolder.sectionName.setText(title);
        } else {
            // Any element that is not a String is cast here, so the list must hold only Strings
            // and Friendship objects.
            Friendship friendship = (Friendship) mFriendships.get(position);
            // Without an avatar URL the row shows initials on a tinted circle; with one it shows
            // the downloaded image instead.
            if (friendship.avatarUrl == null) {
                String name = friendship.fullName();
                if (name != null && name.length() > 0) {
                    // Initials are the first character of each space-separated word, skipping the
                    // empty pieces of repeated spaces. For example, "ann lee" gives "al", which
                    // setAllCaps then shows as "AL".
                    String[] splitName = name.split(" ");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < splitName.length; i++) {
                        if (!splitName[i].isEmpty()) {
                            sb.append(splitName[i].charAt(0));
                        }
                    }

                    viewHolder.avatarPlaceHolderTextView.setAllCaps(true);

                    viewHolder.avatarPlaceHolderTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
                    viewHolder.avatarPlaceHolderTextView.setVisibility(View.VISIBLE);

                    viewHolder.avatarPlaceHolderTextView.setText(sb.toString());
                }
                viewHolder.avatarImageView.setVisibility(View.GONE);
                // mutate gives this view its own drawable state, so the colour filter does not
                // tint other views sharing the same background; SRC replaces the shape's colour
                // with the menu section colour.
                viewHolder.avatarContainer.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
            } else {
                // Do not show initials
                viewHolder.avatarPlaceHolderTextView.setVisibility(View.GONE);
                viewHolder.avatarImageView.setVisibility(View.VISIBLE);
                // Picasso loads the image asynchronously and shows users_120 until it arrives.
                Picasso.get().load(friendship.avatarUrl).placeholder(R.drawable.users_120).into(viewHolder.avatarImageView);
            }
            viewHolder.friendNameTextView.setText(friendship.fullName());

            Drawable icon = null;
            // Picks the action icon for the relationship state; any other state leaves icon null.
            switch (friendship.state) {
                case MUTUAL:
                    icon = mContext.getDrawable(R.drawable.ic_comment);
                    break;
                case SENT_PENDING:
                    icon = mContext.getDrawable(R.drawable.ic_close);
                    break;
                case RECEIVED_PENDING:
                    icon = mContext.getDrawable(R.drawable.white_plus);
                    break;
                default:
                    break;
            }

            if (icon != null) {
                viewHolder.iconImageView.setImageDrawable(icon);
            } else {
                viewHolder.iconImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return mFriendships == null ? 0 : mFriendships.size();
    }
    
    @Override
    public int getItemViewType(int position){
        // Any String is a header; every other element is treated as a friendship.
        if (mFriendships.get(position) instanceof String)
            return SECTION_HEADER;
        else
            return FRIENDSHIP;
    }

    /**
     * Swaps in a new list and redraws every row, since notifyDataSetChanged gives no finer change
     * information.
     */
    public void updateDataSource(ArrayList<Object> friendships) {
        mFriendships = friendships;
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, so each holder reads the adapter's context, list, listener and item
     * count.
     */
    public class ViewHolder extends SwipeViewHolder implements View.OnClickListener {

        FrameLayout avatarContainer;
        TextView avatarPlaceHolderTextView;
        CircleImageView avatarImageView;
        CustomTextView friendNameTextView;
        ImageView iconImageView;
        int viewType;

        CustomTextView sectionName; //for section Headers

        public ViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            viewType = type;

            // Only the views of this holder's type are looked up; the fields for the other type
            // stay null.
            if (type == SECTION_HEADER) {
                sectionName = itemView.findViewById(R.id.header_textview);
                sectionName.setTextSizeMultiplier(ResourcesCompat.getFloat(mContext.getResources(),
                        R.dimen.fnb_section_header_text_size));
                sectionName.enableAutoSize();
            } else if (type == FRIENDSHIP) {
                avatarContainer = itemView.findViewById(R.id.watc_friendship_list_avatar_container);
                avatarPlaceHolderTextView = itemView.findViewById(R.id.watc_friendship_list_avatar_placeholder);
                avatarImageView = itemView.findViewById(R.id.watc_friendship_list_avatar);
                friendNameTextView = itemView.findViewById(R.id.watc_friendship_list_friend_name);
                friendNameTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 18.0F);
                iconImageView = itemView.findViewById(R.id.watc_friendship_list_icon_image_view);
                // Only friendship rows get a click listener, so header rows ignore taps.
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Does nothing without a listener or when getFriendship returns null, for example
            // after the row has been removed.
            if (mOnClickListener != null) {
                Friendship friendship = getFriendship();
                if (friendship != null) {
                    mOnClickListener.onFriendshipClicked(friendship);
                }
            }
        }

        @Override
        public boolean enableSwipe() {
            Friendship friendship = getFriendship();
            return friendship != null && (friendship.state == Friendship.State.MUTUAL);
        }

        @Nullable
        public Friendship getFriendship() {
            // getAdapterPosition gives -1 (NO_POSITION) while the holder has no current position,
            // so the index is range-checked against the list before reading it.
            int index = getAdapterPosition();
            return (viewType == FRIENDSHIP) && index >= 0 && index < getItemCount() &&
                    (mFriendships.get(index) instanceof Friendship)
                    ? (Friendship) mFriendships.get(index) : null;
        }
    }
}
