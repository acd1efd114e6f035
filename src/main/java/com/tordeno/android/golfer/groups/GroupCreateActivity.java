/*
 * Creates a social group from a name, an optional description and an optional avatar photo, then
 * moves the member straight on to inviting others. The photo comes back from PhotoSelectorActivity
 * through onActivityResult and is held in mSelectedImage, whose presence decides whether
 * onRightToolbarButtonClicked sends the group as a plain object or as a multipart upload. A
 * successful create returns the new id, which loadMemberInviteList uses to fetch the client's
 * directory, drop the current member and open MemberListActivity with the new group. setupUI must
 * run in onCreate first, since both later steps read the edit-text fields it assigns.
 */
package com.tordeno.android.golfer.groups;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.tordeno.android.golfer.PhotoSelectorActivity;
import com.tordeno.android.golfer.PhotoSelectorOptions;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.Directory;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.IdResponse;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.ProgressDialogActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Owns the group-creation form; progress dialogs come from ProgressDialogActivity through
 * startProgress and endProgress.
 */
public class GroupCreateActivity extends ProgressDialogActivity {
    private static final String TAG = GroupCreateActivity.class.getName();

    /**
     * Read once in onCreate; it is both the owner passed to createGroup and the member filtered
     * out of the invite list.
     */
    private String mMemberId;
    private EditTextField mGroupNameEditText;
    private EditTextField mGroupDescriptionEditText;

    /**
     * Stays null until the photo selector returns RESULT_OK; a non-null value switches creation to
     * the multipart request.
     */
    private File mSelectedImage;

    /* Activity lifecycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_groups_new);

        mMemberId = Common.getMemberID(this);

        setupUI();
    }

    /* Image Callback */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both views are looked up before any branch, so they are available whichever result code
        // arrives.
        ImageView avatarImage = findViewById(R.id.ivGroupAvatar);
        TextView avatarText = findViewById(R.id.tvGroupAvatar);

        super.onActivityResult(requestCode, resultCode, data);

        // Only the photo selector's request code is handled; any other result code, such as a
        // cancel, leaves the avatar and mSelectedImage as they were.
        switch (requestCode) {
            // photo selector result
            case PhotoSelectorActivity.REQUEST_CODE:
                if (resultCode == PhotoSelectorActivity.RESULT_ERROR) {
                    Toast.makeText(this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    // On error the placeholder label is shown again so the user can tap it to
                    // retry.
                    avatarText.setVisibility(View.VISIBLE);
                } else if (resultCode == PhotoSelectorActivity.RESULT_OK) {
                    // On RESULT_OK the intent is expected to carry the picked file's path under
                    // the filePath extra.
                    File file = new File(data.getStringExtra("filePath"));

                    avatarImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    avatarText.setVisibility(View.GONE);

                    // A later pick replaces this file, so only the most recent photo is uploaded.
                    mSelectedImage = file;
                }
                break;
        }
    }

    /* UI Setup */

    private void setupUI() {
        // Toolbar and Custom View Setup
        Toolbar toolbar = findViewById(R.id.sg_new_group_toolbar);

        // Toolbar and title colours and font come from the shared ApplicationPS instance, so they
        // match the app's menu styling.
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.sg_new_group_toolbar_title);

        title.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        title.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        title.setText(getString(R.string.sg_create_toolbar_title));

        ImageView leftButton = toolbar.findViewById(R.id.sg_new_group_toolbar_left_item);

        leftButton.setImageResource(R.drawable.icons8_left_96);
        leftButton.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        TextView rightButton = toolbar.findViewById(R.id.sg_new_group_toolbar_right_item);

        rightButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        rightButton.setText(getString(R.string.sg_create_toolbar_create));
        rightButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        CircleImageView groupAvatar = findViewById(R.id.ivGroupAvatar);
        TextView groupAvatarText = findViewById(R.id.tvGroupAvatar);

        groupAvatarText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        // One listener is attached to both the image and its text overlay, so tapping either opens
        // the selector.
        View.OnClickListener avatarImageClickListener = v -> {
            PhotoSelectorOptions options = new PhotoSelectorOptions();

            // The selector is asked for a 360 by 360 picture, which is the file later decoded into
            // the avatar and uploaded.
            options.targetHeight = 360;
            options.targetWidth = 360;

            PhotoSelectorActivity.open(this, options);
        };

        groupAvatar.setOnClickListener(avatarImageClickListener);
        groupAvatarText.setOnClickListener(avatarImageClickListener);

        // A radius of 4 with zero offsets draws an even black halo around the label.
        groupAvatarText.setShadowLayer(4, 0, 0, Color.BLACK);

