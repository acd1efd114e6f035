/*
 * Shows the members of the social group passed in the "group" extra in a four-column grid and lets
 * the signed-in member add or remove members. Each resume fetches the member list into
 * mLoadedMembers. setEditMode then rebuilds mMembers, the list the adapter draws, from it, putting
 * an add tile first when in edit mode. In edit mode the adapter's taps reach removeMember: row 0
 * fetches the club directory and opens the member picker, and any other row deletes that member on
 * the server and reloads.
 */
package com.tordeno.android.golfer.groups;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.adapters.GroupMembersAdapter;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.Directory;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.models.SocialGroupMember;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ToolbarActivity;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A social group's members. "Edit" switches the adapter to edit mode: its first tile then adds
 * members (through the member picker) and tapping another member removes them from the group.
 * Reads extra "group" (Gson JSON of a SocialGroup).
 */
public class GroupMembersActivity extends ToolbarActivity implements GroupMembersAdapter.GroupMembersOnClickListener {
    private static final String TAG = GroupMembersActivity.class.getName();
    public static final String GROUP = "group";

    /**
     * Parsed from the "group" extra. Only socialGroupId is used here, as the group path id, and
     * the whole object is passed on to the picker.
     */
    private SocialGroup mGroup;
    /**
     * Signed-in member's id from Common. It is sent as the golferId path segment of each call and
     * given to the adapter.
     */
    private String mMemberId;
    private SocialGroupService mService;
    /**
     * Passed to the adapter at construction. setEditMode clears and refills this one instance and
     * never reassigns it.
     */
    private final ArrayList<SocialGroupMember> mMembers = new ArrayList<>();
    /**
     * Last list the server returned, without the add tile. Toggling edit mode rebuilds mMembers
     * from it with no new request, and addMembers uses it to mark who is already in the group.
     */
    private final ArrayList<SocialGroupMember> mLoadedMembers = new ArrayList<>();
    private GroupMembersAdapter mAdapter;
    private TextView mEditButton;
    /**
     * Flipped by the toolbar's right item. It is kept across reloads, so a reload during editing
     * keeps the add tile.
     */
    private boolean mIsEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_group_members);

        // The extra must be present: Gson returns null for a null string, and every later call
        // reads mGroup.socialGroupId.
        mGroup = new Gson().fromJson(getIntent().getStringExtra(GROUP), SocialGroup.class);
        mMemberId = Common.getMemberID(this);
        mService = Common.getRetrofit(this).create(SocialGroupService.class);

        setupToolbar(getString(R.string.sg_members_toolbar_title), ApplicationPS.sharedInstance.getMenuSectionColor(),
                ApplicationPS.sharedInstance.getMenuSectionFontColor(), true, false, new ToolbarListener() {
                    @Override
                    public void onLeftItemClicked() {
                        onBackPressed();
                    }

                    @Override
                    public void onRightItemClicked() {
                        setEditMode(!mIsEditMode);
                    }
                });
        // The right text item starts as "Edit" and is kept as mEditButton so setEditMode can swap
        // its label.
        setupToolbarRightItem(getString(R.string.sg_members_edit));
        toolbarRightTextItem.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        mEditButton = toolbarRightTextItem;

        RecyclerView recyclerView = findViewById(R.id.sg_members_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The activity is the click listener, so edit-mode taps arrive in removeMember with an
        // index into mMembers.
        mAdapter = new GroupMembersAdapter(this, mMemberId, mMembers, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also picks up changes made in the member picker opened by
        // addMembers.
        loadMembers();
    }

    /**
     * In edit mode the list starts with the add-member tile, an entry that is no member.
     */
    private void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        mEditButton.setText(getString(isEditMode ? R.string.sg_members_done : R.string.sg_members_edit));
        // Rebuild order puts the add tile at index 0, which removeMember relies on. For example,
        // three loaded members in edit mode give four rows: the tile at 0 and the members at 1 to
        // 3.
        mMembers.clear();
        if (isEditMode) {
            SocialGroupMember addTile = new SocialGroupMember();
            // An empty id marks the tile as a row that is no member.
            addTile.memberId = "";
            addTile.firstName = getString(R.string.sg_members_add_first);
            addTile.lastName = getString(R.string.sg_members_add_last);
            mMembers.add(addTile);
        }
        mMembers.addAll(mLoadedMembers);
        // mMembers is complete before the adapter is told the new mode.
        mAdapter.setEditMode(isEditMode);
    }

    private void loadMembers() {
        mService.listMembers(mMemberId, mGroup.socialGroupId).enqueue(new Callback<ArrayList<SocialGroupMember>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<SocialGroupMember>> call, @NonNull Response<ArrayList<SocialGroupMember>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The cache is only replaced on a successful, non-empty answer, so a failed
                    // load leaves the previous list on screen.
                    mLoadedMembers.clear();
                    mLoadedMembers.addAll(response.body());
                    // Passing the current mode rebuilds mMembers without changing edit mode.
                    setEditMode(mIsEditMode);
                } else {
                    Toast.makeText(GroupMembersActivity.this, "Sorry, could not load the members.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<SocialGroupMember>> call, @NonNull Throwable t) {
                Log.e(TAG, "failure loading members", t);
                Toast.makeText(GroupMembersActivity.this, "Sorry, could not load the members.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * In edit mode the adapter reports taps on every row but the member's own; row 0 is the
     * add-member tile.
     */
    @Override
    public void removeMember(int position) {
        // Row 0 is only tappable as the add tile, since outside edit mode no taps reach this
        // method.
        if (position == 0) {
            addMembers();
            return;
        }
        // position counts the add tile, so position 1 is the first loaded member.
        SocialGroupMember member = mMembers.get(position);
        mService.removeMember(mMemberId, mGroup.socialGroupId, member.memberId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(GroupMembersActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
                // Reloads even after an unsuccessful answer, so the grid matches what the server
                // now holds.
                loadMembers();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "failure removing member " + member.memberId, t);
                Toast.makeText(GroupMembersActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the member picker on the directory, less the member, with those in the group marked.
     */
    private void addMembers() {
        startProgress("Getting members...");
        mService.listDirectory(Common.getClientID(this)).enqueue(new Callback<Directory>() {
            @Override
            public void onResponse(@NonNull Call<Directory> call, @NonNull Response<Directory> response) {
                // The progress indicator is ended first on every path, including failure.
                endProgress();
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(GroupMembersActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Builds the picker list. It skips the signed-in member and marks isInGroup when
                // the id matches any loaded member; |= keeps a match once found. For example, a
                // directory of A, B and C, with self B and group holding C, gives A unmarked and C
                // marked.
                ArrayList<DirectoryMember> directoryMembers = new ArrayList<>();
                for (DirectoryMember directoryMember : response.body().raw) {
                    if (directoryMember.memberId.equals(mMemberId)) {
                        continue;
                    }
                    for (SocialGroupMember member : mLoadedMembers) {
                        directoryMember.isInGroup |= directoryMember.memberId.equals(member.memberId);
                    }
                    directoryMembers.add(directoryMember);
                }
                // Opened in SOCIAL_GROUP mode with the group and the prepared directory list.
                MemberListActivity.open(GroupMembersActivity.this, mGroup, directoryMembers, null, MemberListMode.SOCIAL_GROUP);
            }

            @Override
            public void onFailure(@NonNull Call<Directory> call, @NonNull Throwable t) {
                endProgress();
                Log.e(TAG, "failure listing the directory", t);
                Toast.makeText(GroupMembersActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
