package com.tordeno.android.golfer.watc;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.models.SocialGroup;

/**
 * The group of two friends is shown by the group chat screen, as the friends list does for the
 * same tap; open() starts it with the group as its "group" extra.
 */
public class WATCGroupsActivity {

    /**
     * Does nothing without a context or a group (the fetch failed or found none).
     */
    public static void open(Context context, SocialGroup group) {
        if (context == null || group == null) {
            return;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("group", new Gson().toJson(group));
        context.startActivity(intent);
    }
}
