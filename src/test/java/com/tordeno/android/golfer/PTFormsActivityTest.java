/*
 * Robolectric tests for the "Lesson Request" PT form, opened as the home menu would open it
 * through the FormsTestSupport helpers and checked against the messages that the stub server's
 * FormsApi records. The send test first makes the POST fail once and checks that the error dialog
 * appears and the form stays open. It then sends for real, checks the recipient, member id and
 * text layout of the single stored message, and shows that the form finishes only after the
 * confirmation is dismissed. The other test walks through the required-field dialogs in turn and
 * checks that nothing reaches the server.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.tordeno.android.stubserver.FormsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** PT forms, built from the launcher's field specs and sent as a message to their recipient. */
@RunWith(RobolectricTestRunner.class)
public class PTFormsActivityTest extends FormsTestSupport {

    /**
     * Idles 200 ms after starting so that the form can build its fields from the launcher's specs
     * before a test looks up views by their numeric ids.
     */
    private PTFormsActivity openLessonRequest() throws Exception {
        PTFormsActivity form = start(PTFormsActivity.class, fromHomeMenu("Lesson Request"));
        Robo.settle(200);
        return form;
    }

    @Test
    public void sendAPTFormFromTheMenu() throws Exception {
        PTFormsActivity form = openLessonRequest();
        assertEquals("'Lesson Request' Form", form.getTitle().toString());
        ((EditText) form.findViewById(1)).setText("Alice Archer");
        ((Spinner) form.findViewById(3)).setSelection(2);
        ((Spinner) form.findViewById(5)).setSelection(3);
        // Lets the spinner selections take effect on the looper before the send reads them.
        Robo.settle(100);
        // The entry stays in force until it is cleared below, so only the first click fails.
        server.failing.put("POST golfers/1001/forms_messages", 0);   // no connection: not sent, not confirmed
        form.findViewById(R.id.send_button).performClick();
        assertEquals("Sorry, your form could not be sent. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed send leaves the form open, so the member can tap Send again with the same
        // answers.
        assertFalse(form.isFinishing());
        server.failing.clear();
        form.findViewById(R.id.send_button).performClick();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your pro will be in touch.", shadowOf(confirm).getMessage().toString());
        // The message goes out asynchronously, so this waits up to 5 s for exactly one stored
        // message, which also shows that the failed attempt stored nothing.
        Robo.idleUntil(() -> FormsApi.current.messages.size() == 1, 5000);
        JsonObject sent = FormsApi.current.messages.get(0).getAsJsonObject();
        assertEquals("pro@club.example", sent.get("who").getAsString());
        assertEquals("1001", sent.get("member_id").getAsString());
        String message = sent.get("message").getAsString();
        // The title comes first, then each "Label: value" pair, separated by "\r\n \r\n"; the Day
        // value is left unchecked because only its prefix is asserted.
        assertTrue(message, message.startsWith("'Lesson Request' Form\r\n \r\nName: Alice Archer\r\n \r\nDay: "));
        // Time was never chosen, so its prompt text "Choose a time" is sent as the value.
        assertTrue(message, message.contains("Time: Choose a time\r\n \r\nFocus: Putting\r\n \r\n"));
        // Only dismissing the confirmation ends the form; the click's effect runs when the main
        // looper is idled on the next line.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void requiredFieldsStopTheSend() throws Exception {
        PTFormsActivity form = openLessonRequest();
        form.findViewById(R.id.send_button).performClick();
        // Validation reports one field per tap, starting with the first missing one; the label
        // keeps its "(Required)" suffix.
        assertEquals("Name (Required) is a required field", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) form.findViewById(1)).setText("Alice Archer");
        form.findViewById(R.id.send_button).performClick();
        assertEquals("Day (Required) is a required field", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Waits 300 ms so that any send started by mistake would already have reached the server
        // before the count is checked.
        Robo.settle(300);
        assertEquals(0, FormsApi.current.messages.size());
    }
}
