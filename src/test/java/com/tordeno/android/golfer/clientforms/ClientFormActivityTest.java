/*
 * Exercises ClientFormActivity end to end under Robolectric. Forms are opened from intents made by
 * launch and fromHomeMenu, which are inherited from FormsTestSupport, and are filled in through
 * the element views the activity builds. The JSON each send posts is read back from
 * FormsApi.current.submissions. Element views are found at BASE plus an offset, and the send
 * button is taken as the last child of the master layout. The tests cover sending, returning a
 * result, picking members, attaching photos, load and send failures and validation; the last test
 * parses a config with no activity.
 */
package com.tordeno.android.golfer.clientforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.FormsTestSupport;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.stubserver.FormsApi;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Club forms: filled in and sent against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClientFormActivityTest extends FormsTestSupport {
    /**
     * Element views get ids of BASE plus an offset, so offset 3 is 545349. The helper type and the
     * findViewById(BASE + n) calls rely on this.
     */
    private static final int BASE = 545346;

    private ClientFormActivity open(Intent intent) throws Exception {
        ClientFormActivity form = start(ClientFormActivity.class, intent);
        // Waits up to 5000 ms for the master layout, which holds the element views and the send
        // button, before the form is handed to the test.
        Robo.idleUntil(() -> form.findViewById(R.id.masterLinearLayout) != null, 5000);
        return form;
    }

    private static void type(Activity form, int element, String text) {
        ((EditText) form.findViewById(BASE + element)).setText(text);
    }

    private static void submit(Activity form) {
        ViewGroup master = form.findViewById(R.id.masterLinearLayout);
        // The send button is assumed to be the last child of the master layout, after every
        // element view.
        master.getChildAt(master.getChildCount() - 1).performClick();
    }

    private static String dialogMessage() {
        // Reads the standard message view of the most recent dialog of any kind, progress dialogs
        // included.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the click, such as setting a result or
        // finishing, runs before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private JsonObject sent(int i) throws Exception {
        // submissions is zero-based; waits up to 5000 ms until entry i exists.
        Robo.idleUntil(() -> FormsApi.current.submissions.size() > i, 5000);
        return FormsApi.current.submissions.get(i).getAsJsonObject();
    }

    private static String value(JsonObject submission, int i) {
        // Answers sit in the "form" array inside the "form" object, one object per element, each
        // with its value stored as a string.
        return submission.getAsJsonObject("form").getAsJsonArray("form").get(i).getAsJsonObject().get("value").getAsString();
    }

    @Test
    public void fillInAndSendAClubFormFromTheMenu() throws Exception {
        ClientFormActivity form = open(fromHomeMenu("Front Desk Request"));
        assertEquals("Front Desk Request", ((TextView) form.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Front desk: Requests are answered within a day", ((TextView) form.findViewById(R.id.detailTextView)).getText().toString());
        assertNotNull(((android.widget.ImageView) form.findViewById(R.id.imageView)).getDrawable());

        type(form, 1, "Alice Archer");
        type(form, 2, "Please charge the cart");
        form.findViewById(BASE + 3).performClick();
        Robo.settle(100);
        AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the area list is sent with display "Area", key "area" and value "Course".
        shadowOf(areas.getListView()).performItemClick(1);
        Robo.settle(100);
        // choosing the area moves on to the date, which opens its picker
        DatePickerDialog date = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag(ClientFormActivity.class.getName());
        // The month argument is zero-based, so 0 is the first month of the year.
        date.getOnDateSetListener().onDateSet(date, 2027, 0, 15);
        Robo.settle(100);
        TimePickerDialog time = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag(ClientFormActivity.class.getName());
        // Nine and thirty are sent formatted as "09:30 AM"; the seconds argument is 0.
        time.getOnTimeSetListener().onTimeSet(time, 9, 30, 0);
        Robo.settle(100);
        submit(form);

        JsonObject sent = sent(0);
        assertEquals("front_desk", sent.getAsJsonObject("form").get("form_code").getAsString());
        JsonObject area = sent.getAsJsonObject("form").getAsJsonArray("form").get(2).getAsJsonObject();
        assertEquals("Area", area.get("display").getAsString());
        assertEquals("area", area.get("key").getAsString());
        assertEquals("Course", area.get("value").getAsString());
        assertEquals("Friday, January 15, 2027", value(sent, 3));
        assertEquals("09:30 AM", value(sent, 4));
        // An element left blank is still sent, with an empty string as its value.
        assertEquals("", value(sent, 5));
        assertEquals("desk@club.example", sent.get("notify").getAsString());
        // details lists each answered text element as its title, a colon and its value, with a
        // space and two CRLFs between entries.
        assertTrue(sent.get("details").getAsString().startsWith("Name: Alice Archer \r\n\r\nRequest: Please charge the cart"));
        // With no photo attached, the submission has no "picture" key at all.
        assertFalse(sent.has("picture"));
        Robo.idleUntil(() -> dialogMessage().equals("Thanks, the front desk has your request."), 5000);
    }

    @Test
    public void aFormStartedForAResultReturnsItsResponseIdAndPartySize() throws Exception {
        // The preselected party size of 3 is not used by the form's elements; it comes back
        // unchanged in the result intent.
        Intent intent = launch("clientform", "league_signup", "closed").putExtra(ClientFormActivity.PRESELECTED_PARTY_SIZE, 3);
        ClientFormActivity form = start(ClientFormActivity.class, intent);
        // started for a result, as the session booking does
        shadowOf(form).setCallingActivity(new android.content.ComponentName(Robo.app(), Activity.class));
        Robo.idleUntil(() -> form.findViewById(R.id.masterLinearLayout) != null, 5000);
        type(form, 0, "12");
        submit(form);
        // the server asks for the groups to be reloaded: they are kept where the app keeps the member's groups
        Robo.idleUntil(() -> form.findViewById(R.id.masterLinearLayout) != null && ShadowDialog.getLatestDialog() != null
                && dialogMessage().equals("Welcome to the league."), 5000);
        // Both sides are parsed before comparing, so key order and spacing in the stored groups do
        // not matter.
        String groups = Robo.read(() -> server.data("foundation").getAsJsonObject("memberGroups").get("1001").toString());
        assertEquals(com.google.gson.JsonParser.parseString(groups), com.google.gson.JsonParser.parseString(ApplicationPS.getInstance().getCurrentGolferGroups()));
        ok();
        // Confirming the welcome alert sets FORM_SUBMITTED, the response id and the party size as
        // the result, then finishes the form.
        assertEquals(ClientFormActivity.FORM_SUBMITTED, shadowOf(form).getResultCode());
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra(ClientFormActivity.FORM_RESPONSE_ID, 0));
        assertEquals(3, shadowOf(form).getResultIntent().getIntExtra(ClientFormActivity.PRESELECTED_PARTY_SIZE, 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void pickMembersForAMembersElement() throws Exception {
        ClientFormActivity form = open(launch("clientform", "fourball", "closed"));
        // In the fourball form the members element is at offset 0, with id BASE itself.
        View members = form.findViewById(BASE);
        members.findViewById(R.id.action_button).performClick();
        Robo.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 5000);
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(MemberListActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is offered the directory without the signed-in member 1001; leaving out 1004
        // keeps two members in the selection.
        ArrayList<DirectoryMember> offered = picker.getParcelableArrayListExtra("members");
        ArrayList<DirectoryMember> chosen = new ArrayList<>();
        for (DirectoryMember m : offered) {
            assertFalse(m.memberId.equals("1001"));
            if (!m.memberId.equals("1004")) chosen.add(m);
        }
        // The selection comes back under the "selected_golfers" extra, as a result for the picker
        // intent.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_golfers", chosen));
        // After a selection the chosen names are joined with a comma and a space, and the button
        // label becomes "Update".
        assertEquals("Bob Baker, Carol Cole", ((TextView) members.findViewById(R.id.members_text_view)).getText().toString());
        assertEquals("Update", ((TextView) members.findViewById(R.id.action_button)).getText().toString());
        submit(form);
        // The sent value gives each member as a code, " - " and the name, with a comma and a
        // newline between members.
        assertEquals("B200 - Bob Baker, \nC300 - Carol Cole", value(sent(0), 0));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void attachAPhotoFromTheCameraThenFromTheGallery() throws Exception {
        // name and area come as provided values: filled in and hidden
        ClientFormActivity form = open(launch("clientform", "front_desk", "closed", "", "&Alice&&Clubhouse"));
        assertEquals(View.GONE, ((View) form.findViewById(BASE + 1).getParent()).getVisibility());
        View photo = form.findViewById(BASE + 7);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();     // decoded for real (native graphics)
        // A 20 by 10 JPEG serves as both the camera file and the gallery stream.
        android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        photo.findViewById(R.id.photo_select_take_button).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries no data, so the test writes the JPEG to the file named by
        // EXTRA_OUTPUT in the activity's external pictures directory.
        File shot = new File(form.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) { out.write(jpeg.toByteArray()); }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_select_change_button).getVisibility());

        // The change button opens the source choice again; choose starts an ACTION_PICK intent for
        // the gallery.
        photo.findViewById(R.id.photo_select_change_button).performClick();
        photo.findViewById(R.id.photo_select_choose_button).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream makes the content resolver return the JPEG bytes when the picked
        // Uri is opened.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_select_image_view).getVisibility());

        submit(form);
        JsonObject sent = sent(0);
        // The picture is sent as Base64 JPEG; a decoded width of 20 shows the gallery image
        // survived the round trip.
        byte[] picture = java.util.Base64.getDecoder().decode(sent.get("picture").getAsString());
        assertEquals(20, android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
        assertEquals("Alice", value(sent, 0));
        assertEquals("Clubhouse", value(sent, 2));
    }

    @Test
    public void anUnavailableFormSaysWhenItOpensAgain() throws Exception {
        ClientFormActivity form = start(ClientFormActivity.class, launch("clientform", "locker", "Locker requests are closed."));
        // A progress dialog may be the latest dialog with an empty message, so the wait continues
        // until a dialog with text appears.
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !dialogMessage().isEmpty(), 5000);   // the alert, not the progress
        // The alert shows the launch's unavailable message, a blank CRLF line, and then a second
        // message.
        assertEquals("Locker requests are closed.\r\n\r\nLockers open again on 1 March.", dialogMessage());
        ok();
        assertTrue(form.isFinishing());
    }

    @Test
    public void aFormThatCannotBeLoadedSaysSoAndCloses() throws Exception {
        // Maps a request to a forced HTTP status; this affects only the front_desk load, while
        // no_such_form loads as an empty list.
        server.failing.put("GET clients/42/forms/front_desk", 500);
        for (String code : new String[] {"front_desk", "no_such_form"}) {   // an error status, then an empty list
            ClientFormActivity form = start(ClientFormActivity.class, launch("clientform", code, "closed"));
            // Waits until the latest dialog is no longer the loading ProgressDialog; either
            // failure ends in the same alert and then finishes the form.
            Robo.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 5000);
            assertTrue(dialogMessage().startsWith("We were unable to load the form"));
            ok();
            assertTrue(form.isFinishing());
        }
    }

    @Test
    public void aSendTheServerRefusesIsAnErrorNotAThankYou() throws Exception {
        server.failing.put("POST clients/42/forms", 500);
        ClientFormActivity form = start(ClientFormActivity.class, launch("clientform", "league_signup", "closed"));
        shadowOf(form).setCallingActivity(new android.content.ComponentName(Robo.app(), Activity.class));
        Robo.idleUntil(() -> form.findViewById(R.id.masterLinearLayout) != null, 5000);
        type(form, 0, "12");
        submit(form);
        // Waits for exactly one POST and for the progress dialog to be replaced by the error
        // alert.
        Robo.idleUntil(() -> server.count("POST clients/42/forms") == 1 && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 5000);
        assertTrue(dialogMessage(), dialogMessage().startsWith("HTTP 500"));
        ok();
        // After a refused send, OK leaves the form open and the result stays RESULT_CANCELED, so
        // the user can send again.
        assertFalse(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    @Test
    public void requiredFieldsAndTheMemberMinimumStopTheSend() throws Exception {
        ClientFormActivity form = open(launch("clientform", "front_desk", "closed"));
        // An untouched form fails validation on the name field first.
        submit(form);
        assertEquals("Name is required. Please enter a value and try again.", dialogMessage());

        ClientFormActivity fourball = open(launch("clientform", "fourball", "closed"));
        DirectoryMember bob = new DirectoryMember();
        bob.memberId = "1002";
        bob.firstName = "Bob";
        ArrayList<DirectoryMember> one = new ArrayList<>();
        one.add(bob);
        ((com.tordeno.android.widget.MembersSelectView) fourball.findViewById(BASE)).updateSelectedMembers(one);
        submit(fourball);
        assertEquals("Please select at least 2 member(s) for Partners.", dialogMessage());
        // After the settle there are still no submissions, so both validation failures stopped the
        // send before any POST.
        Robo.settle(300);
        assertEquals(0, FormsApi.current.submissions.size());
    }

    @Test
    public void theElementConfigIsParsed() {
        ClientForm form = new ClientForm();
        // The config is a JSON object holding the confirm text and an elements array; parseConfig
        // fills parsedElements in array order.
        form.config = "{\"confirm\":\"Done\",\"elements\":[{\"type\":\"time_picker\",\"title\":\"Tee Time (AM)\","
                + "\"start_time\":\"07:30\",\"end_time\":\"11:00\",\"interval\":15,\"required\":true},"
                + "{\"type\":\"picker\",\"title\":\"Cart\",\"options\":[\"Yes\",\"No\"]}]}";
        form.parseConfig();
        ClientFormElement time = form.parsedElements.get(0);
        assertEquals(ClientFormElementType.TIME_PICKER, time.getType());
        // The title "Tee Time (AM)" becomes the key "tee_time_am": lower case, spaces turned into
        // underscores, parentheses dropped.
        assertEquals("tee_time_am", time.titleAsKey());
        // The start time is compared in minutes after midnight: 7 * 60 + 30 = 450, which is
        // "07:30".
        assertEquals(7 * 60 + 30, time.getStartTime().getHours() * 60 + time.getStartTime().getMinutes());
        assertEquals(11, time.getEndTime().getHours());
        assertTrue(time.getRequired());
        assertEquals("No", form.parsedElements.get(1).getOptions()[1]);
        assertEquals("Done", form.getConfirm());
    }
}
