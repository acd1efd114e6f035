/*
 * Shows a searchable list of directory members handed in by the caller and acts on the ones the
 * user checks, in a way set by the launch mode. The static open overloads pack the members, mode,
 * and an optional group or limit into the intent. onCreate unpacks them and seeds the selection
 * from members that arrive already checked. The adapter reports each toggle through
 * onMemberChecked, which keeps mSelectedMembers and the action button in step. Dining reservation
 * and client form modes return the selection as an activity result, social group mode sends
 * invitations through SocialGroupService, and WATC mode asks to confirm a friend request on each
 * check.
 */
package com.tordeno.android.golfer.groups;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.adapters.GroupInviteMembersAdapter;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.watc.friends.services.FriendsService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberListActivity extends ProgressDialogActivity implements GroupInviteMembersAdapter.GroupInviteMembersListener {
    private static final String TAG = MemberListActivity.class.getName();
    /**
     * Intent extra keys shared by the open overloads and onCreate; the group travels as a Gson
     * JSON string under SOCIAL_GROUP rather than as a parcel.
     */
    private static final String MEMBERS = "members";
    private static final String SOCIAL_GROUP = "social_group";
    private static final String MODE = "mode";
    private static final String LIMIT = "limit";
    private String mMemberId;
    private String mClientId;
    private SocialGroupService mApi;

    private GroupInviteMembersAdapter mGroupInviteMembersAdapter;

    /**
     * mMembers is the full list from the caller and is what the filter searches; mFilteredMembers
     * is one buffer reused for every non-empty query.
     */
    private ArrayList<DirectoryMember> mMembers;
    private ArrayList<DirectoryMember> mFilteredMembers;
    /**
     * Current selection, read and changed by onMemberChecked, inviteFriend's failure path,
     * updateInviteButton and onInviteMembersClicked.
     */
    private ArrayList<DirectoryMember> mSelectedMembers;
    private SocialGroup mGroup;
    private MemberListMode mMode;
    private Button mInviteButton;
    /**
     * SELECTED_GOLFERS is the result extra holding the selection; REQUEST_CODE is the code start
     * uses for startActivityForResult in the result-returning modes.
     */
    public static final String SELECTED_GOLFERS = "selected_golfers";
    public static final int REQUEST_CODE = 198;
    /**
     * True when the list arrived with at least one member already checked; it switches the button
     * label from "Add" to "Update" and keeps the button visible with an empty selection, so the
     * caller can clear a previous choice.
     */
    private boolean mIsUpdating;
    /**
     * Maximum selection size in dining reservation and client form modes; it is 0 when no limit
     * extra was sent, and then every new check in those modes is refused.
     */
    private int mLimit;

    /**
     * Set while the invitation progress dialog is open so onBackPressed is ignored; cleared when
     * the dialog is dismissed or a request fails.
     */
    private boolean mIsSendingInvitation = false;

    /**
     * Open the screen and populate the list of member.
     *
     * @param context
     * @param options
     * @param members
     * @param mode This provides information on which screen should be launch (Social group, watc friends, etc)
     */
    public static void open(@NonNull Context context, @Nullable SocialGroup group, @NonNull ArrayList<DirectoryMember> members, @Nullable ActivityOptions options, @NonNull MemberListMode mode) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putParcelableArrayListExtra(MEMBERS, members);
        intent.putExtra(MODE, mode);
        // The group is serialized only for social group mode with a non-null group; social group
        // invitations read mGroup.socialGroupId, and only this overload supplies a group.
        if (mode == MemberListMode.SOCIAL_GROUP && group != null) {
            intent.putExtra(SOCIAL_GROUP, new Gson().toJson(group));
        }
        start(context, intent, options, mode);
    }

    /**
     * Opens without a group or limit, so mGroup stays null and mLimit reads back as 0.
     */
    public static void open(@NonNull Context context, @NonNull ArrayList<DirectoryMember> members, @Nullable ActivityOptions options, @NonNull MemberListMode mode) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putParcelableArrayListExtra(MEMBERS, members);
        intent.putExtra(MODE, mode);
        start(context, intent, options, mode);
    }

    /**
     * Adds the selection cap that onMemberChecked enforces in dining reservation and client form
     * modes.
     */
    public static void open(@NonNull Context context, @NonNull ArrayList<DirectoryMember> members, @Nullable ActivityOptions options, @NonNull MemberListMode mode, int limit) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putParcelableArrayListExtra(MEMBERS, members);
        intent.putExtra(MODE, mode);
        intent.putExtra(LIMIT, limit);
        start(context, intent, options, mode);
    }

    private static void start(Context context, Intent intent, ActivityOptions options, MemberListMode mode) {
        // When options are given, the activity is started without a request code whatever the
        // mode, so no result is delivered back to the caller.
        if(options == null) {
            if (mode == MemberListMode.DINING_RESERVATIONS || mode == MemberListMode.ClIENT_FORM) {
                // Returning a result needs an Activity; with any other context nothing is started
                // in these two modes.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
                }
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent, options.toBundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_group_invite);

        mApi = Common.getRetrofit(this).create(SocialGroupService.class);
        mMemberId = Common.getMemberID(this);
        mClientId = Common.getClientID(this);
        // The mode comes back as the Serializable enum written by open.
        mMode = (MemberListMode) getIntent().getSerializableExtra(MODE);
        mLimit = getIntent().getIntExtra(LIMIT, 0);

        String group = getIntent().getStringExtra(SOCIAL_GROUP);
        if (group != null) {
            Gson gson = new Gson();
            mGroup = gson.fromJson(group, SocialGroup.class);
        }

        // The caller's isChecked flags decide the initial selection and are shown by the adapter.
        mMembers = getIntent().getParcelableArrayListExtra(MEMBERS);
        mSelectedMembers = new ArrayList<>();

        // Seeds the selection from members already checked, so the button count starts at the
        // caller's previous choice.
        for (DirectoryMember member : mMembers) {
            if (member.isChecked) {
                mSelectedMembers.add(member);
            }
        }

        if (mSelectedMembers.size() > 0) {
            mIsUpdating = true;
        }

        mFilteredMembers = new ArrayList<>();

        // Runs last because the adapter is built on mMembers and updateInviteButton reads
        // mSelectedMembers.
        setupUI();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while an invitation request is in flight; the dismiss listener or
        // failure callback re-enables it.
        if (!mIsSendingInvitation) {
            super.onBackPressed();
        }
    }

    private void setupUI() {
        Toolbar toolbar = findViewById(R.id.sg_member_invite_toolbar);
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        ImageView backButton = findViewById(R.id.sg_member_invite_toolbar_left_item);
        backButton.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        TextView toolbarTitleTextView = findViewById(R.id.sg_member_invite_toolbar_title);
        toolbarTitleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        toolbarTitleTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        // Every mode other than social group gets the fixed title "Members".
        toolbarTitleTextView.setText(mMode == MemberListMode.SOCIAL_GROUP ? getString(R.string.sg_invite_toolbar_title) : "Members");

        EditTextField addMemberFilter = findViewById(R.id.addMemberFilter);
        addMemberFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters from the full mMembers list, not from the previous
                // result.
                filterMembers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RecyclerView addMemberListView = findViewById(R.id.addMemberListView);
        // The final flag is true only in WATC mode.
        mGroupInviteMembersAdapter = new GroupInviteMembersAdapter(this, mMembers, mClientId, this, mMode == MemberListMode.WATC);
        addMemberListView.setAdapter(mGroupInviteMembersAdapter);
        addMemberListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));

        mInviteButton = findViewById(R.id.btnInviteMember);
        mInviteButton.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
        mInviteButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        // Starts hidden; updateInviteButton then decides visibility and text from the seeded
        // selection and mode.
        mInviteButton.setVisibility(View.GONE);

        updateInviteButton();
    }

    /**
     * Method to filter member using letters provided by user.
     *
     * @param text Filter's text used to search for members
     */
    private void filterMembers(String text) {
        // An empty query hands the adapter the full list again.
        if (text.length() == 0) {
            mGroupInviteMembersAdapter.filterMembers(mMembers);
        } else {
            // The same buffer object is passed to the adapter each time, so it is cleared first to
            // keep earlier matches from piling up.
            mFilteredMembers.clear();
            String query = text.toLowerCase();

            for (DirectoryMember member : mMembers) {
                StringBuilder fullName = new StringBuilder();
                // Builds "first last", or just the name that is present. For firstName "Ann" and
                // lastName "Lee", the query "N L" lowercases to "n l" and matches "ann lee".
                if (member.firstName != null && member.lastName != null) {
                    fullName.append(member.firstName).append(" ").append(member.lastName);
                } else if (member.firstName != null) {
                    fullName.append(member.firstName);
                } else if (member.lastName != null) {
                    fullName.append(member.lastName);
                }

                // Members with neither name produce an empty string and never match a non-empty
                // query.
                if (fullName.toString().length() > 0 && fullName.toString().toLowerCase().contains(query)) {
                    mFilteredMembers.add(member);
                }
            }

            mGroupInviteMembersAdapter.filterMembers(mFilteredMembers);
        }
    }

    /**
     * Display or hide the invite button.
     */
    private void updateInviteButton() {
        // Example: in dining reservation mode with 2 of a limit of 4 selected and no preselection,
        // the label is formatted from "Add", 2, 4 and "Guest"; client form mode uses "Member"
        // instead.
        if (mSelectedMembers.size() > 0) {
            mInviteButton.setVisibility(View.VISIBLE);
            if (mMode == MemberListMode.SOCIAL_GROUP) {
                mInviteButton.setText(getString(R.string.sg_member_invite_button, mSelectedMembers.size()));
            } else if (mMode == MemberListMode.DINING_RESERVATIONS || mMode == MemberListMode.ClIENT_FORM){
                String addString = !mIsUpdating ? "Add" : "Update";
                String memberString = mMode == MemberListMode.DINING_RESERVATIONS ? "Guest" : "Member";
                mInviteButton.setText(getString(R.string.dr_member_invite_button, addString, mSelectedMembers.size(), mLimit, memberString));
            }
        } else {
            // With nothing selected, the button stays visible as "Update" only when the caller
            // sent a preselection, so returning an empty list clears it.
            if ((mMode == MemberListMode.DINING_RESERVATIONS || mMode == MemberListMode.ClIENT_FORM) && mIsUpdating) {
                mInviteButton.setVisibility(View.VISIBLE);
                mInviteButton.setText("Update");
            } else {
                mInviteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calls the superclass directly, so this toolbar button closes the screen even while an
     * invitation is being sent.
     */
    public void onBackButtonClicked(View view) {
        super.onBackPressed();
    }

    /**
     * Execute action when the button is clicked.
     *
     * @param view
     */
    public void onInviteMembersClicked(View view) {
        // Result modes send nothing over the network; they hand the selection back to the caller
        // and close.
        if (mMode == MemberListMode.DINING_RESERVATIONS || mMode == MemberListMode.ClIENT_FORM){
            Intent intent = new Intent();
            intent.putExtra(SELECTED_GOLFERS, mSelectedMembers);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The flag is raised before the dialog shows, so back is blocked for the whole
            // request.
            mIsSendingInvitation = true;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.progress_info_dialog, null);
            dialogBuilder.setView(dialogView);

            ImageView iconImageView = dialogView.findViewById(R.id.progress_dialog_icon);
            iconImageView.setVisibility(View.GONE);
            ProgressBar dialogProgressBar = dialogView.findViewById(R.id.progress_dialog_progress_bar);
            TextView dialogText = dialogView.findViewById(R.id.progress_dialog_text);
            dialogText.setText(getString(R.string.sg_invite_progess_text));

            AlertDialog dialog = dialogBuilder.create();
            // Touches outside the dialog cannot dismiss it, so the flag stays set until the
            // request ends.
            dialog.setCanceledOnTouchOutside(false);
            // Any dismissal, including the one after success, clears the flag.
            dialog.setOnDismissListener(d -> mIsSendingInvitation = false);
            dialog.show();

            // A single selection uses the one-member endpoint, and larger selections send the list
            // of IDs in one call.
            if (mSelectedMembers.size() == 1) {
                // Use invite member
                mApi.inviteMember(mMemberId, mGroup.socialGroupId, mSelectedMembers.get(0).memberId).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // Non-2xx responses take the same path as network errors, so the user sees
                        // one error message.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IllegalStateException("HTTP " + response.code()));
                            return;
                        }
                        iconImageView.setVisibility(View.VISIBLE);
                        dialogProgressBar.setVisibility(View.GONE);
                        dialogText.setText(getString(R.string.sg_invite_progress_text_desc));
                        dialogText.setGravity(Gravity.CENTER);

                        // Shows the success state for 2000 ms, then dismisses the dialog and
                        // closes the screen; the handler is bound to the thread this callback runs
                        // on.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            dialog.dismiss();
                            finish();
                        }, 2000);
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // On failure the dialog closes and the screen stays open with the
                        // selection intact, so the user can try again.
                        mIsSendingInvitation = false;
                        dialog.dismiss();
                        Log.e(TAG, "failure inviting member to group", t);
                        Toast.makeText(MemberListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // The list endpoint takes member IDs only, collected in selection order.
                ArrayList<String> memberIdList = new ArrayList<>();
                for (DirectoryMember mem : mSelectedMembers) {
                    memberIdList.add(mem.memberId);
                }
                // Use invite members
                mApi.inviteMembers(mMemberId, mGroup.socialGroupId, memberIdList).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IllegalStateException("HTTP " + response.code()));
                            return;
                        }
                        iconImageView.setVisibility(View.VISIBLE);
                        dialogProgressBar.setVisibility(View.GONE);

                        dialogText.setText(getString(R.string.sg_invite_progress_text_desc));

                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            dialog.dismiss();
                            finish();
                        }, 2000);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mIsSendingInvitation = false;
                        dialog.dismiss();
                        Log.e(TAG, "failure inviting member to group", t);
                        Toast.makeText(MemberListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Sends a friend request for one member in WATC mode, showing the shared progress overlay
     * while it runs.
     */
    private void inviteFriend(DirectoryMember member) {
        startProgress(getResources().getString(R.string.friends_invite_sending_invite));
        FriendsService friendsService = Common.getRetrofit(this).create(FriendsService.class);
        friendsService.createFriendship(mMemberId, member.memberId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                    return;
                }
                // On success the screen closes through onBackPressed; the sending flag is never
                // set in this mode, so back is not blocked.
                endProgress();
                onBackPressed();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // On failure the check is undone in the model, the selection and the adapter, so
                // the list no longer shows the member as chosen.
                member.isChecked = false;
                mSelectedMembers.remove(member);
                mGroupInviteMembersAdapter.notifyDataSetChanged();
                updateInviteButton();

                endProgress();

                Toast.makeText(MemberListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onMemberChecked(DirectoryMember member, boolean isChecked) {
        // Guard so a toggle never hits a null selection list.
        if (mSelectedMembers == null) {
            mSelectedMembers = new ArrayList<>();
        }
        if (isChecked) {
            // At the cap, the new check is reverted and the list refreshed without changing the
            // selection. Example: with mLimit 2 and two members selected, a third check is undone.
            if ((mMode == MemberListMode.DINING_RESERVATIONS || mMode == MemberListMode.ClIENT_FORM) && mSelectedMembers.size() >= mLimit) {
                member.isChecked = false;
                mGroupInviteMembersAdapter.notifyDataSetChanged();
            } else {
                mSelectedMembers.add(member);
            }

            // In WATC mode every check opens a confirmation; confirming sends the friend request,
            // and declining undoes the check just as a failed request does.
            if (mMode == MemberListMode.WATC) {
                Common.showAlertDialog(this,
                        getResources().getString(R.string.friends_invite_request_title),
                        String.format(getResources().getString(R.string.friends_invite_request_body), member.getFullName()),
                        getResources().getString(R.string.friends_invite_request_confirm),
                        getResources().getString(R.string.no),
                        () -> {
                            inviteFriend(member);
                        },
                        () -> {
                            member.isChecked = false;
                            mSelectedMembers.remove(member);
                            mGroupInviteMembersAdapter.notifyDataSetChanged();
                            updateInviteButton();
                        },
                        null);
            }
        } else {
            // Unchecking removes the member; removing one that is not in the list leaves it
            // unchanged.
            mSelectedMembers.remove(member);
        }

        // This button should be always hide for the WATC mode.
        if (mMode != MemberListMode.WATC) {
            updateInviteButton();
        }
    }
}
