/*
 * Robolectric tests of two helpers, each run on a fresh app and server. The first checks that
 * OrderedSectionedListAdapter keeps applying its filter to items added after filtering, where the
 * count includes one header row per section with a match. The second checks that CachedImageLoader
 * keeps no failed load, so a second loader for the same URL fetches again.
 */
package com.tordeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.activities.BookedSession;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.widget.OrderedSectionedListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The shared parts the screens rest on: the sectioned list's filter and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    private ClubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
    }

    /**
     * Only activityName is set, since that is the text the filter matches here.
     */
    private static BookedSession session(String name) {
        BookedSession s = new BookedSession();
        s.activityName = name;
        return s;
    }

    @Test
    public void sectionedList_itemsAddedWhileFilteredShowWhenTheyMatch() throws Exception {
        OrderedSectionedListAdapter<BookedSession> adapter = new OrderedSectionedListAdapter<>();
        adapter.addItems("Mon", new ArrayList<>(Arrays.asList(session("Early Swim"), session("Aqua Fit"))));
        adapter.getFilter().filter("swim");
        // Filtering runs asynchronously. A count of 2 is the Mon header plus Early Swim, so the
        // match ignores case.
        Robo.idleUntil(() -> adapter.getCount() == 2, 5000);                // header + Early Swim

        // Late Swim gives 3 rows. Tue adds its header and Swim Relay for 5, and Yoga does not
        // match, so the count stays at 5.
        adapter.append("Mon", session("Late Swim"));
        assertEquals(3, adapter.getCount());
        adapter.addItems("Tue", new ArrayList<>(Arrays.asList(session("Swim Relay"), session("Squash"))));
        assertEquals(5, adapter.getCount());
        adapter.append("Tue", session("Yoga"));                             // no match: nothing more shows
        assertEquals(5, adapter.getCount());
    }

    @Test
    public void imageLoader_triesAgainAfterAFailedLoad() throws Exception {
        String url = Robo.app().getString(R.string.api_base_url) + "share/banner.png";
        ImageView view = new ImageView(Robo.app());
        // The server answers 500 for this path until its failures are cleared.
        server.failing.put("GET share/banner.png", 500);
        new CachedImageLoader(view).execute(url);
        Robo.idleUntil(() -> server.count("GET share/banner.png") == 1, 5000);
        Robo.settle(300);
        // After a failed load the view holds a BitmapDrawable with no bitmap.
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());

        server.failing.clear();
        // A new loader fetches the same URL again instead of reusing the failure, and the view
        // gets a bitmap.
        new CachedImageLoader(view).execute(url);
        Robo.idleUntil(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != null, 5000);
    }
}
