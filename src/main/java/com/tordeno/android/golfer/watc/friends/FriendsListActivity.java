package com.tordeno.android.golfer.watc.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.Directory;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.watc.friends.adapters.FriendsListAdapter;
import com.tordeno.android.golfer.watc.friends.services.FriendsService;
import com.tordeno.android.golfer.watc.models.Friendship;
import com.tordeno.android.golfer.watc.models.FriendshipsResponse;
import com.tordeno.android.golfer.watc.services.WATCService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SwipeItemTouchCallback;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This activity displays the users WATC status with other participants of the same membership.
 *
 * 1. It can show mutual (friends), sent pending (you sent them a request), and received pending (they sent you a request)
 * 2. The recycler view allows you to do various things based on the state
 *    - swipe left on a friend relationship will allow you to remove it.
 *    - clicking on a received pending allows you to accept or decline the relationship
 *    - clicking on a sent pending allows you to cancel it
 *    - clicking on a mutual will launch into the group chat activity for the two of you.
 *
 */
public class FriendsListActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener, FriendsListAdapter.FriendshipListListener, SwipeRefreshLayout.OnRefreshListener, SwipeItemTouchCallback.SwipeItemTouchCallbackListener {

    public static final String FRIEND_REQUEST_KEY = "friendrequest";
    public static final String FRIEND_ACCEPTED_KEY = "friendrequestaccepted";
    public static final String FRIENDSHIP_ID_KEY = "friendrequestid";
    private static final String TAG = "FriendsListActivity";

    private FriendsService mFriendsService;
    private SocialGroupService mSocialGroupsService;
    private WATCService mWATCService;

    private ToolbarView mToolbarView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private FriendsListAdapter mAdapter;
    private String mGolferId;
    private FriendshipsResponse mFriendships;
    private CustomTextView mEmptyDataTextView;
    private int mFriendshipRequestIdToLaunch;

