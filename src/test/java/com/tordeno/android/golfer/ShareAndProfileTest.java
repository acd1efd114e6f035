/*
 * Robolectric tests of features reached from the home screen, using FormsTestSupport's home(),
 * tapMenu, start and server. The share helper taps the menu entry, waits until the stub ShareApi
 * has recorded one share and the "ways" dialog is up, or until a toast appears, then picks a way
 * and returns the intent the home screen starts. The share tests check the text, the email
 * template and a refusal forced by a zero limit in the server data. The profile test sets the
 * "needsProfileSave" flag in secure preferences, follows the redirect to the profile screen, saves
 * it and checks that the flag is cleared and the server has the new email. The round test checks
 * the member in on the first course and checks the code that was sent.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.profile.ProfileViewMode;
import com.tordeno.android.golfer.round.RoundProfileActivity;
import com.tordeno.android.stubserver.ShareApi;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing the club, the profile a guest saves, and the round's check-in, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndProfileTest extends FormsTestSupport {

    /** Taps the menu's "Share the Club", picks a way when offered, and gives what the app shares. */
    private Intent share(GolferMainActivity home, int way) throws Exception {
        tapMenu(home, "Share the Club");
        // The wait ends on either outcome: a share has been recorded along with a dialog showing,
        // or a toast has appeared, which is the refusal path.
        Robo.idleUntil(() -> ShareApi.current.shares.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null
                || ShadowToast.getLatestToast() != null, 5000);
        // A toast means the share was refused, so the helper returns null and the caller checks
        // the toast text.
        if (ShadowToast.getLatestToast() != null) return null;
        AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share the club by", shadowOf(ways).getTitle().toString());
        shadowOf(ways).clickOnItem(way);
        // The chosen way starts its activity through the looper, so this waits for it rather than
        // reading it straight away.
        Robo.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void shareTheClubByText() throws Exception {
        Intent text = share(home(), 0);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // Both links point at the stub server's local address; "1001-1" is the login the app got
        // for member 1001.
        assertEquals("Download the app @ http://127.0.0.1:8765/app/tgc\n\nLogin via http://127.0.0.1:8765/app/tgc/l/1001-1",
                text.getStringExtra(Intent.EXTRA_TEXT));
        // The banner image is shared as a content URI, served by a provider that
        // Robo.installProviders created from the manifest.
        Uri banner = text.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", banner.getScheme());
        // Reading one byte (read() returns -1 only at end of stream) shows that the URI resolves
        // and is not empty.
        assertTrue(Robo.app().getContentResolver().openInputStream(banner).read() >= 0);
    }

    @Test
    public void anEmailFillsInTheTemplate() throws Exception {
        Intent mail = share(home(), 1);
        assertEquals("Join me at Tordeno Golf Club", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi,\n\nTordeno Golf invites you to Tordeno Golf Club. Download the app at http://127.0.0.1:8765/app/tgc"
                + " and sign in with 1001-1.\n\nQuestions? the front desk, 555-0100", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The first CC address comes from the club data used to fill the email template.
        assertEquals("membership@club.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
    }

    @Test
    public void withoutANewIdentifierTheShareIsRefused() throws Exception {
        // A share limit of 0 in the server's data makes it refuse, so share returns null.
        server.data("share").addProperty("limit", 0);
        assertEquals(null, share(home(), 0));
        assertEquals("Sorry, there was an error in your request.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingProfileSaveSendsTheMemberToTheProfileUntilSaved() throws Exception {
        SecurePreferences preferences = new SecurePreferences(Robo.app(), "secure-preferences", Common.SECURE_PREFERENCES_KEY, true);
        // The flag is set before home() starts, so the home screen redirects to the profile as
        // soon as it starts.
        preferences.put("needsProfileSave", "true");
        Intent toProfile = shadowOf(home()).getNextStartedActivity();
        assertEquals(ProfileViewMode.SHARE_CLUB_LOGIN, toProfile.getSerializableExtra(ProfileActivity.PROFILE_VIEW_MODE_KEY));

        ProfileActivity profile = start(ProfileActivity.class, toProfile);
        EditText firstName = profile.findViewById(R.id.profile_first_name);
        // Waits until the profile has loaded from the server (first name "Alice") before typing,
        // so the email is edited into the loaded form.
        Robo.idleUntil(() -> firstName.getText().toString().equals("Alice"), 5000);
        ((EditText) profile.findViewById(R.id.profile_email)).setText("alice@example.com");
        profile.findViewById(R.id.profile_save_button).performClick();
        Robo.idleUntil(profile::isFinishing, 5000);
        // Reads the saved email under Robo.read, so the server thread is not writing at the same
        // moment.
        assertEquals("alice@example.com", Robo.read(() -> server.data("share").getAsJsonObject("profiles").getAsJsonObject("1001").get("email").getAsString()));
        assertEquals(null, preferences.getString("needsProfileSave"));

        // A fresh home screen must no longer open the profile: it either starts nothing or starts
        // some other activity.
        Intent next = shadowOf(home()).getNextStartedActivity();
        assertTrue(next == null || !ProfileActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void theRoundChecksTheMemberInOnAConfiguredCourse() throws Exception {
        GolferMainActivity home = home();
        // startRound starts RoundProfileActivity, whose intent is taken from the home screen just
        // below.
        home.startRound(null);
        RoundProfileActivity round = start(RoundProfileActivity.class, shadowOf(home).getNextStartedActivity());
        ListView courses = round.findViewById(R.id.round_profile_courses);
        assertEquals("Championship Course", courses.getAdapter().getItem(0));
        shadowOf(courses).performItemClick(0);
        TextView status = round.findViewById(R.id.round_profile_status);
        // Check-in is asynchronous, so the status text is polled until it names the chosen course.
        Robo.idleUntil(() -> status.getText().toString().equals("Checked in at Championship Course"), 5000);
        // The server records the check-in, and its code must be the one configured for that
        // course.
        assertEquals("42", ShareApi.current.checkIns.get(0).getAsJsonObject().getAsJsonObject("check_in").get("code").getAsString());
    }
}
