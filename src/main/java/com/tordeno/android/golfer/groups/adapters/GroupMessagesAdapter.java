/*
 * Binds each GroupMessage of a shared list to one inflated row. Each sender is classed as system
 * (no user, or the system id), own (id equals mMemberId) or other, which sets the row's alignment,
 * sender line and text style. An image URL replaces the text with the image. The time shows the
 * server's local string when present.
 */
package com.tordeno.android.golfer.groups.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.tordeno.android.golfer.groups.models.SocialGroupMember;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * A group's chat: text messages with their sender, attachment images, and system messages
 * centred without a sender. The member's own messages sit on the right.
 */
public class GroupMessagesAdapter extends RecyclerView.Adapter<GroupMessagesAdapter.ViewHolder> {
    private Context mContext;
    private String mMemberId;
    private ArrayList<GroupMessage> mMessages;

    public GroupMessagesAdapter(Context context, String memberId, ArrayList<GroupMessage> messages) {
        mContext = context;
        mMemberId = memberId;
        mMessages = messages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.social_group_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupMessage message = mMessages.get(position);
        // The null check runs first, so getUser() is never dereferenced when absent.
        boolean system = message.getUser() == null || SocialGroupMember.SYSTEM_MEMBER_ID.equals(message.getUser().getId());
        // Because !system short-circuits, getUser() is non-null when its id is compared.
        boolean mine = !system && mMemberId.equals(message.getUser().getId());

        ((LinearLayout) holder.itemView).setGravity(system ? Gravity.CENTER_HORIZONTAL : (mine ? Gravity.END : Gravity.START));
        holder.sender.setVisibility(system ? View.GONE : View.VISIBLE);
        // Every property is set in both branches because holders are recycled; otherwise a row
        // would keep the last message's sender or style.
        holder.sender.setText(system ? null : message.getUser().getName());
        holder.text.setTypeface(null, system ? Typeface.ITALIC : Typeface.NORMAL);
        holder.text.setTextColor(mContext.getColor(system ? R.color.sg_system_message : android.R.color.black));

        // An image takes precedence over text; a message with both shows only the image.
        if (message.getImageUrl() != null) {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(message.getImageUrl()).placeholder(R.drawable.users_120).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(message.getText());
        }
        // Falls back to formatting createdAt in the device locale, with a medium date and short
        // time.
        holder.time.setText(message.sentAtLocal != null ? message.sentAtLocal
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(message.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sender;
        TextView text;
        ImageView image;
        TextView time;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.sg_message_sender);
            text = itemView.findViewById(R.id.sg_message_text);
            image = itemView.findViewById(R.id.sg_message_image);
            time = itemView.findViewById(R.id.sg_message_time);
        }
    }
}
