package com.tordeno.android.golfer.watc.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.watc.models.Friendship;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WATCListAdapter extends RecyclerView.Adapter<WATCListAdapter.ViewHolder> {

    private ArrayList<Friendship> mFriendships;
    private LayoutInflater mLayoutInflater;
    private WATCListAdapterOnClickListener mOnClickListener;

    public WATCListAdapter(Context context, ArrayList<Friendship> friendships, WATCListAdapterOnClickListener listener) {
        mFriendships = friendships;
        mLayoutInflater = LayoutInflater.from(context);
        mOnClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.watc_friendship_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Friendship friendship = mFriendships.get(position);

        if(friendship.avatarUrl == null) {
            String fullName = friendship.fullName();
            if(fullName != null && fullName.length() > 0) {
                String[] names = fullName.split(" ");
                StringBuilder initials = new StringBuilder();
                for(int i = 0; i < names.length; i++) {
                    if(!names[i].isEmpty()) {
                        initials.append(names[i].charAt(0));
                    }
                }
                holder.avatarPlaceHolderTextView.setAllCaps(true);
                holder.avatarPlaceHolderTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
                holder.avatarPlaceHolderTextView.setVisibility(View.VISIBLE);
                holder.avatarPlaceHolderTextView.setText(initials.toString());
            }
            holder.avatarImageView.setVisibility(View.GONE);
            holder.avatarContainer.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
        } else {
            holder.avatarPlaceHolderTextView.setVisibility(View.GONE);
            holder.avatarImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(friendship.avatarUrl).placeholder(R.drawable.users_120).into(holder.avatarImageView);
        }
        holder.friendNameTextView.setText(friendship.fullName());
    }

    @Override
    public int getItemCount() {
        return mFriendships == null ? 0 : mFriendships.size();
    }

    public void setFriendships(ArrayList<Friendship> friendships) {
        mFriendships = friendships;
        notifyDataSetChanged();
    }

    public ArrayList<Friendship> getFriendships() {
        return mFriendships;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout avatarContainer;
        TextView avatarPlaceHolderTextView;
        CircleImageView avatarImageView;
        CustomTextView friendNameTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarContainer = itemView.findViewById(R.id.watc_friendship_list_avatar_container);
            avatarPlaceHolderTextView = itemView.findViewById(R.id.watc_friendship_list_avatar_placeholder);
            avatarImageView = itemView.findViewById(R.id.watc_friendship_list_avatar);
            friendNameTextView = itemView.findViewById(R.id.watc_friendship_list_friend_name);
            friendNameTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 18.0F);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnClickListener.onFriendshipClicked(mFriendships.get(getAdapterPosition()));
            }
        }
    }

    public interface WATCListAdapterOnClickListener {
        void onFriendshipClicked(Friendship friendship);
    }

}
