/*
 * Robolectric tests of the group-creation screen, run against the stub club server that
 * GroupsTestSupport signs member 1001 into. Each test fills in the form and taps the toolbar's
 * right item. It then waits for the activity to finish and reads the server's stored groups to see
 * what was sent. The first test also follows the intent that opens the member picker. The second
 * feeds a photo back through the photo selector's result before saving.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.models.DirectoryMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupCreateActivityTest extends GroupsTestSupport {

    /**
     * Group ids map to array index id - 1, so group 3 is the third stored group. The copy is made
     * inside Robo.read, so the assertions work on a snapshot.
     */
    private JsonObject group(int id) {
        return Robo.read(() -> server.data.getAsJsonObject("groups").getAsJsonArray("groups").get(id - 1).getAsJsonObject().deepCopy());
    }

    @Test
    public void createsAGroupThenOpensTheMemberPickerWithoutTheCreator() throws Exception {
        GroupCreateActivity a = start(Robolectric.buildActivity(GroupCreateActivity.class));
        // A save with both fields still empty must not add a group; the server keeps the two
        // groups it started with.
        a.findViewById(R.id.sg_new_group_toolbar_right_item).performClick();
        assertEquals(2, (int) Robo.read(() -> server.data.getAsJsonObject("groups").getAsJsonArray("groups").size()));

        ((EditText) a.findViewById(R.id.txtGroupName)).setText("Range Rats");
        ((EditText) a.findViewById(R.id.txtGroupDescription)).setText("Buckets after work");
        a.findViewById(R.id.sg_new_group_toolbar_right_item).performClick();
        // The save is asynchronous, so the server is read only after the screen closes (waiting up
        // to 5000 ms).
        Robo.idleUntil(a::isFinishing, 5000);
        assertEquals("Buckets after work", group(3).get("group_description").getAsString());
        // The creator, 1001, is recorded as a joined member of the new group.
        assertTrue(membership(3, "1001").has("joined_at_local"));

        Intent picker = next(a);
        assertEquals(MemberListActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<DirectoryMember> members = picker.getParcelableArrayListExtra("members");
        // Three directory members are handed to the picker, and the first is 1002, not the
        // signed-in 1001.
        assertEquals(3, members.size());
        assertEquals("1002", members.get(0).memberId);
        // The picker receives the new group serialized as JSON, carrying id 3.
        assertTrue(picker.getStringExtra("social_group").contains("\"social_group_id\":3"));
    }

    /**
     * NATIVE graphics mode makes Bitmap.compress produce real JPEG bytes, so the file has a
     * non-trivial length to compare later.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureIsSentAsMultipart() throws Exception {
        File photo = new File(Robo.app().getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file holds a blank 36x36 bitmap saved as JPEG at quality 90.
            Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GroupCreateActivity a = start(Robolectric.buildActivity(GroupCreateActivity.class));
        a.findViewById(R.id.ivGroupAvatar).performClick();
        Intent selector = next(a);
        assertEquals(com.tordeno.android.golfer.PhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // Answers the selector as if a photo had been chosen, passing its path in the "filePath"
        // extra.
        shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));

        ((EditText) a.findViewById(R.id.txtGroupName)).setText("Range Rats");
        a.findViewById(R.id.sg_new_group_toolbar_right_item).performClick();
        Robo.idleUntil(a::isFinishing, 5000);
        assertEquals("Range Rats", group(3).get("group_name").getAsString());
        // The server stores the picture as Base64; its decoded length must equal the file's
        // length.
        assertEquals(photo.length(), java.util.Base64.getDecoder().decode(group(3).get("picture").getAsString()).length);
    }
}
