/*
 * Loads a server-defined form using the code passed in the launching intent, builds an input view
 * for each parsed element inside a scroll view, checks the entries, and posts them as a multipart
 * request that can carry a photo. Control runs from onCreate to getForm (network), then
 * receivedForm (header, title and detail), then buildForm (element views); submitForm runs when
 * the submit button is tapped. Each element view gets the id TEXT_ENTRY_ID_BASE plus the element's
 * index in parsedElements. Reading values, checking required fields and moving focus all find
 * views again through that id. Photo capture and member selection come back through
 * onActivityResult, which fills mPhotoFile or the members view that asked for the list.
 */
package com.tordeno.android.golfer.clientforms;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.golfer.MemberState;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.Directory;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.Util;
import com.tordeno.android.widget.MembersSelectView;
import com.tordeno.android.widget.PhotoSelectView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows the base class's progress dialog during each network call and ends it on every path before
 * any alert or toast appears, including the path where a form has no elements.
 */
public class ClientFormActivity extends ProgressDialogActivity {

    /**
     * Intent extra keys. Callers put the form code, an optional unavailable message, the party
     * size, an optional title override and the provided values under these names; getForm and
     * receivedForm read them without checking for a null bundle.
     */
    public static final String UNAVAILABLE_MESSAGE = "unavailable_message";
    public static final String FORM_CODE = "form_code";
    public static final String PRESELECTED_PARTY_SIZE = "preselected_party_size";
    public static final String SUBJECT = "subject";
    /**
     * Result code used only when the activity was started for a result; the result intent carries
     * FORM_RESPONSE_ID and the party size that was passed in.
     */
    public static final int FORM_SUBMITTED = 101;
    public static final String FORM_RESPONSE_ID = "form_response_id";
    /**
     * Base for view ids: element i gets TEXT_ENTRY_ID_BASE + i, so element 2 gets 545348.
     * getStringValueForIndex, memberSelectionViewMissingRequirements, focusFieldAfterIndex and
     * showPickerForElement all depend on this sum.
     */
    private static final int TEXT_ENTRY_ID_BASE = 545346;
    /**
     * Ampersand-separated values matched to elements by position. For example, "a&&c" splits into
     * [a, "", c], so elements 0 and 2 are prefilled (if their views are EditTexts) and element 1
     * is left alone.
     */
    public static final String PROVIDED_VALUES = "provided_values";

    Resources mResources;
    private ClientForm mForm;
    /**
     * Set only after onActivityResult has rotated and recompressed an image, and cleared when the
     * photo view asks to change. A non-null value is what submitForm uploads and what a required
     * PHOTO element is checked against.
     */
    private File mPhotoFile;
    /**
     * Read from the intent in getForm (0 when absent) and passed back unchanged in the success
     * result.
     */
    private int mPreselectedPartySize;
    /**
     * Absolute path of the file handed to the camera; onActivityResult reads it for request code 0
     * because the camera writes the image straight into that file.
     */
    private String mCurrentPhotoFilePath;

