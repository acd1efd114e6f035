/*
 * Shows one social group's messages and posts new ones through the social group service. onCreate
 * decodes the group, builds the toolbar and a bottom-anchored list bound to mMessages; onResume
 * reloads all messages, replacing the list, and each successful send appends the message the
 * server returns. Both calls use the current member id and the group's socialGroupId, and any
 * failure shows a toast.
 */
package com.tordeno.android.golfer.groups;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.adapters.GroupMessagesAdapter;
import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.ToolbarActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A social group's chat: its messages and sending a new one. Reads extra "group" (Gson JSON of a
 * SocialGroup); the toolbar's right item opens the group's members.
 */
public class GroupChatActivity extends ToolbarActivity {
    private static final String TAG = GroupChatActivity.class.getName();
    /**
     * Extra key for the group's Gson JSON; GroupListActivity passes the same text, "group".
     */
    public static final String GROUP = "group";

    private SocialGroup mGroup;
    private String mMemberId;
    private SocialGroupService mService;
    /**
     * Final and handed to the adapter, so it is changed in place and the adapter is notified after
     * each change.
     */
    private final ArrayList<GroupMessage> mMessages = new ArrayList<>();
    private GroupMessagesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditTextField mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);

        // The extra must be present: mGroup is used without a null check from here on.
        mGroup = new Gson().fromJson(getIntent().getStringExtra(GROUP), SocialGroup.class);
        mMemberId = Common.getMemberID(this);
        mService = Common.getRetrofit(this).create(SocialGroupService.class);

        setupToolbar(mGroup.groupName, ApplicationPS.sharedInstance.getMenuSectionColor(),
                ApplicationPS.sharedInstance.getMenuSectionFontColor(), true, false, new ToolbarListener() {
                    @Override
                    public void onLeftItemClicked() {
                        onBackPressed();
                    }

                    @Override
                    public void onRightItemClicked() {
                        // The group goes on as JSON, just as this activity received it.
                        startActivity(new Intent(GroupChatActivity.this, GroupMembersActivity.class)
                                .putExtra(GroupMembersActivity.GROUP, new Gson().toJson(mGroup)));
                    }
                });
        setupToolbarRightItem(getString(R.string.sg_chat_members));
        // Colored after setupToolbarRightItem has set the item's text.
        toolbarRightTextItem.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        mRecyclerView = findViewById(R.id.sg_chat_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Stacking from the end fills the list from the bottom, so the newest messages sit next to
        // the input.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GroupMessagesAdapter(this, mMemberId, mMessages);
        mRecyclerView.setAdapter(mAdapter);

        mInput = findViewById(R.id.sg_chat_input);
        Button sendButton = findViewById(R.id.sg_chat_send_button);
        sendButton.setOnClickListener(v -> sendMessage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also picks up messages that arrived while another screen was
        // showing.
        loadMessages();
    }

    private void loadMessages() {
        mService.listMessages(mMemberId, mGroup.socialGroupId).enqueue(new Callback<ArrayList<GroupMessage>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<GroupMessage>> call, @NonNull Response<ArrayList<GroupMessage>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The whole list is replaced by the server's, so nothing stale is left from an
                    // earlier load.
                    mMessages.clear();
                    mMessages.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                    // Jumps to the last message after each load.
                    mRecyclerView.scrollToPosition(mMessages.size() - 1);
                } else {
                    Toast.makeText(GroupChatActivity.this, "Sorry, could not load the messages.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<GroupMessage>> call, @NonNull Throwable t) {
                Log.e(TAG, "failure loading messages", t);
                Toast.makeText(GroupChatActivity.this, "Sorry, could not load the messages.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendMessage() {
        String text = mInput.getText().toString().trim();
        // Blank or space-only input sends nothing and shows no message.
        if (text.length() == 0) {
            return;
        }
        GroupMessage message = new GroupMessage();
        // Only the type and trimmed text are set here; the server's reply is what gets listed.
        message.type = "text";
        message.text = text;
        mService.sendMessage(mMemberId, mGroup.socialGroupId, message).enqueue(new Callback<GroupMessage>() {
            @Override
            public void onResponse(@NonNull Call<GroupMessage> call, @NonNull Response<GroupMessage> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The input is cleared only on success, so the text stays for another try
                    // after a failure.
                    mInput.setText("");
                    // Appends the server's copy, so fields the server fills in are shown; only the
                    // new row is notified.
                    mMessages.add(response.body());
                    mAdapter.notifyItemInserted(mMessages.size() - 1);
                    mRecyclerView.scrollToPosition(mMessages.size() - 1);
                } else {
                    Toast.makeText(GroupChatActivity.this, "Sorry, the message was not sent.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<GroupMessage> call, @NonNull Throwable t) {
                Log.e(TAG, "failure sending message", t);
                Toast.makeText(GroupChatActivity.this, "Sorry, the message was not sent.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
