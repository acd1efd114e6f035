/*
 * Shows one newsfeed item and its roster from the intent extras, with no network call of its own.
 * The item fills the text views and optional image. The roster fills a horizontal list, and an
 * empty-state view appears when there are no attendees or the roster is missing.
 */
package com.tordeno.android.golfer.newsfeed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedRosterAdapter;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.util.Common;

import java.util.ArrayList;

/**
 * A newsfeed item with its roster. Extras: "newsfeed_details" (NewsfeedData, required) and
 * "newsfeed_roster" (RosterData list; absent when the roster could not be loaded).
 */
public class NewsfeedDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed_detail);

        // Required: a missing extra gives null, and setTitle would then fail on data.title.
        NewsfeedData data = (NewsfeedData) getIntent().getSerializableExtra("newsfeed_details");
        // May be null when the sender could not load the roster.
        ArrayList<RosterData> roster = getIntent().getParcelableArrayListExtra("newsfeed_roster");

        setTitle(data.title);
        ((TextView) findViewById(R.id.newsfeed_detail_title)).setText(data.title);
        ((TextView) findViewById(R.id.newsfeed_detail_time)).setText(data.dateTime);
        ((TextView) findViewById(R.id.newsfeed_detail_host)).setText(data.hostName);
        ((TextView) findViewById(R.id.newsfeed_detail_description)).setText(data.description);
        // The image is only loaded when a URL is present; otherwise the view keeps its layout
        // default.
        if (data.imageUrl != null)
            Common.loadMaskedImage(this, data.imageUrl, (ImageView) findViewById(R.id.newsfeed_detail_image));

        RecyclerView rosterView = findViewById(R.id.newsfeed_detail_roster);
        rosterView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // An empty list stands in for a missing roster, so the adapter never reads a null list.
        rosterView.setAdapter(new NewsfeedRosterAdapter(this, roster != null ? roster : new ArrayList<>()));

        // no attendees, or the roster could not be loaded
        if (roster == null || roster.isEmpty())
            findViewById(R.id.newsfeed_detail_roster_empty).setVisibility(View.VISIBLE);
    }
}
