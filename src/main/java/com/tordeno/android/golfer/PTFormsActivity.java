/*
 * Builds a form at runtime from intent extras and sends its answers as text. For field index f,
 * onCreate reads the string array extra "formField"+(3+f): element 0 is the type, 1 the label, 2
 * either "required" or type-specific content, 3 a height in dp, and later elements depend on the
 * type. Each field adds a label and a view whose id is f. The send handler walks the same indexes,
 * finds each view by that id, checks required answers and builds a plain-text message for
 * Communicate.sendFormsMessage. Header images load through DownloadImageTask off the main thread.
 */
package com.tordeno.android.golfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordeno.android.util.Communicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PTFormsActivity  extends Activity {
    private static final String TAG = "ContentValues";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ptforms_layout);
        LinearLayout fieldWrapper = findViewById(R.id.field_wrapper);

        // These paddings are raw pixels, not dp, so their visual size changes with screen density.
        int leftPadding = 20;
        int topPadding = 20;
        int rightPadding = 20;
        int bottomPadding = 40;

        fieldWrapper.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        fieldWrapper.setBackgroundColor(0xFF333333);

        // getExtras must be non-null here. The subject is quoted and suffixed, so Lessons becomes
        // 'Lessons' Form. That string is the window title, the first line of the message and the
        // subject passed on send.
        final String subject = "'" + getIntent().getExtras().getString("subject") + "' Form";
        final String confirmMsg = getIntent().getExtras().getString("confirmMsg");
        // Defaults to 0, in which case no fields are built and send sends only the subject line.
        final Integer fieldCount = getIntent().getExtras().getInt("fieldCount", 0);
        final String who = getIntent().getExtras().getString("who");

        setTitle(subject);

        // Holds each field's shown label, with " (Required)" appended when the field is required;
        // the send handler uses these in its error texts.
        final String labelArray[] = new String[fieldCount];

        LinearLayout.LayoutParams myLayoutParams;
        LinearLayout.LayoutParams elementLayoutParams;

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Pins the window to the top and stops it dimming what lies behind it.
        wlp.gravity = Gravity.TOP;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        // Shared loop counters, reused by the date list and the time list below.
        Integer k = 0, m = 0;

        for(int f=0; f<fieldCount; f++){

            // Field extras start at formField3, so field 0 reads formField3. compareKey only
            // appears in logs.
            String currentKey = ("formField" + (3+f));
            String compareKey = ("formField" + f);

            Log.d(TAG,"Created labels: " + currentKey + " " + compareKey);

            // A missing extra gives null here, and the index reads below then throw.
            String[] formFields = getIntent().getExtras().getStringArray(currentKey);

            myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            //create dynamic labels;
            TextView label = new TextView(this);
            label.setLayoutParams(myLayoutParams);
            Log.d(TAG, "programmatically created name for " + compareKey);

            // Element 2 is read for every type, so every array needs at least three elements. For
            // the detail type element 2 holds the shown text, and for headerimage it holds the
            // image URL.
            if(formFields[2].contentEquals("required")) {
                label.setText(formFields[1] + " (Required)");
                labelArray[f] = label.getText().toString();
            } else {
                label.setText(formFields[1]);
                labelArray[f] = label.getText().toString();
            }

            label.setPadding(20, 10, 20, 10);

            // Header images show no label, but labelArray still records one.
            if(!formFields[0].equals("headerimage")) {
                fieldWrapper.addView(label);
            }

            int fieldHeight;

            // An unknown type matches no case. Its label still shows, but no input is added and
            // nothing is read for it on send.
            switch(formFields[0]) {
                // paragraph: element 3 is the height in dp and the optional element 4 is the hint.
                case "paragraph":
                    fieldHeight = Integer.parseInt(formFields[3]);
                    final EditText editText = new EditText(this);
                    elementLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    elementLayoutParams.setMargins(20, 10, 20, 20);
                    elementLayoutParams.height = convertDPtoPX(fieldHeight);
                    editText.setLayoutParams(elementLayoutParams);
                    Log.d(TAG, "programmatically created "+compareKey);
                    // The send handler finds this EditText again by the id f.
                    editText.setId(f);
                    if(formFields.length > 4) {
                        editText.setHint(formFields[4]);
                    } else {
                        editText.setHint(" ");
                    }
                    editText.setGravity(Gravity.TOP | Gravity.LEFT);
                    editText.setBackgroundColor(Color.LTGRAY);
                    editText.setPadding(20, 20, 20, 20);
                    fieldWrapper.addView(editText);
                    break;
                // detail: element 2 is shown as selectable read-only text and element 3 is its
                // height. This field is never read on send.
                case "detail":
                    fieldHeight = Integer.parseInt(formFields[3]);
                    final TextView textView = new TextView(this);
                    textView.setText(formFields[2]);
                    textView.setTextIsSelectable(true);
                    textView.setTextSize(16.0f);
                    elementLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    elementLayoutParams.setMargins(20, 10, 20, 20);
                    elementLayoutParams.height = convertDPtoPX(fieldHeight);
                    textView.setLayoutParams(elementLayoutParams);
                    textView.setId(f);
                    textView.setBackgroundColor(0xFFEEEEEE);
                    textView.setTextColor(Color.BLACK);
                    textView.setPadding(20, 20, 20, 20);
                    fieldWrapper.addView(textView);
                    break;
                // datepicker: element 3 is the height, 4 the placeholder first item, 5 the day
                // offset from today, 6 the number of dates and 8 the SimpleDateFormat pattern.
                // Element 7 is not read.
                case "datepicker":
                    final List<String> listDate = new ArrayList<String>();
                    fieldHeight = Integer.parseInt(formFields[3]);
                    final String pickerLabel = formFields[4];
                    int datePickerOffset = Integer.parseInt(formFields[5]);
                    final int dateCount = Integer.parseInt(formFields[6]);
                    final SimpleDateFormat sdf = new SimpleDateFormat(formFields[8]);

                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date()); // Now use today date.
                    c.add(Calendar.DATE, datePickerOffset); // Adding days to now.

                    // The placeholder is item 0, and the send handler treats a selection equal to
                    // element 4 as unanswered.
                    listDate.add(pickerLabel);

                    for (k=0; k<dateCount; k++) {
                        // The day is advanced before formatting, so the list starts one day past
                        // the offset. An offset of 2 and a count of 3 give today plus 3, 4 and 5
                        // days.
                        c.add(Calendar.DATE, 1);
                        String tempDate = sdf.format(c.getTime());
                        listDate.add(tempDate);
                    }

                    final Spinner dateSpinner = new Spinner(this);
                    ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, listDate);
                    dateSpinner.setAdapter(dateAdapter);

                    dateSpinner.setId(f);

                    elementLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    elementLayoutParams.height = convertDPtoPX(fieldHeight);

                    dateSpinner.setLayoutParams(elementLayoutParams);
                    fieldWrapper.addView(dateSpinner);

                    break;
                // timepicker: element 3 is the height and 4 the placeholder. Elements 5 and 6 are
                // the first and last hour, both included, on a 0 to 23 clock, and element 7 is the
                // minute step.
                case "timepicker":
                    final List<String> listTime = new ArrayList<String>();
                    fieldHeight = Integer.parseInt(formFields[3]);
                    final String pickerTLabel = formFields[4];
                    final int startHour = Integer.parseInt(formFields[5]);
                    final int endHour = Integer.parseInt(formFields[6]);
                    final int increment = Integer.parseInt(formFields[7]);

                    listTime.add(pickerTLabel);

                    for (k=startHour; k<=endHour; k++) {
                        String amPm;
                        String clock;
                        // Hours 12 and up are PM, but only hours 13 and up are shifted, so hour 12
                        // shows as 12 PM and hour 0 shows as 0 AM.
                        if (k < 12) {
                            amPm = "AM";
                        } else {
                            amPm = "PM";
                        }
                        if (k >= 13) {
                            clock = Integer.toString(k - 12);
                        } else {
                            clock = Integer.toString(k);
                        }
                        // A start of 9, an end of 10 and a step of 30 give 9:00 AM, 9:30 AM, 10:00
                        // AM and 10:30 AM. A step of 0 or less never reaches 60, so this loop does
                        // not end.
                        for (m=0; m<60; m = m + increment) {
                            String finalTime = String.format("%s:%02d %s", clock,m, amPm);
                            listTime.add(finalTime);
                        }
                    }

                    final Spinner timeSpinner = new Spinner(this);
                    ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, listTime);
                    timeSpinner.setAdapter(timeAdapter);
                    timeSpinner.setId(f);

                    elementLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    elementLayoutParams.height = convertDPtoPX(fieldHeight);

                    timeSpinner.setLayoutParams(elementLayoutParams);
                    fieldWrapper.addView(timeSpinner);
                    break;
                // picker: element 3 is the height, 4 the placeholder and 5 the options separated
                // by commas. Spaces around the commas are kept in the options.
                case "picker":
                    fieldHeight = Integer.parseInt(formFields[3]);
                    String dataLabel = formFields[4];

                    List<String> dataList = new ArrayList<String>(Arrays.asList(formFields[5].split(",")));
                    // Inserting the placeholder at 0 makes it the default selection, which send
                    // reads as unanswered.
                    dataList.add(0,dataLabel);

                    Spinner dataSpinner = new Spinner(this);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, dataList);

                    dataSpinner.setAdapter(dataAdapter);
                    dataSpinner.setId(f);

                    elementLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    elementLayoutParams.height = convertDPtoPX(fieldHeight);

                    dataSpinner.setLayoutParams(elementLayoutParams);
                    fieldWrapper.addView(dataSpinner);
                    break;
                // headerimage: element 2 is the image URL and element 3 an optional height in dp,
                // left empty to keep the default.
                case "headerimage":
                    ImageView imageElement = new ImageView(this);

                    // Adding the view first gives it layout params from the wrapper, so
                    // getLayoutParams below is not null.
                    fieldWrapper.addView(imageElement);

                    float density = getResources().getDisplayMetrics().density;

                    // Set image height
                    if(!formFields[3].equals("")) {
                        // Applies the same dp-to-pixel rule as convertDPtoPX, done by hand with
                        // the density factor: 150 at density 2.0 gives 300.
                        fieldHeight = (int)(Integer.parseInt(formFields[3]) * density);
                        imageElement.getLayoutParams().height = fieldHeight;
                    }

                    // Set image width
                    final int imageWidth = (int)(290 * density);

                    // The width is fixed at 290 dp whatever the screen width. CENTER_CROP fills
                    // that box and cuts off whatever overflows it.
                    imageElement.getLayoutParams().width = imageWidth;

                    imageElement.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // The image loads asynchronously, and the ImageView stays empty until
                    // onPostExecute runs.
                    new DownloadImageTask(imageElement).execute(formFields[2]);
                    break;
                }

        }

        // Bind button events
        Button cancelButton = findViewById(R.id.cancel_button);
        // Cancel closes the form without sending or confirming.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each answer is appended as "label: value" followed by a CRLF, a space and
                // another CRLF, matching the layout after the subject.
                String message = subject + "\r\n \r\n";
                String confirmTitle = subject;
                String confirmMessage = confirmMsg;

                if(confirmMsg == null) {
                    confirmMessage = "Your information has been sent.";
                }

                // Fields are checked in index order. The first unanswered required field ends the
                // click with an alert; nothing is sent, and the entered values stay in their
                // views.
                for(int b=0; b<fieldCount; b++){

                    // Form elements were given their field index as view id.
                    int viewId = b;

                    String currentKey = ("formField" + (3+b));
                    String[] formFields = getIntent().getExtras().getStringArray(currentKey);

                    // Grab form element values from type.
                    if(formFields[0].equals("paragraph")) {

                        // Relies on the id f that onCreate gave this view.
                        EditText checkField = findViewById(viewId);

                        // A whitespace-only answer counts as empty, but an accepted answer is
                        // appended untrimmed.
                        if(formFields[2].equals("required") && checkField.getText().toString().trim().equals("")) {
                            checkField.setError(labelArray[b]  + " is a required field");
                            new AlertDialog.Builder(PTFormsActivity.this)
                                    .setTitle("Required")
                                    .setMessage(labelArray[b] + " is a required field")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }})
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .show();
                            return;
                        } else {
                            checkField.setError(null);
                            // Uses element 1, the bare label, not the labelArray text with its
                            // Required suffix.
                            message = message.concat(formFields[1] + ": " + checkField.getText().toString() + "\r\n \r\n" );
                        }

                    }

                    if(formFields[0].equals("datepicker") || formFields[0].equals("timepicker") || formFields[0].equals("picker")) {

                        Spinner checkSpinner = findViewById(viewId);
                        // The shown item view is cast to TextView, so this cast works only if the
                        // dropdown_item layout has a TextView root.
                        TextView errorText = (TextView)checkSpinner.getSelectedView();

                        // A selection equal to element 4, the placeholder, counts as empty. A real
                        // option whose text matches the placeholder also counts as empty.
                        if(formFields[2].equals("required") && checkSpinner.getSelectedItem().toString().trim().equals(formFields[4])) {
                            errorText.setError(labelArray[b] + " is a required field");
                            new AlertDialog.Builder(PTFormsActivity.this)
                                    .setTitle("Required")
                                    .setMessage(labelArray[b] + " is a required field")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }})
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .show();
                            return;
                        } else {
                            errorText.setError(null);
                            message = message.concat(formFields[1] + ": " + checkSpinner.getSelectedItem().toString()  + "\r\n \r\n");
                        }

                    }

                }

                Log.d(TAG, "Message: " + message + " Confirm Title/Message: " + confirmTitle + confirmMessage);

                // On an IOException or URISyntaxException the form was not sent: the member is told
                // so and stays on the form, instead of seeing the confirmation below.
                boolean sent = true;
                try {
                    // Passes who, subject and the built text to Communicate.sendFormsMessage. Only
                    // the two checked exceptions are caught here.
                    Communicate.sendFormsMessage(who, subject, PTFormsActivity.this, message);
                } catch (IOException e) {
                    e.printStackTrace();
                    sent = false;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    sent = false;
                }
                if (!sent) {
                    new AlertDialog.Builder(PTFormsActivity.this)
                            .setTitle("Not sent")
                            .setMessage("Sorry, your form could not be sent. Please try again.")
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                    return;
                }

                // Reached only when the send raised no exception; pressing OK closes the activity.
                new AlertDialog.Builder(PTFormsActivity.this)
                        .setTitle(confirmTitle)
                        .setMessage(confirmMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            PTFormsActivity.this.finish();
                        }})
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();


            }
        });

    }

    /**
     * Converts dp to pixels with the display density. The cast truncates, so 15 dp at density 1.5
     * gives 22 px rather than 22.5.
     */
    int convertDPtoPX(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Fetches one image URL on a background thread and hands the decoded Bitmap to the ImageView
     * on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String urldisplay;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            urldisplay = urls[0];
            Bitmap bitmap = null;
            // Try-with-resources closes the stream. Any exception, or data that BitmapFactory
            // cannot decode, leaves the result null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" for the log.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result clears the image, so a failed download leaves the view blank.
            bmImage.setImageBitmap(result);
        }
    }

}