    private BroadcastReceiver friendshipActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(FRIEND_ACCEPTED_KEY)) {
                loadData();
            } else if (intent.getAction().equalsIgnoreCase(FRIEND_REQUEST_KEY)) {
                mFriendshipRequestIdToLaunch = intent.getIntExtra(FRIENDSHIP_ID_KEY, 0);
                loadData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);
        mGolferId = Common.getMemberID(this);
        Retrofit retrofit = Common.getRetrofit(this);
        mSocialGroupsService = retrofit.create(SocialGroupService.class);
        mWATCService = retrofit.create(WATCService.class);
        mFriendsService = retrofit.create(FriendsService.class);
        mAdapter = new FriendsListAdapter(this, null, this);
        mFriendshipRequestIdToLaunch = getIntent().getIntExtra(FRIENDSHIP_ID_KEY, 0);
        setupUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FRIEND_ACCEPTED_KEY);
        filter.addAction(FRIEND_REQUEST_KEY);
        LocalBroadcastManager.getInstance(this).registerReceiver(friendshipActionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(friendshipActionReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "loading data...");
        loadData();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Friends List", null);
    }

    private void setupUI() {
        mToolbarView = findViewById(R.id.friends_list_toolbar);
        mToolbarView.setToolbarViewListener(this);
        mToolbarView.setToolbarTitle(getResources().getString(R.string.friends_title));
        setSupportActionBar(mToolbarView);

        mSwipeRefreshLayout = findViewById(R.id.friends_list_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ApplicationPS.sharedInstance.getMenuSectionColor());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mRecyclerView = findViewById(R.id.friends_list_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        SwipeItemTouchCallback touchCallback = new SwipeItemTouchCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT, this, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        mEmptyDataTextView = findViewById(R.id.friends_list_empty_data_text_view);
        mEmptyDataTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 20.0F);
    }

    private void setUpForEmptyData() {
        boolean isEmpty = mFriendships == null || mFriendships.isEmpty();
        mEmptyDataTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    final void loadData() {
        if(!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        mWATCService.getFriendships(mGolferId, false).enqueue(new Callback<FriendshipsResponse>() {
            @Override
            public void onResponse(Call<FriendshipsResponse> call, Response<FriendshipsResponse> response) {
                mSwipeRefreshLayout.setRefreshing(false);

                if(response != null && response.body() != null) {
                    mFriendships = response.body();
                    mAdapter.updateDataSource(mFriendships.flattened());
                    setUpForEmptyData();

                    if(mFriendshipRequestIdToLaunch > 0 && mFriendships.receivedPending != null && mFriendships.receivedPending.size() > 0) {
                        for(Friendship friendship: mFriendships.receivedPending) {
                            if(friendship.id.intValue() == mFriendshipRequestIdToLaunch) {
                                mFriendshipRequestIdToLaunch = 0;
                                onFriendshipClicked(friendship);
                            }
                        }
                    }

                } else {
                    setUpForEmptyData();
                }
            }

            @Override
            public void onFailure(Call<FriendshipsResponse> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(FriendsListActivity.this, "Unable to fetch your friends at this time.", Toast.LENGTH_SHORT).show();
                setUpForEmptyData();
            }
        });
    }

    private void loadMemberInviteList() {
        startProgress("Getting members...");

        SocialGroupService socialGroupService = Common.getRetrofit(this).create(SocialGroupService.class);
        final ArrayList<String> existingFriendships = new ArrayList<>();
        if(mFriendships != null && mFriendships.mutual != null) {
            for(Friendship friendship: mFriendships.mutual) {
                existingFriendships.add(friendship.golferId.toString());
            }
        }

        if(mFriendships != null && mFriendships.sentPending != null) {
            for(Friendship friendship: mFriendships.sentPending) {
                existingFriendships.add(friendship.golferId.toString());
            }
        }

        final FriendsListActivity self = this;
        socialGroupService.listDirectory(Common.getClientID(this)).enqueue(new Callback<Directory>() {
            @Override
            public void onResponse(Call<Directory> call, Response<Directory> response) {
                if (response.isSuccessful() && response.body() != null && response.body().raw.size() > 0) {

                    ArrayList<DirectoryMember> filteredMembers = new ArrayList<>();
                    for(DirectoryMember directoryMember: response.body().raw) {
                        if(!directoryMember.memberId.equals(self.mGolferId) && !existingFriendships.contains(directoryMember.memberId)) {
                            filteredMembers.add(directoryMember);
                        }
                    }

                    endProgress();
                    MemberListActivity.open(self, null, filteredMembers, null, MemberListMode.WATC);
                } else {
                    endProgress();
                    Log.e(TAG, "failure listing group members");
                    Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Directory> call, Throwable t) {
                endProgress();
                Log.e(TAG, "failure listing group members", t);
                Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    // ----- ToolbarViewListener -----

    @Override
    public void leftOptionClicked() {
        finish();
    }

    @Override
    public void rightOptionClicked() {
        loadMemberInviteList();
    }

    // ----- FriendshipListListener -----
    @Override
    public void onFriendshipClicked(Friendship friendship) {
        switch(friendship.state) {
            case MUTUAL:
                startProgress("Getting message thread...");
                mSocialGroupsService.fetchGroup(mGolferId, friendship.socialGroupId.toString()).enqueue(new Callback<List<SocialGroup>>() {
                    @Override
                    public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                        endProgress();
                        Intent intent = new Intent(FriendsListActivity.this, GroupChatActivity.class);
                        if(response.body() != null && !response.body().isEmpty()) {
                            intent.putExtra("group", new Gson().toJson(response.body().get(0)));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                        endProgress();
                        Toast.makeText(FriendsListActivity.this, "Unable to fetch message thread.", Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case SENT_PENDING:
                // present an option for the golfer to cancel the friendship
                Common.showAlertDialog(this, getResources().getString(R.string.friends_cancel_request_title),
                        String.format(getResources().getString(R.string.friends_cancel_request_body), friendship.fullName()),
                        getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        () -> {
                            startProgress(getResources().getString(R.string.friends_cancel_progress_text));
                            mFriendsService.cancelFriendship(mGolferId, friendship.id).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if (!response.isSuccessful()) {
                                        onFailure(call, new IllegalStateException("HTTP " + response.code()));
                                        return;
                                    }
                                    endProgress();
                                    Toast.makeText(FriendsListActivity.this, "Friend request canceled.", Toast.LENGTH_SHORT).show();
                                    loadData();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    endProgress();
                                    Toast.makeText(FriendsListActivity.this, "Unable to cancel at this time. Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }, null,
                        () -> {
                            // do the reload if user cancels action.
                            loadData();
                        });

                break;

            case RECEIVED_PENDING:
                // present an option for the golfer to accept or decline the friendship.
                Common.showAlertDialog(this, getResources().getString(R.string.friends_accept_request_title),
                        String.format(getResources().getString(R.string.friends_accept_request_body), friendship.fullName()),
                        getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        () -> {
                            // accept
                            startProgress(getResources().getString(R.string.friends_accept_progress_text));
                            mFriendsService.acceptFriendship(mGolferId, friendship.id).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if (!response.isSuccessful()) {
                                        onFailure(call, new IllegalStateException("HTTP " + response.code()));
                                        return;
                                    }
                                    endProgress();
                                    Toast.makeText(FriendsListActivity.this, "Friend request accepted.", Toast.LENGTH_SHORT).show();
                                    loadData();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    endProgress();
                                    Toast.makeText(FriendsListActivity.this, "Unable to accept friend request. Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }, () -> {
                            // decline
                            startProgress(getResources().getString(R.string.friends_declining_progress_text));
                            mFriendsService.declineFriendship(mGolferId, friendship.id).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if (!response.isSuccessful()) {
                                        onFailure(call, new IllegalStateException("HTTP " + response.code()));
                                        return;
                                    }
                                    endProgress();
                                    Toast.makeText(FriendsListActivity.this, "Friend request declined.", Toast.LENGTH_SHORT).show();
                                    loadData();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    endProgress();
                                    Toast.makeText(FriendsListActivity.this, "Unable to decline friend request. Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        },
                        () -> {
                            // do the reload if user cancels operation
                            loadData();
                        });
                break;
        }
    }

    // ----- Swipe Refresh Layout -----

    @Override
    public void onRefresh() {
        loadData();
    }

    // ----- SwipeItemTouchCallbackListener -----

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if(viewHolder instanceof FriendsListAdapter.ViewHolder) {
            Friendship friendship = ((FriendsListAdapter.ViewHolder)viewHolder).getFriendship();
            if(friendship != null && friendship.state == Friendship.State.MUTUAL) {
                Common.showAlertDialog(this, getResources().getString(R.string.friends_remove_mutual_request_title),
                        String.format(getResources().getString(R.string.friends_remove_mutual_request_body), friendship.fullName()),
                        getResources().getString(R.string.yes),
                        getResources().getString(R.string.cancel), () -> {
                            startProgress(getResources().getString(R.string.friends_removing_mutual_progress_text));
                            mFriendsService.removeMutualFriendship(mGolferId, friendship.id).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    endProgress();
                                    loadData();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    endProgress();
                                }
                            });
                        }, () -> loadData(), () -> loadData());


            } else {
                // nothing to remove: the reload puts the swiped row back.
                loadData();
            }
        }
    }

}
