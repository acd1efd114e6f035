/*
 * Drives the share-mobile-key screens under Robolectric against the stub club server. Each test
 * starts from a fresh app signed in as member 1001 with every permission granted. Screens are
 * opened through open(), which records each controller so tearDown can take it down, and invite()
 * reads the server's stored invites back so the test can confirm what the client sent. The guest
 * test follows the code dialog through the stored fingerprint response to the credentials screen.
 * The share test follows an invite from the form to the server, the share chooser and the pending
 * list, and the last two tests call the date view, view model and data classes directly.
 */
package com.tordeno.android.golfer.sharemobilekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;
import com.tordeno.android.golfer.sharemobilekey.data.PendingMobileInvite;
import com.tordeno.android.golfer.sharemobilekey.data.ShareMobileKeyInvite;
import com.tordeno.android.golfer.sharemobilekey.listeners.GuestDateRangeViewListener;
import com.tordeno.android.golfer.sharemobilekey.views.GuestDateRangeView;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Sharing a key with a guest, and the guest's side: the code of the invitation, then the credentials. */
@RunWith(RobolectricTestRunner.class)
public class ShareMobileKeyTest {
    /**
     * The stub server from Robo.freshApp(); its "keys" data holds the invites that the tests read
     * back.
     */
    private ClubServer server;
    /**
     * Every controller built by open(), so tearDown can close each one, including any left open
     * when an assertion failed.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The app and server are reset before signing in, so the sign-in and permissions apply to
        // the freshly seeded state.
        server = Robo.freshApp();
        Robo.signIn("1001");
        Robo.grantAllPermissions();
    }

    @After
    public void tearDown() throws Exception {
        // Lifecycle steps run in Android's order of pause, stop, destroy, and the settle lets work
        // posted by those callbacks run before the next setUp resets the app.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(100);
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
        // setup() runs create, start, resume and makes the activity visible; the settle after it
        // gives the screen's first server calls time to answer.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        Robo.settle(300);
        return c;
    }

    private JsonObject invite(int index) {
        // Reads the invite at that index from the server's "keys" data and deep-copies it, so
        // later server changes cannot alter the object being asserted on.
        return Robo.read(() -> server.data("keys").getAsJsonArray("invites").get(index).getAsJsonObject().deepCopy());
    }

    @Test
    public void guestCode_isMatchedByTheServerThenHomeShowsTheCredentialsUntilDone() throws Exception {
        ActivityController<GolferMainActivity> home = open(GolferMainActivity.class, null);
        MobileKeysTest.runMenuEntry(home.get(), "Guest Code");
        Robo.settle(100);
        // The guest-code dialog is looked up by its fragment tag "guest_code" once the menu entry
        // has had time to show it.
        Dialog dialog = ((DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("guest_code")).getDialog();
        EditText code = dialog.findViewById(R.id.guest_code_edit_text_field);
        // An unknown code only raises the no-match toast, and the same dialog and field are reused
        // for the second try.
        code.setText("NOPE42");
        dialog.findViewById(R.id.guest_code_submit_button).performClick();
        Robo.idleUntil(() -> "No invitation matches this code.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        code.setText("guest7");
        dialog.findViewById(R.id.guest_code_submit_button).performClick();
        // The match is answered asynchronously, so the test waits for the stored
        // fingerprint_response; a match also restarts the home activity.
        Robo.idleUntil(() -> MobileKeysTest.prefs().getString("fingerprint_response") != null, 5000);
        assertEquals(GolferMainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        // The check of the stored response happens on resume, so the credentials intent only
        // becomes the next started activity after this pause and resume.
        home.pause().resume();                          // home sends the guest to the credentials
        Intent credentials = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MobileKeyGuestCredentialsActivity.class.getName(), credentials.getComponent().getClassName());
        MobileKeyGuestCredentialsActivity screen = open(MobileKeyGuestCredentialsActivity.class, credentials).get();
        // Host name, stay dates and the guest's username all come from the matched invite;
        // 01/10/2030 to 01/13/2030 is the seeded stay.
        assertEquals("Alice Archer has shared a mobile key with you.", ((TextView) screen.findViewById(R.id.mkg_host_text)).getText().toString());
        assertEquals("Valid from 01/10/2030 to 01/13/2030", ((TextView) screen.findViewById(R.id.mkg_dates_text)).getText().toString());
        assertEquals("Username: gina@example.com", ((TextView) screen.findViewById(R.id.mkg_username_text)).getText().toString());

        // Done finishes the screen and clears the stored response, so a further resume of home
        // starts nothing.
        screen.findViewById(R.id.mkg_done_button).performClick();
        assertTrue(screen.isFinishing());
        assertNull(MobileKeysTest.prefs().getString("fingerprint_response"));
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void shareKey_sendsTheInviteListsPendingKeysAndCancelsOne() throws Exception {
        ShareMobileKeyActivity screen = open(ShareMobileKeyActivity.class, null).get();
        RecyclerView list = screen.findViewById(R.id.share_key_pending_list);
        Robo.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);       // the seeded invite

        ((EditText) screen.findViewById(R.id.share_key_first_name)).setText("Hank");
        ((EditText) screen.findViewById(R.id.share_key_last_name)).setText("Hill");
        ((EditText) screen.findViewById(R.id.share_key_contact)).setText("hank@example.com");
        // Sending adds a second invite on the server, and the list grows to two rows once the
        // reply arrives; the last name at index 1 confirms the form reached it.
        screen.findViewById(R.id.share_key_send_button).performClick();
        Robo.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals("Hill", invite(1).get("last_name").getAsString());
        // The share goes through a chooser whose wrapped EXTRA_INTENT carries the server-issued
        // invite url as EXTRA_TEXT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(invite(1).get("url").getAsString(), url);

        ((EditText) screen.findViewById(R.id.share_key_first_name)).setText("Gina");   // already invited
        ((EditText) screen.findViewById(R.id.share_key_last_name)).setText("Guest");
        ((EditText) screen.findViewById(R.id.share_key_contact)).setText("GINA@example.com");
        screen.findViewById(R.id.share_key_send_button).performClick();
        Robo.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null           // the refusal, not the progress
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Gina Guest already has a pending invitation to the club. You will be able to invite them after January 13, 2030"), 5000);
        // The refusal creates nothing, so the server still holds two invites.
        assertEquals(2, (int) Robo.read(() -> server.data("keys").getAsJsonArray("invites").size()));

        // The list is measured and laid out at 720 by 1000 by hand so that position 0 has a bound
        // view holder whose cancel button can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pending_cancel_button).performClick();
        // Cancel asks for confirmation first; the positive button revokes the seeded invite at
        // index 0, and the list drops back to one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals("revoked", invite(0).get("status").getAsString());
    }

    @Test
    public void dateRange_dayLimitsEndDateAndCustomField() throws Exception {
        ShareMobileKeyActivity screen = open(ShareMobileKeyActivity.class, null).get();
        // A view model built by hand lets the test set the custom field title without loading it
        // from the server.
        ShareMobileKeyViewModel vm = new ShareMobileKeyViewModel();
        vm.customFieldTitle = "Room";
        // The listener limits a stay to between 2 and 5 days; the view reads these bounds when the
        // day picker opens.
        GuestDateRangeView view = new GuestDateRangeView(screen, vm, new GuestDateRangeViewListener() {
            public int minStayDayCount() { return 2; }
            public int maxStayDayCount() { return 5; }
        });
        // The default end date is tomorrow, formatted as MM/dd/yyyy in the US locale, so the
        // expected text is computed from the same clock.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(end.getTime()), view.getEndDate());
        EditText custom = view.findViewById(R.id.smkg_custom_field_contact_edittext);
        assertEquals("Enter Room", custom.getHint().toString());        // a title without options: free text

        // Clicking the days field opens a dialog whose NumberPicker takes its minimum and maximum
        // from the listener.
        view.findViewById(R.id.smkd_number_of_days_edittext).performClick();
        NumberPicker days = ShadowDialog.getLatestDialog().findViewById(R.id.guest_picker);
        assertEquals(2, days.getMinValue());
        assertEquals(5, days.getMaxValue());

        vm.customFieldTitle = null;                     // neither title nor options: no custom field
        // The view can also be built with a null listener.
        view = new GuestDateRangeView(screen, vm, null);
        assertEquals(View.GONE, view.findViewById(R.id.smkg_guest_contact_custom_field_container).getVisibility());
    }

    @Test
    public void inviteRules_validationStayLimitsDatesAndTheParcel() throws Exception {
        // validate returns the message to show, or null when the input passes; a last name of a
        // single space counts as missing.
        assertEquals("Please enter the guest's first and last name.", ShareMobileKeyViewModel.validate("Ann", " ", "a@b.c"));
        assertEquals("Please enter the guest's email or phone number.", ShareMobileKeyViewModel.validate("Ann", "Lee", ""));
        assertNull(ShareMobileKeyViewModel.validate("Ann", "Lee", "a@b.c"));

        ShareMobileKeyViewModel vm = new ShareMobileKeyViewModel();
        // The stay is over the limit, so sendInvite only posts a message, and the server still
        // holds just the seeded invite.
        vm.sendInvite(Robo.app(), "Ann", "Lee", "a@b.c", "01/01/2031", "01/20/2031", null);   // 19 days > 14
        Robo.idleUntil(() -> vm.message.getValue() != null, 5000);
        assertEquals(1, (int) Robo.read(() -> server.data("keys").getAsJsonArray("invites").size()));

        PendingMobileInvite pending = new PendingMobileInvite();
        // getDateComponents splits MM/dd/yyyy into an upper-case month abbreviation and the day.
        // getDaysInvited gives the difference in days, so the 10th to the 13th gives 3, not 4.
        assertEquals("JAN", pending.getDateComponents("01/10/2030")[0]);
        assertEquals("10", pending.getDateComponents("01/10/2030")[1]);
        assertEquals(3, pending.getDaysInvited("01/10/2030", "01/13/2030"));

        FingerprintMatchResponse match = new FingerprintMatchResponse();
        match.matchType = FingerprintMatchResponse.FingerprintMatchType.MOBILE_KEY;
        match.deepLinkUrl = "http://club/mki/GUEST7";
        // The parcel is written, rewound with setDataPosition(0) and read back through CREATOR;
        // without the rewind the read would start after the written data.
        Parcel parcel = Parcel.obtain();
        match.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FingerprintMatchResponse read = FingerprintMatchResponse.CREATOR.createFromParcel(parcel);
        assertEquals(FingerprintMatchResponse.FingerprintMatchType.MOBILE_KEY, read.matchType);
        assertEquals("http://club/mki/GUEST7", read.deepLinkUrl);

        ShareMobileKeyInvite unknown = new Gson().fromJson(                     // a code with no constant
                "{\"error_code\":23004,\"first_name\":\"Ann\",\"last_name\":\"Lee\"}", ShareMobileKeyInvite.class);
        // An error code with no matching constant falls back to a generic message built from the
        // guest's first and last name.
        assertEquals("Unable to issue invite to Ann Lee.", unknown.messageForError());
    }
}
