/*
 * Lists the member's social groups from the service, split into an invitations section and a
 * joined-groups section, each under a header string in one mixed list. Every resume,
 * pull-to-refresh and finished swipe action calls loadGroups, which rebuilds mItems and hands it
 * to the adapter. A swipe becomes one of five service calls chosen by whether the row is an
 * invitation, the swipe direction and the mute flag; taps open the chat for joined groups only.
 */
package com.tordeno.android.golfer.groups;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.adapters.GroupListAdapter;
import com.tordeno.android.golfer.groups.callbacks.GroupListItemTouchCallback;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ToolbarActivity;
import com.tordeno.android.widget.StickyHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's social groups under sticky headers: invitations first, then the groups joined.
 * Tapping a group opens its chat; swiping left leaves a group or accepts an invitation, swiping
 * right mutes or unmutes a group or ignores an invitation; "+" creates a group.
 */
public class GroupListActivity extends ToolbarActivity implements GroupListAdapter.GroupListClickListener,
        GroupListItemTouchCallback.GroupListItemTouchCallbackListener {
    private static final String TAG = GroupListActivity.class.getName();

    private SocialGroupService mService;
    private String mMemberId;
    /**
     * Holds header Strings and SocialGroup rows in display order; onSwiped reads it by adapter
     * position, so it must be the list the adapter shows.
     */
    private ArrayList<Object> mItems = new ArrayList<>();
    private GroupListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_groups);

        mService = Common.getRetrofit(this).create(SocialGroupService.class);
        mMemberId = Common.getMemberID(this);

        setupToolbar(getString(R.string.sg_list_toolbar_title), ApplicationPS.sharedInstance.getMenuSectionColor(),
                ApplicationPS.sharedInstance.getMenuSectionFontColor(), true, false, new ToolbarListener() {
                    @Override
                    public void onLeftItemClicked() {
                        onBackPressed();
                    }

                    @Override
                    public void onRightItemClicked() {
                        startActivity(new Intent(GroupListActivity.this, GroupCreateActivity.class));
                    }
                });
        setupToolbarRightItem(getString(R.string.sg_list_new_group));
        toolbarRightTextItem.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        mEmptyTextView = findViewById(R.id.sg_list_empty_text);
        mSwipeRefreshLayout = findViewById(R.id.sg_list_swipe_refresh);
        // Pull-to-refresh runs the same load as onResume.
        mSwipeRefreshLayout.setOnRefreshListener(this::loadGroups);

        RecyclerView recyclerView = findViewById(R.id.sg_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter starts with the empty list; each load passes a new one through refresh.
        mAdapter = new GroupListAdapter(this, this, mItems);
        recyclerView.setAdapter(mAdapter);
        // The decoration takes the adapter, which supplies the header rows that stick at the top.
        recyclerView.addItemDecoration(new StickyHeaderItemDecoration(recyclerView, mAdapter));
        // Drag flags are 0, so rows can only be swiped, left or right; this activity gets the
        // onSwiped calls.
        new ItemTouchHelper(new GroupListItemTouchCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this, this))
                .attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a group made in GroupCreateActivity or changed elsewhere
        // shows on return.
        loadGroups();
    }

    private void loadGroups() {
        // The spinner is turned off in both callbacks, also when the response is an error.
        mSwipeRefreshLayout.setRefreshing(true);
        mService.listGroups(mMemberId).enqueue(new Callback<List<SocialGroup>>() {
            @Override
            public void onResponse(@NonNull Call<List<SocialGroup>> call, @NonNull Response<List<SocialGroup>> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                // On an error the old list stays shown.
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(GroupListActivity.this, "Sorry, could not load your groups.", Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<Object> invites = new ArrayList<>();
                ArrayList<Object> groups = new ArrayList<>();
                for (SocialGroup group : response.body()) {
                    (group.isInvite() ? invites : groups).add(group);
                }
                // A new list is assigned before refresh, keeping mItems the same object the
                // adapter shows. Example: one invite and two groups give [invites header, invite,
                // groups header, group, group]; an empty section gets no header.
                mItems = new ArrayList<>();
                if (!invites.isEmpty()) {
                    mItems.add(getString(R.string.sg_list_header_invites));
                    mItems.addAll(invites);
                }
                if (!groups.isEmpty()) {
                    mItems.add(getString(R.string.sg_list_header_groups));
                    mItems.addAll(groups);
                }
                // The empty text shows only when both sections are empty.
                mEmptyTextView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.refresh(mItems);
            }

            @Override
            public void onFailure(@NonNull Call<List<SocialGroup>> call, @NonNull Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                Log.e(TAG, "failure listing groups", t);
                Toast.makeText(GroupListActivity.this, "Sorry, could not load your groups.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onGroupClicked(SocialGroup socialGroup, int adapterPosition) {
        // Invitations do not open a chat; they are handled by swiping.
        if (!socialGroup.isInvite()) {
            // The literal "group" matches GroupChatActivity.GROUP.
            startActivity(new Intent(this, GroupChatActivity.class).putExtra("group", new Gson().toJson(socialGroup)));
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // A stale position or a header row does nothing.
        if (position == RecyclerView.NO_POSITION || !(mItems.get(position) instanceof SocialGroup)) {
            return;
        }
        SocialGroup group = (SocialGroup) mItems.get(position);
        Call<ResponseBody> call;
        // Invitation: left accepts, right ignores. Joined group: left leaves, right unmutes if
        // muted and mutes otherwise.
        if (group.isInvite()) {
            call = direction == ItemTouchHelper.LEFT ? mService.acceptInvite(mMemberId, group.socialGroupId)
                    : mService.ignoreInvite(mMemberId, group.socialGroupId);
        } else if (direction == ItemTouchHelper.LEFT) {
            call = mService.leaveGroup(mMemberId, group.socialGroupId);
        } else {
            call = group.isMuted ? mService.unmuteGroup(mMemberId, group.socialGroupId)
                    : mService.muteGroup(mMemberId, group.socialGroupId);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(GroupListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
                // Reloads after any response, even an error, so the list shows the server's state
                // after the swipe.
                loadGroups();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "failure updating group " + group.socialGroupId, t);
                Toast.makeText(GroupListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                // A failed call also reloads the list, so the swiped row is shown again from the
                // server's data.
                loadGroups();
            }
        });
    }
}