        // These fields are null until assigned here, and both the click handler and
        // loadMemberInviteList read them.
        mGroupNameEditText = findViewById(R.id.txtGroupName);
        mGroupDescriptionEditText = findViewById(R.id.txtGroupDescription);
    }

    /* Data Retrieval */

    private void loadMemberInviteList(int socialGroupId) {
        // Runs only after the create call succeeded, with the id the server returned.
        startProgress("Getting members...");

        // initial group data handed on to the member list
        SocialGroup newGroup = new SocialGroup();

        newGroup.socialGroupId = socialGroupId;
        newGroup.groupName = mGroupNameEditText.getText().toString();

        // An empty description is not copied, so the field keeps SocialGroup's default value.
        if (mGroupDescriptionEditText.getText().toString().length() > 0) {
            newGroup.groupDescription = mGroupDescriptionEditText.getText().toString();
        }

        // The Callback's own this is not the activity, so the activity is captured for use as a
        // Context inside it.
        GroupCreateActivity self = this;

        SocialGroupService service = Common.getRetrofit(this).create(SocialGroupService.class);

        // The directory is listed by client id, not by member id, so it covers every member of the
        // client.
        service.listDirectory(Common.getClientID(self)).enqueue(new Callback<Directory>() {
            @Override
            public void onResponse(@NonNull Call<Directory> call, @NonNull Response<Directory> response) {
                // An empty directory takes the failure branch, so with no other members the screen
                // closes with an error toast.
                if (response.isSuccessful() && response.body() != null && response.body().raw.size() > 0) {
                    ArrayList<DirectoryMember> directoryMembers = new ArrayList<>();

                    for (DirectoryMember member: response.body().raw) {
                        // Removes the creator from the list so they are not offered as an invitee.
                        // memberId must be non-null, because equals is called on it.
                        if (member.memberId.equals(mMemberId)) {
                            continue;
                        }

                        directoryMembers.add(member);
                    }

                    // The form is finished before the member list opens, so going back from that
                    // list does not return to this form.
                    endProgress();
                    finish();
                    MemberListActivity.open(self, newGroup, directoryMembers, ActivityOptions.makeSceneTransitionAnimation(self), MemberListMode.SOCIAL_GROUP);
                } else {
                    // The group already exists at this point, so the form is closed even though
                    // loading the directory failed.
                    endProgress();
                    finish();
                    Log.e(TAG, "failure listing group members");
                    Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Directory> call, Throwable t) {
                // Unlike an unsuccessful response, a network failure leaves the form open.
                endProgress();
                Log.e(TAG, "failure listing group members", t);
                Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /* Click Handlers */

    public void onRightToolbarButtonClicked(View view) {
        String groupName = mGroupNameEditText.getText().toString();
        String groupDescription = mGroupDescriptionEditText.getText().toString();

        // Only the name is required; an empty description is still sent.
        if (groupName.length() > 0) {
            startProgress("Creating group...");

            Call<IdResponse> call;

            // Without a photo the group is sent as a SocialGroup object through the default
            // Retrofit instance.
            if (mSelectedImage == null) {
                SocialGroupService noFileService = Common.getRetrofit(this).create(SocialGroupService.class);
                SocialGroup newGroup = new SocialGroup();

                newGroup.groupName = groupName;
                newGroup.groupDescription = groupDescription;

                call = noFileService.createGroup(mMemberId, newGroup);
            } else {
                // With a photo a separately configured Retrofit instance is used. The file goes in
                // a part named picture as image/jpeg, and the name and description go as text
                // parts.
                SocialGroupService fileService = Common.getRetrofit(this, false).create(SocialGroupService.class);

                MultipartBody.Part body = MultipartBody.Part.createFormData("picture", mSelectedImage.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), mSelectedImage));

                call = fileService.createGroup(mMemberId,
                        RequestBody.create(MediaType.parse("text"), groupName),
                        RequestBody.create(MediaType.parse("text"), groupDescription),
                        body);
            }

            GroupCreateActivity self = this;

            call.enqueue(new Callback<IdResponse>() {
                @Override
                public void onResponse(@NonNull Call<IdResponse> call, @NonNull Response<IdResponse> response) {
                    // The dialog is closed before loadMemberInviteList opens its own.
                    endProgress();

                    if (response.isSuccessful() && response.body() != null) {
                        // The body's id identifies the newly created group for the invite step.
                        loadMemberInviteList(response.body().id);
                    } else {
                        Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<IdResponse> call, Throwable t) {
                    endProgress();
                    Log.e(TAG, "failure creating a new group", t);

                    Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(this, "A group name is required", Toast.LENGTH_SHORT).show();
        }
    }

    public void onBackButtonClicked(View view) {
        // This falls back to the default back handling, which closes the form without creating
        // anything.
        super.onBackPressed();
    }

    /**
     * Turns a content Uri into a file-system path by reading the _data column from the first row
     * the content resolver returns.
     */
    public static String getRealPathFromURI(final Context context, final Uri uri) {
        final String column = "_data"; // Media Table Column

        final String[] projection = {
                column
        };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            // This throws IllegalArgumentException if the provider has no _data column.
            final int column_index = cursor.getColumnIndexOrThrow(column);

            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            // The cursor is closed whether the method returns or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