    private ScrollView mScrollView;
    /**
     * May be null; every use below is guarded, so views keep the default font in that case.
     */
    Typeface mCustomTypeface = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);

    private ImageView mHeaderImageView;
    private TextView mTitleTextView;
    private TextView mDetailTextView;
    private LinearLayout mMasterLinearLayout;
    private LinearLayout mTitleDetailContainerView;

    private PhotoSelectView mPhotoSelectView;
    /**
     * The members view whose list was opened most recently. onActivityResult hands the picked
     * members to it and then clears it, which lets several MEMBERS elements share one result path.
     */
    private MembersSelectView mCurrentActiveMembersSelectView;

    private static final String TAG = ClientFormActivity.class.getName();

    /**
     * Picker output patterns. The formatted text is what ends up in the field and in the submitted
     * value; TIME_FORMAT gives a 12-hour time such as 02:30 PM.
     */
    private static final String DATE_FORMAT = "MMMM d, yyyy";
    private static final String DATE_FORMAT_WITH_DOW = "EEEE, MMMM d, yyyy";
    private static final String TIME_FORMAT = "hh:mm a";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Progress starts before any layout is set; setContentView happens only once the form has
        // arrived, in receivedForm.
        startProgress("Loading form");
        mResources = getResources();
        // Hiding the action bar throws if getSupportActionBar returns null; the catch keeps the
        // screen loading and only logs.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        // The whole screen is built asynchronously from here, so nothing else in onCreate can rely
        // on views existing.
        getForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the analytics screen name on every resume, including returns from the camera,
        // gallery and member list.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Client Form", null);
    }

    // region Get and Receive

    private void getForm() {
        // Extras are read without a null check, so the launching intent must carry a bundle
        // containing at least the form code.
        String formCode = getIntent().getExtras().getString(FORM_CODE);
        final String unavailableMessage = getIntent().getExtras().getString(UNAVAILABLE_MESSAGE);
        mPreselectedPartySize = getIntent().getExtras().getInt(PRESELECTED_PARTY_SIZE, 0);

        Retrofit retrofit = Common.getRetrofit(this);
        ClientFormService service = retrofit.create(ClientFormService.class);
        // The service returns a list and only the first form is used. An error status or an empty
        // list goes through onFailure, so the user sees the same error dialog either way and the
        // activity finishes from it.
        service.get(Common.getClientID(this), formCode).enqueue(new Callback<List<ClientForm>>() {
            @Override
            public void onResponse(Call<List<ClientForm>> call, Response<List<ClientForm>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() > 0) {
                        mForm = response.body().get(0);
                        if (mForm != null) {
                            // parseConfig is called before any other field of the form is read
                            // here, including the availability flag and the parsed elements used
                            // later.
                            mForm.parseConfig();

                            // Make sure the form is available
                            if (!mForm.available) {
                                endProgress();
                                String message = unavailableMessage;
                                // A non-empty next-availability text is appended after a blank
                                // line, below the caller's unavailable message.
                                if (mForm.nextAvailable != null && mForm.nextAvailable.length() > 0) {
                                    message += "\r\n\r\n" + mForm.nextAvailable;
                                }
                                // Returning here skips receivedForm, so no form views are built
                                // and the dialog's action finishes the activity.
                                Common.showAlertDialog(ClientFormActivity.this, "Form Unavailable", message, getString(R.string.ok), () -> finish(), null);
                                return;
                            }

                            // Extract and set provided values
                            String providedValues = getIntent().getExtras().getString(PROVIDED_VALUES, "");
                            // The split is done after the availability check, so provided values
                            // apply only to forms that will actually be shown.
                            mForm.providedValues = providedValues.split("&");

                            // Received form successfully
                            receivedForm();
                        }
                        else {
                            endProgress();
                            Common.showAlertDialog(ClientFormActivity.this, "Error Loading Form", "We were unable to load the form at this time. We apologize for the inconvenience. Please try again later", getString(R.string.ok), () -> finish(), null);
                        }
                    }
                    else {
                        // onFailure is called directly with a null throwable; that handler never
                        // reads the throwable, so the generic error dialog is shown.
                        onFailure(call, null);
                    }
                }
                else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<ClientForm>> call, Throwable t) {
                endProgress();
                Common.showAlertDialog(ClientFormActivity.this, "Error Loading Form", "We were unable to load the form at this time. We apologize for the inconvenience. Please try again later", getString(R.string.ok), () -> finish(), null);
            }
        });

    }

    private void receivedForm() {
        // Runs once per successful load, from the Retrofit callback, which is delivered on the
        // main thread on Android; this is the first point where the layout's views exist.
        setContentView(R.layout.activity_client_form);

        // region Setup views
        mScrollView = findViewById(R.id.scrollView);

        mHeaderImageView = findViewById(R.id.imageView);
        mTitleDetailContainerView = findViewById(R.id.titleDetailLinearLayout);

        mTitleTextView = findViewById(R.id.titleTextView);
        mDetailTextView = findViewById(R.id.detailTextView);

        mMasterLinearLayout = findViewById(R.id.masterLinearLayout);

        // Header
        if (mForm.header != null && !mForm.header.isEmpty()) {

            // A header containing "http" is treated as a URL and loaded by Picasso. Otherwise it
            // is taken as a drawable name; getIdentifier returns 0 when no such drawable exists,
            // which leaves the image view empty.
            if (mForm.header.contains("http")) {
                Picasso.get().load(mForm.header).into(mHeaderImageView);
            } else {
                int res = mResources.getIdentifier(mForm.header, "drawable", getPackageName());
                Log.d(TAG, "header res: " + res);
                if (res != 0) {
                    mHeaderImageView.setImageResource(res);
                }
            }
        }

        // Title Text View
        String customSubject = getIntent().getExtras().getString(SUBJECT);
        // A non-empty SUBJECT extra replaces the form name as the title.
        mTitleTextView.setText(customSubject != null && customSubject.length() > 0 ? customSubject : mForm.name);
        if (mCustomTypeface != null) mTitleTextView.setTypeface(mCustomTypeface);
        // Only centerFormName equal to 1 centres the title; any other value aligns it left.
        mTitleTextView.setGravity(mForm.centerFormName == 1 ? Gravity.CENTER : Gravity.LEFT);

        // Detail Text View - Show the Detail as specified in the one and only element
        ClientFormElement detailElement = findDetailElement();

        // Only the first DETAIL element is used. With detail text the view reads "Title: detail";
        // with none it shows the title alone. With no DETAIL element at all, the view is removed
        // from the layout.
        if (detailElement != null) {
            if (detailElement.getDetail() != null && detailElement.getDetail().length() > 0) {
                mDetailTextView.setText(String.format("%s: %s", detailElement.getTitle(), detailElement.getDetail()));
            } else {
                mDetailTextView.setText(detailElement.getTitle());
            }
            if (mCustomTypeface != null) mDetailTextView.setTypeface(mCustomTypeface);
        } else {
            mDetailTextView.setVisibility(View.GONE);
        }
        // endregion

        buildForm();

        // region Scroll Behavior
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Narrows the title block's side margins as the page scrolls. The start value is
                // the 30dp inset minus the scroll offset, clamped between 0 and the inset. At
                // scroll 0 the full inset goes into the second pxFromDp call and the result is
                // divided by 3; once the scroll offset reaches the inset, the margin becomes 0.
                int scrollOffset = mScrollView.getScrollY();
                int topInset = Util.pxFromDp(30, mResources);
                int sideMargin = topInset - scrollOffset;
                if (sideMargin > topInset) {
                    sideMargin = topInset;
                } else if (sideMargin < 0) {
                    sideMargin = 0;
                }

                sideMargin = Util.pxFromDp(sideMargin, mResources) / 3;

                // Margins can only be set when the container's layout params support them;
                // requestLayout makes the new margins take effect.
                if (mTitleDetailContainerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) mTitleDetailContainerView.getLayoutParams()).setMargins(sideMargin, 0, sideMargin,0);
                    mTitleDetailContainerView.requestLayout();
                }
            }
        });
        // endregion
    }
    // endregion

    // region Build

    private void buildForm() {
        // With no parsed elements, nothing is added (not even the submit button), but endProgress
        // at the end still runs.
        if (mForm.parsedElements.size() > 0) {
            int horizontalTitlePadding = Util.pxFromDp(15, mResources);
            int bottomPadding = Util.pxFromDp(12, mResources);

            // The loop index is the element's position in parsedElements. A DETAIL element
            // produces no view, so its id is never assigned, but it still uses up an index. This
            // keeps view ids aligned with the element list.
            for (int i = 0; i < mForm.parsedElements.size(); i++) {
                ClientFormElement element = mForm.parsedElements.get(i);
                View currentFormElementView = null;
                String elementTitle = "";
                // region Build the element
                switch (element.getType()) {
                    // All five of these types are backed by an EditText; the picker types differ
                    // only in the listeners that editTextForFormElement attaches.
                    case EDIT_TEXT_SHORT:
                    case EDIT_TEXT_LONG:
                    case PICKER:
                    case DATE_PICKER:
                    case TIME_PICKER:
                        currentFormElementView = editTextForFormElement(element, i);
                        break;
                    case MEMBERS:
                        // Members Selection
                        elementTitle = element.getTitle() != null ? element.getTitle() : "";
                        elementTitle += element.getRequired() ? " *" : "";
                        MembersSelectView membersSelectView = new MembersSelectView(ClientFormActivity.this, elementTitle, element.getMaxMembers());
                        // Records which view opened the list before loading, so the later activity
                        // result reaches the right view even when the form has several member
                        // elements.
                        membersSelectView.setMembersSelectViewListener(() -> {
                            // View requested list
                            mCurrentActiveMembersSelectView = membersSelectView;
                            loadMembersList(membersSelectView);
                        });
                        currentFormElementView = membersSelectView;
                        break;
                    case PHOTO:
                        // mPhotoSelectView holds the most recently built PHOTO view;
                        // onActivityResult sets the image on this reference.
                        mPhotoSelectView = new PhotoSelectView(ClientFormActivity.this);
                        mPhotoSelectView.setListener(new PhotoSelectView.PhotoSelectViewListener() {
                            @Override
                            public void viewRequestedTakePhoto() {
                                // Verify permission
                                if (ContextCompat.checkSelfPermission(ClientFormActivity.this, Manifest.permission.CAMERA) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    // The permission request returns at once, so the camera is not
                                    // launched on this tap. Request code 0 here belongs to the
                                    // permission request, not to the activity results.
                                    ActivityCompat.requestPermissions(ClientFormActivity.this, new String[] { Manifest.permission.CAMERA }, 0);
                                    return;
                                }

                                // Launch the camera
                                try {
                                    // The file is created and its path stored before launching, so
                                    // onActivityResult can find it for request code 0. An
                                    // IOException only prints a stack trace and the camera stays
                                    // closed.
                                    File photoFile = Common.createImageFile(ClientFormActivity.this);
                                    mCurrentPhotoFilePath = photoFile.getAbsolutePath();

                                    Runnable launch = Common.launchCamera(ClientFormActivity.this, photoFile, 0);
                                    launch.run();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void viewRequestedSelectPhoto() {
                                // Verify permission
                                if (ContextCompat.checkSelfPermission(ClientFormActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(ClientFormActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
                                    return;
                                }

                                // Launch the album
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 1 marks a gallery pick; onActivityResult copies the
                                // chosen content into a new image file.
                                startActivityForResult(pickPhoto , 1);
                            }

                            @Override
                            public void viewRequestedChange() {
                                // Clearing the file means a required PHOTO element fails
                                // validation until a new image has been processed.
                                mPhotoFile = null;
                            }
                        });
                        currentFormElementView = mPhotoSelectView;
                        break;
                }
                // endregion

                // If we have a form element to add, wrap it in a linear layout continer with a title,
                // then add it to the master linear layout
                if (currentFormElementView != null) {
                    // This id is the only link between the element index and its view for later
                    // lookups.
                    currentFormElementView.setId(TEXT_ENTRY_ID_BASE + i);

                    LinearLayout formElementContainerLayout = new LinearLayout(ClientFormActivity.this);
                    formElementContainerLayout.setOrientation(LinearLayout.VERTICAL);

                    // Add a title (not applicable for Members Select View)
                    if (element.getType() != ClientFormElementType.MEMBERS) {
                        TextView formElementTitleTextView = new TextView(ClientFormActivity.this);
                        elementTitle = element.getTitle() != null ? element.getTitle() : "";
                        // An untitled PHOTO element gets a tap prompt as its title, centred above
                        // the photo view.
                        if (elementTitle.length() == 0 && element.getType() == ClientFormElementType.PHOTO) {
                            elementTitle = "Tap to select image";
                        }
                        elementTitle += element.getRequired() ? " *" : "";
                        formElementTitleTextView.setText(elementTitle);
                        formElementTitleTextView.setGravity(element.getType() == ClientFormElementType.PHOTO ? Gravity.CENTER : Gravity.LEFT);
                        if (mCustomTypeface != null) formElementTitleTextView.setTypeface(mCustomTypeface);
                        formElementTitleTextView.setTextSize(17);
                        formElementTitleTextView.setTextColor(Color.BLACK);

                        LinearLayout.LayoutParams titleMarginParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        titleMarginParams.setMargins(0, 0, 0, bottomPadding);
                        formElementTitleTextView.setLayoutParams(titleMarginParams);
                        formElementContainerLayout.addView(formElementTitleTextView);
                    }

                    // The input fills the container's width and wraps its height.
                    currentFormElementView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    formElementContainerLayout.addView(currentFormElementView);

                    LinearLayout.LayoutParams master_margin_params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each element block gets horizontal side padding and bottom spacing; the
                    // submit button reuses the same side padding.
                    master_margin_params.setMargins(horizontalTitlePadding, 0, horizontalTitlePadding, bottomPadding);

                    mMasterLinearLayout.addView(formElementContainerLayout, master_margin_params);

                    // Handle pre-provided values
                    if (currentFormElementView instanceof EditText) {
                        // Only EditText-backed elements can be prefilled. A non-empty provided
                        // value at the same index fills the field and hides its whole container.
                        // The hidden field keeps its id, so submitForm still reads and sends the
                        // value.
                        if (mForm.providedValues != null && mForm.providedValues.length > i && mForm.providedValues[i] != null && mForm.providedValues[i].length() > 0) {
                            ((EditText)currentFormElementView).setText(mForm.providedValues[i]);
                            // Hide the input view if its provided value was passed in
                            formElementContainerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Add a submit button
            Button submitButton = new Button(ClientFormActivity.this);
            // The submit button is added after every element container, uses the menu section
            // colours and is 50dp tall.
            submitButton.setText("Submit");
            submitButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            submitButton.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
            submitButton.setTextSize(18);
            LinearLayout.LayoutParams buttonMarginParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Util.pxFromDp(50, mResources));
            buttonMarginParams.setMargins(horizontalTitlePadding, 0, horizontalTitlePadding, 0);
            submitButton.setLayoutParams(buttonMarginParams);
            if (mCustomTypeface != null) submitButton.setTypeface(mCustomTypeface);
            submitButton.setOnClickListener(view -> submitForm());
            mMasterLinearLayout.addView(submitButton);
        }

        // Runs even when the element list is empty, so the loading dialog always ends once the
        // form has been built.
        endProgress();
    }

    private void submitForm() {
        // Progress starts before validation; the missing-requirement path ends it again before
        // showing its alert.
        startProgress("Submitting");

        // Ensure there is a value for each required element
        List<Map<String, String>> formData = new ArrayList<>();
        boolean missingRequirements = false;
        String emailDetails = "";

        // Walks the elements in order and stops at the first one that fails, so the alert only
        // ever names a single field.
        for (int i = 0; i < mForm.parsedElements.size(); i++) {
            ClientFormElement element = mForm.parsedElements.get(i);
            // PHOTO is only checked here. Its file goes up separately as the picture part and is
            // never added to formData.
            if (element.getType() == ClientFormElementType.PHOTO) {
                if (element.getRequired() && mPhotoFile == null) {
                    missingRequirements = true;
                }
            } else if (element.getType() == ClientFormElementType.DETAIL) {
                // No value to validate
            } else {
                // Returns null when no plain EditText or MembersSelectView has this element's id.
                String elementValue = getStringValueForIndex(i);

                if (element.getType() == ClientFormElementType.MEMBERS) {
                    // MEMBERS uses its own minimum-count rule instead of the plain empty-value
                    // test below.
                    missingRequirements = memberSelectionViewMissingRequirements(i, element);
                } else {
                    missingRequirements = element.getRequired() && (elementValue == null || elementValue.length() == 0);
                }

                // Each accepted element adds a display/key/value map to formData and a line to the
                // plain-text summary. For example, title "Phone" with value "555" appends "Phone:
                // 555 " followed by two CRLF line breaks.
                if (!missingRequirements) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("display", element.getTitle());
                    map.put("key", element.titleAsKey());
                    map.put("value", elementValue);
                    formData.add(map);
                    emailDetails += String.format("%s: %s \r\n\r\n", element.getTitle(), elementValue);
                }
            }

            // When the element has no title, the alert falls back to "Photo" or "Field", depending
            // on the type.
            if (missingRequirements) {
                String elementTitle = element.getTitle();
                if (elementTitle == null || elementTitle.length() == 0) {
                    if (element.getType() == ClientFormElementType.PHOTO) {
                        elementTitle = "Photo";
                    } else {
                        elementTitle = "Field";
                    }
                }

                endProgress();
                String message = "";
                if (element.getType() == ClientFormElementType.MEMBERS) {
                    // With no minimum set, the message states 1, which matches the
                    // required-but-empty case in memberSelectionViewMissingRequirements. The
                    // resource string takes the count first and the title second.
                    int minParticipants = element.getMinMembers() > 0 ? element.getMinMembers() : 1;
                    message = String.format(getString(R.string.client_form_member_requirement_message), minParticipants, elementTitle);
                } else {
                    message = String.format("%s is required. Please enter a value and try again.", elementTitle);
                }
                Common.showAlertDialog(this, "Required Field", message, getString(R.string.ok), null, null);
                // Leaving the loop here keeps missingRequirements true, so the check after the
                // loop returns before anything is sent.
                break;
            }
        }

        if (missingRequirements) return;

        Retrofit retrofit = Common.getRetrofit(this, false);
        ClientFormService service = retrofit.create(ClientFormService.class);

        Map<String, Object> formObj = new HashMap<>();
        // Gson turns this into a JSON object with the form code and a "form" array of the
        // display/key/value maps collected above.
        formObj.put("form_code", getIntent().getExtras().getString(FORM_CODE));
        formObj.put("form", formData);
        Gson gson = new Gson();
        String formJSONString = gson.toJson(formObj);

        // The message, notification, details and form JSON each go as a plain text multipart body.
        RequestBody messageBody = RequestBody.create(MediaType.parse("text"), "Feedback Message");
        RequestBody detailsBody = RequestBody.create(MediaType.parse("text"), emailDetails);
        RequestBody formBody = RequestBody.create(MediaType.parse("text"), formJSONString);
        // An absent notify value is sent as an empty string rather than being omitted.
        RequestBody notificationBody = RequestBody.create(MediaType.parse("text"), mForm.notify != null ? mForm.notify : "");

        MultipartBody.Part picture;

        // When a photo exists, it is sent as a JPEG part named "picture", using the processed
        // file's own name.
        if (mPhotoFile != null) {
            RequestBody pictureBody = RequestBody.create(MediaType.parse("image/jpeg"), mPhotoFile);
            picture = MultipartBody.Part.createFormData("picture", mPhotoFile.getName(), pictureBody);
        } else {
            picture = null;
        }

        // Kept so the nested callbacks can pass the activity as a context.
        ClientFormActivity mContext = this;

        service.postWithImage(Common.getClientID(this), messageBody, notificationBody, detailsBody, formBody, picture).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // An error status is shown as a failure; the form is not marked submitted.
                if (!response.isSuccessful()) {
                    // Wrapping the response in an HttpException routes error statuses through the
                    // same error dialog, using the exception's message.
                    onFailure(call, new HttpException(response));
                    return;
                }

                // Shared by both branches below, so the thank-you dialog appears whether or not
                // groups are refreshed. The result is set only when a caller is waiting for one,
                // and the activity finishes from the dialog's action.
                Runnable finishAction = () -> {
                    endProgress();
                    Common.showAlertDialog(mContext, "Thank You", mForm.getConfirm(), getString(R.string.ok), () -> {
                        if (getCallingActivity() != null) {
                            Intent resultIntent = new Intent();
                            if (response.body() != null) {
                                resultIntent.putExtra(FORM_RESPONSE_ID, response.body().id);
                            }
                            resultIntent.putExtra(PRESELECTED_PARTY_SIZE, mPreselectedPartySize);
                            setResult(FORM_SUBMITTED, resultIntent);
                        }
                        ClientFormActivity.this.finish();
                    }, null);
                };

                // An "refresh_groups" action (compared ignoring case) reloads the member's groups
                // before the thank-you dialog. A failed reload still finishes normally, because
                // the form itself was accepted.
                if (response != null && response.body() != null && response.body().action != null && response.body().action.equalsIgnoreCase("refresh_groups")) {
                    // Sync groups
                    retrofit.create(MemberService.class).loadMemberGroups(Common.getMemberID(mContext)).enqueue(new Callback<HashMap<String, String>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                            // Stores the reloaded groups only when a body arrived, then continues
                            // to the thank-you dialog.
                            if (response.body() != null) MemberState.keepGroups(mContext, response.body());
                            finishAction.run();
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                            finishAction.run();
                        }
                    });
                } else {
                    finishAction.run();
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                endProgress();
                // Shows the throwable's localized message, which for error statuses comes from the
                // HttpException built above.
                Common.showAlertDialog(mContext, "Error", t.getLocalizedMessage(), getString(R.string.ok), null, null);
            }
        });
    }

    private EditText editTextForFormElement(ClientFormElement element, int index) {
        // Builds the input for the text and picker types, with the element's detail as hint and a
        // bordered background.
        EditText editText = new EditText(ClientFormActivity.this);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setHint(element.getDetail());
        editText.setBackground(mResources.getDrawable(R.drawable.shape_edit_text_border));
        if (mCustomTypeface != null) editText.setTypeface(mCustomTypeface);
        int horizontalPadding = Util.pxFromDp(10, mResources);
        int verticalPadding = Util.pxFromDp(15, mResources);
        editText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        switch (element.getType()) {
            case EDIT_TEXT_SHORT:
                // Short text is kept to one line, so the field never grows.
                editText.setMaxLines(1);
                editText.setLines(1);
                editText.setSingleLine(true);
                break;
            case EDIT_TEXT_LONG:
                // Long text wraps instead of scrolling sideways and shows at most 10 lines.
                editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setHorizontallyScrolling(false);
                editText.setMaxLines(10);
                break;
            case PICKER:
            case DATE_PICKER:
            case TIME_PICKER:
                // Picker fields stay focusable so the focus listener can open the dialog, but they
                // hide the cursor and never raise the soft keyboard; the value only comes from the
                // dialog.
                editText.setClickable(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setCursorVisible(false);
                editText.setShowSoftInputOnFocus(false);

                int primaryColor = ApplicationPS.sharedInstance.getMenuSectionColor();
                int fontColor = ApplicationPS.sharedInstance.getMenuSectionFontColor();
                if (element.getType() == ClientFormElementType.DATE_PICKER) {
                    // Formats the chosen day and then moves focus to the next field. If that field
                    // is a picker, its own dialog opens next.
                    DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(year, monthOfYear, dayOfMonth);

                        // getShowDayOfWeek chooses the pattern that puts the weekday name in front
                        // of the date.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(element.getShowDayOfWeek() ? DATE_FORMAT_WITH_DOW : DATE_FORMAT);
                        String formattedStringDate = dateFormat.format(selectedDate.getTime());
                        editText.setText(formattedStringDate);
                        focusFieldAfterIndex(index);
                    };

                    // Both a click and gaining focus open the picker, so a field reached through
                    // focusFieldAfterIndex opens its dialog without a tap.
                    editText.setOnClickListener(view -> showDatePickerForElement(element, onDateSetListener, primaryColor, fontColor));
                    editText.setOnFocusChangeListener((view, hasFocus) -> {
                        if (hasFocus) {
                            showDatePickerForElement(element, onDateSetListener, primaryColor, fontColor);
                        }
                    });

                } else if (element.getType() == ClientFormElementType.TIME_PICKER) {
                    // Only the hour and minute are set on today's calendar before formatting; the
                    // seconds argument is ignored, matching the disabled seconds in the dialog.
                    TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute, second) -> {
                        Calendar selectedTime = Calendar.getInstance();
                        selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedTime.set(Calendar.MINUTE, minute);

                        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
                        String formattedStringDate = dateFormat.format(selectedTime.getTime());
                        editText.setText(formattedStringDate);
                        focusFieldAfterIndex(index);
                    };

                    editText.setOnClickListener(view -> showTimePickerForElement(element, onTimeSetListener, primaryColor, fontColor));
                    editText.setOnFocusChangeListener((view, hasFocus) -> {
                        if (hasFocus) {
                            showTimePickerForElement(element, onTimeSetListener, primaryColor, fontColor);
                        }
                    });

                } else if (element.getType() == ClientFormElementType.PICKER) {
                    // Option pickers follow the same click-or-focus rule as the date and time
                    // fields.
                    editText.setOnClickListener(view -> {
                        showPickerForElement(element, editText);
                    });
                    editText.setOnFocusChangeListener((view, hasFocus) -> {
                        if (hasFocus) {
                            showPickerForElement(element, editText);
                        }
                    });
                }

                // The chevron is a square, twice the horizontal padding on each side, drawn at the
                // right end of the field.
                Drawable chevronDrawable = mResources.getDrawable(R.drawable.chevron_down);
                chevronDrawable.setBounds(0, 0, horizontalPadding * 2, horizontalPadding * 2);
                editText.setCompoundDrawables(null, null, chevronDrawable, null);
        }

        return editText;
    }

    private void focusFieldAfterIndex(int index) {
        // The next view's id is this index plus one plus the base; for index 1 that is 545348.
        // Focus moves only if that view is exactly an EditText. A MEMBERS or PHOTO view, a DETAIL
        // gap with no view, or the end of the form leaves focus where it is.
        int nextViewId = (index + TEXT_ENTRY_ID_BASE + 1);
        View nextView = findViewById(nextViewId);
        if (nextView != null && nextView.getClass() == EditText.class) {
            nextView.requestFocus();
        }
    }

    private void forceHideKeyboard() {
        // The window token comes from the content root, which works whichever field currently has
        // focus.
        View view = findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showDatePickerForElement(ClientFormElement element,
                                          DatePickerDialog.OnDateSetListener onDateSetListener,
                                          int primaryColor, int fontColor) {
        // The dialog opens on today's date; the same Calendar is then moved forward to build both
        // limits.
        Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(onDateSetListener,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(primaryColor);
        datePickerDialog.setCancelColor(fontColor);
        datePickerDialog.setOkColor(fontColor);

        // The minimum date is today plus minLeadDays. Adding the difference afterwards lands on
        // today plus maxLeadDays; for example, with min 2 and max 30, the range runs from today+2
        // to today+30.
        now.add(Calendar.DATE, element.getMinLeadDays());
        datePickerDialog.setMinDate(now);

        now.add(Calendar.DATE, element.getMaxLeadDays() - element.getMinLeadDays());
        datePickerDialog.setMaxDate(now);

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        // The title shows the allowed range, read back from the dialog's stored limits.
        datePickerDialog.setTitle(String.format("%s - %s", dateFormat.format(datePickerDialog.getMinDate().getTime()), dateFormat.format(datePickerDialog.getMaxDate().getTime())));

        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        forceHideKeyboard();
        datePickerDialog.show(getSupportFragmentManager(), TAG);
    }

    private void showTimePickerForElement(ClientFormElement element,
                                          TimePickerDialog.OnTimeSetListener onTimeSetListener,
                                          int primaryColor, int fontColor) {

        // The element's start time gives both the initial hour and minute and the lower limit; its
        // end time gives the upper limit. The dialog is in 12-hour mode.
        Calendar minTime = Calendar.getInstance();
        minTime.setTime(element.getStartTime());
        Calendar maxTime = Calendar.getInstance();
        maxTime.setTime(element.getEndTime());

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(onTimeSetListener,
                minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE), false);
        timePickerDialog.setAccentColor(primaryColor);
        timePickerDialog.setCancelColor(fontColor);
        timePickerDialog.setOkColor(fontColor);

        timePickerDialog.setMinTime(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE), minTime.get(Calendar.SECOND));
        timePickerDialog.setMaxTime(maxTime.get(Calendar.HOUR_OF_DAY), maxTime.get(Calendar.MINUTE), maxTime.get(Calendar.SECOND));
        timePickerDialog.enableSeconds(false);
        // Hours step by 1 and minutes by the element's interval; an interval of 15 allows only
        // :00, :15, :30 and :45.
        timePickerDialog.setTimeInterval(1, element.getInterval());

        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
        timePickerDialog.setTitle(String.format("%s - %s", dateFormat.format(element.getStartTime()), dateFormat.format(element.getEndTime())));

        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        forceHideKeyboard();
        timePickerDialog.show(getSupportFragmentManager(), TAG);
    }

    private void showPickerForElement(ClientFormElement element, EditText pickerEditText) {
        // Lists the element's options. A choice writes that option's text into the field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(element.getTitle());
        builder.setItems(element.getOptions(), (dialog, position) -> {
            pickerEditText.setText(element.getOptions()[position]);
            pickerEditText.requestFocus(View.FOCUS_DOWN);
            // The element index is recovered from the view id; id 545349 gives index 3. Focus then
            // moves to the following field.
            int index = pickerEditText.getId() - TEXT_ENTRY_ID_BASE;
            focusFieldAfterIndex(index);
        });
        forceHideKeyboard();
        builder.show();
    }

    private void loadMembersList(MembersSelectView view) {
        // Fetches the client directory and opens the member list with the view's selection limit.
        // The picked members come back through onActivityResult.
        startProgress("Getting members...");
        ClientFormActivity mContext = this;
        Retrofit retrofit = Common.getRetrofit(this);
        SocialGroupService service = retrofit.create(SocialGroupService.class);
        service.listDirectory(Common.getClientID(this)).enqueue(new Callback<Directory>() {
            @Override
            public void onResponse(Call<Directory> call, Response<Directory> response) {
                // An empty directory is treated like a failed request and only shows a toast.
                if (response.isSuccessful() && response.body() != null && response.body().raw.size() > 0) {
                    // Unhighlight currently selected members
                    ArrayList<DirectoryMember> selectedMembers = view.getSelectedMembers();
                    if (selectedMembers != null) {
                        for (DirectoryMember member : selectedMembers) {
                            member.isChecked = false;
                            member.isInGroup = false;
                        }
                    }

                    // Filter out the current member from the list
                    ArrayList<DirectoryMember> directoryForFilter = new ArrayList<>();
                    for (DirectoryMember member : response.body().raw) {
                        // The signed-in member is left out, so a member can never pick themselves.
                        if (!member.memberId.equals(Common.getMemberID(mContext))) {

                            // Highlight members that are already selected
                            if (view.getSelectedMembersIds() != null && view.getSelectedMembersIds().contains(member.memberId)) {
                                member.isChecked = true;
                            }
                            directoryForFilter.add(member);
                        }
                    }

                    // Open the list
                    endProgress();
                    // The mode tells the list screen it was opened from a form; the view's limit
                    // caps how many members can be picked.
                    MemberListActivity.open(mContext, directoryForFilter, null, MemberListMode.ClIENT_FORM, view.getSelectionLimit());
                } else {
                    endProgress();
                    Toast.makeText(mContext, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Directory> call, Throwable t) {
                endProgress();
                Toast.makeText(mContext, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three request codes: the member list code, 0 for the camera and 1 for the
        // gallery. Any other code reaches the photo branch with file still null and returns.
        super.onActivityResult(requestCode, resultCode, data);

        // 198: result of the member list selection
        if (requestCode == MemberListActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DirectoryMember> membersToInvite = data.getParcelableArrayListExtra("selected_golfers");
                // The reference is cleared after delivering the members, so a later result cannot
                // reach a view that did not ask for it.
                if (membersToInvite != null && mCurrentActiveMembersSelectView != null) {
                    mCurrentActiveMembersSelectView.updateSelectedMembers(membersToInvite);
                    mCurrentActiveMembersSelectView = null;
                }
            }
        } else {
            File file = null;

            // The camera path needs RESULT_OK and a stored path, because the camera wrote into
            // that file directly.
            if (requestCode == 0 && resultCode == RESULT_OK && Common.isStringValid(mCurrentPhotoFilePath)) {
                file = new File(mCurrentPhotoFilePath);
            } else if (requestCode == 1 && resultCode == RESULT_OK && data != null  && data.getData() != null) {
                try {
                    // The gallery path copies the picked content into a new app image file, so the
                    // processing below always works on a local file. If the copy throws, only a
                    // stack trace is printed.
                    file = Common.createImageFile(this);

                    Common.saveToFile(this, file, data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (file == null) return;

            // The bitmap is decoded before the EXIF check, and the same bitmap is rotated and
            // written back below.
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);

            ExifInterface ei = null;
            try {
                ei = new ExifInterface(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If EXIF cannot be read, the method returns before mPhotoFile is set, so no image is
            // attached or shown.
            if (ei == null) return;
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three rotation values are mapped; any other orientation, including flipped
            // ones, leaves the bitmap unrotated.
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            if (rotate != 0) {
                int w = myBitmap.getWidth();
                int h = myBitmap.getHeight();

                Matrix mtx = new Matrix();
                mtx.postRotate(rotate);

                // Rotate the bitmap to match the EXIF orientation
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, w, h, mtx, true);
            }

            // Compress the result back into the file
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Overwrites the same file with JPEG at quality 50. This file is what submitForm
                // uploads, so the rotated, recompressed image is sent rather than the original.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The photo counts as chosen only after the file has been written; the preview shows
            // the same bitmap that was saved.
            mPhotoFile = file;
            mPhotoSelectView.setImage(myBitmap);
        }
    }
    // endregion

    // region Helpers

    private ClientFormElement findDetailElement() {
        // Returns the first DETAIL element, or null when the form or its list is missing or empty.
        if (mForm != null && mForm.parsedElements != null && mForm.parsedElements.size() > 0) {
            for (ClientFormElement element : mForm.parsedElements) {
                if (element.getType() == ClientFormElementType.DETAIL) {
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * Matches exact classes, so subclasses of EditText or MembersSelectView are not read. Members
     * are joined as "number - full name" with ", " and a newline between them, and the number is
     * left out when it is not valid. Two members where only the first has number 12 give "12 - A
     * B, " then "C D" on the next line. With no selections the result is an empty string, not
     * null.
     */
    private String getStringValueForIndex(int index) {
        String elementValue = "";
        View view = findViewById(TEXT_ENTRY_ID_BASE + index);
        if (view != null && view.getClass() == EditText.class) {
            elementValue = ((EditText)view).getText().toString();
        } else if (view != null && view.getClass() == MembersSelectView.class) {
            // Format as "memberNumber - full name", one member per line
            MembersSelectView membersSelectView = (MembersSelectView) view;
            ArrayList<DirectoryMember> selectedMembers = membersSelectView.getSelectedMembers();

            StringBuilder elementValueBuilder = new StringBuilder();
            for (int i = 0; i < membersSelectView.getSelectedMembers().size(); i++) {
                DirectoryMember member = selectedMembers.get(i);
                elementValueBuilder.append(Common.isStringValid(member.memberNumber) ? member.memberNumber + " - " : "");
                elementValueBuilder.append(member.getFullName());

                if (i < selectedMembers.size() - 1) {
                    elementValueBuilder.append(", \n");
                }
            }

            elementValue = elementValueBuilder.toString();
        } else {
            return null;
        }

        return elementValue;
    }

    private boolean memberSelectionViewMissingRequirements(int index, ClientFormElement element) {
        boolean missing = false;

        // If no MembersSelectView has this id, nothing is reported missing.
        View view = findViewById(TEXT_ENTRY_ID_BASE + index);
        if (view != null && view.getClass() == MembersSelectView.class) {
            MembersSelectView membersSelectView = (MembersSelectView) view;

            // A positive minimum applies even when the element is not marked required. Without a
            // minimum, only a required element with zero selections fails.
            if (element.getMinMembers() > 0) {
                missing = membersSelectView.getSelectedMembers().size() < element.getMinMembers();
            } else {
                missing = element.getRequired() && membersSelectView.getSelectedMembers().size() == 0;
            }
        }

        return missing;
    }
    // endregion
}
