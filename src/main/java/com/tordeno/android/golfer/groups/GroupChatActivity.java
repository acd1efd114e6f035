package com.tordeno.android.golfer.groups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tordeno.android.golfer.groups.models.SocialGroup;

/** A social group's chat; opened with the extra "group" (the group as JSON). */
public class GroupChatActivity extends AppCompatActivity {
    SocialGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = new Gson().fromJson(getIntent().getStringExtra("group"), SocialGroup.class);
        setTitle(group.groupName);
    }
}
