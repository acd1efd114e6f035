/*
 * Checks vendor ratings on a tall w360dp-h1200dp screen, so that every row of the short lists can
 * be bound at once. The list test starts from a plain activity and runs the launcher for the
 * "vendorratings" entry. It then follows each started intent through next() into the vendors list
 * and a vendor's reviews, reading each row as its visible texts joined. The other tests call the
 * reviews adapter, the sectioning helper and the rounding helper directly.
 */
package com.tordeno.android.golfer.vendorratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.vendorratings.adapters.VendorReviewsAdapter;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Vendor ratings: the vendors in sections with their rounded ratings, and a vendor's reviews. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class VendorsTest {
    private ClubServer server;
    /**
     * Kept in fields so tearDown can close whichever controllers the test built, innermost screen
     * first; unset ones stay null and are skipped.
     */
    private ActivityController<?> home, vendors, reviews;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : new ActivityController<?>[]{reviews, vendors, home}) if (c != null) c.close();
        // Idling the main looper for a second lets work posted during close run before the next
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Each row's visible texts, joined. */
    private static List<String> rows(RecyclerView list) throws Exception {
        // Waits until the last position has a view holder, because the loop below reads every
        // position and an unbound one would give null.
        Robo.idleUntil(() -> list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        return rows;
    }

    private static String texts(View view) {
        // Hidden views add nothing. A visible TextView adds its text followed by "|", and groups
        // are walked depth-first in child order; a vendor row gives, for example, "Green Flags
        // Ltd|No ratings yet|".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) s.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    private Intent next() throws Exception {
        // The peek waits without consuming the intent, then getNextStartedActivity takes it, so
        // each started intent is returned once, in start order.
        Robo.idleUntil(() -> shadowOf(Robo.app()).peekNextStartedActivity() != null, 5000);
        return shadowOf(Robo.app()).getNextStartedActivity();
    }

    @Test
    public void listsVendorsBySectionAndOpensTheirReviews() throws Exception {
        home = Robolectric.buildActivity(Activity.class).setup();
        // The launcher is given the "vendorratings" key and run; it starts the vendors screen
        // through an intent, which next() picks up.
        LauncherFactory.CreateLauncher(home.get(), null, false, "Vendor Ratings", null, "vendorratings", null).run();
        vendors = Robolectric.buildActivity(VendorsActivity.class, next()).setup();
        RecyclerView list = ((Activity) vendors.get()).findViewById(R.id.vendors_recycler_view);
        // A section header comes before its vendors. A vendor with reviews shows its rounded
        // rating and reviewer line, and one without shows "No ratings yet".
        assertEquals(List.of("Course|", "Fairway Turf Care|4.3 out of 5|Reviewed by Carol Cole and 2 others|",
                "Green Flags Ltd|No ratings yet|", "Dining|", "Clubhouse Catering|3.0 out of 5|Reviewed by Bob Baker|",
                "Shop|", "Pro Shop Apparel|No ratings yet|"), rows(list));

        // Position 0 is the "Course" header, so position 1 is its first vendor.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        reviews = Robolectric.buildActivity(VendorReviewsActivity.class, next()).setup();
        List<String> shown = rows(((Activity) reviews.get()).findViewById(R.id.vendor_reviews_recycler_view));
        assertEquals(3, shown.size());
        // Only the year of the review date is fixed, so the date is matched by pattern. The
        // reviews are fetched in a single GET.
        assertTrue(shown.get(0), shown.get(0).matches("Carol Cole\\|Dec \\d\\d, 2026\\|4\\|Quick to fix the bunkers.\\|"));
        assertEquals(1, server.count("GET clients/42/vendors/1/reviews"));
    }

    @Test
    public void aRecycledReviewRowWithoutAvatarShowsTheDefaultOne() {
        home = Robolectric.buildActivity(Activity.class).setup();
        VendorReview withAvatar = new VendorReview(), without = new VendorReview();
        withAvatar.reviewerAvatarPath = "http://127.0.0.1:8765/avatars/1002.png";
        VendorReviewsAdapter adapter = new VendorReviewsAdapter(home.get(), new ArrayList<>(List.of(withAvatar, without)));
        // One view holder bound twice reproduces recycling: first with an avatar url, then with a
        // review that has none.
        VendorReviewsAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home.get()), 0);
        adapter.onBindViewHolder(row, 0);
        ImageView avatar = row.itemView.findViewById(R.id.vr_reviewer_image);
        avatar.setImageResource(R.drawable.club_logo);                  // the first reviewer's avatar has loaded
        adapter.onBindViewHolder(row, 1);
        // Binding the review without an avatar must reset the image to user_profile_icon rather
        // than keep the image the previous review left.
        assertEquals(R.drawable.user_profile_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sectionsMarkTheLastVendorOfEachCategory() {
        Vendor a = vendor("Course"), b = vendor("Course"), c = vendor(null);
        // A null category goes under "Other". a and b are grouped under Course although c came
        // between them, and only the last vendor of each group has its flag set.
        List<Object> items = VendorsActivity.sectioned(List.of(a, c, b));
        assertEquals(List.of("Course", a, b, "Other", c), items);
        assertTrue(!a.lastVendorInCategory && b.lastVendorInCategory && c.lastVendorInCategory);
    }

    private static Vendor vendor(String category) {
        Vendor v = new Vendor();
        v.category = category;
        return v;
    }

    @Test
    public void ratingsRoundToOnePlace() {
        // 4.35 rounds to 4.4, a whole number keeps its trailing ".0", and 10/3 gives 3.3.
        assertEquals("4.4", Util.round(4.35f, 1).toString());
        assertEquals("4.0", Util.round(4f, 1).toString());
        assertEquals("3.3", Util.round(10f / 3, 1).toString());
    }
}
