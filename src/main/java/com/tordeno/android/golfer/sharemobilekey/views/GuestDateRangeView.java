/*
 * A form view for a guest key: it collects a start date, a number of days, and an optional custom
 * field. The start date and the day count each open a dialog that cannot be cancelled, and only
 * its button closes it. Pickers write their values to fields as the user scrolls. getStartDate and
 * getEndDate format those fields as MM/dd/yyyy, with the end date being the start plus the day
 * count. The custom field is shown only when the view model gives a title or options. With options
 * it becomes a picker whose choice is copied to the view model; otherwise it is free text.
 */
package com.tordeno.android.golfer.sharemobilekey.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.sharemobilekey.ShareMobileKeyViewModel;
import com.tordeno.android.golfer.sharemobilekey.listeners.GuestDateRangeViewListener;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GuestDateRangeView extends LinearLayout implements View.OnClickListener {
    /**
     * The long form, used only for display in the start date field. Locale.US keeps month names in
     * English whatever the device locale is.
     */
    private final SimpleDateFormat mSimpleDateFormat;
    /**
     * The numeric form used by getStartDate and getEndDate for the values handed out of this view.
     */
    private final SimpleDateFormat mNumericDateFormat;
    private final GuestDateRangeViewListener mListener;
    private ShareMobileKeyViewModel mViewModel;
    private Date mStartDate;
    /**
     * The number of days added to the start date to get the end date. Only the day picker changes
     * it.
     */
    private int mDays = 1;

    private EditText mStartDateEditText;
    private EditText mNumberOfDaysEditText;
    private EditText mCustomFieldEditText;
    private LinearLayout mCustomHeaderContainer;
    private TextView mCustomHeaderTextView;

    private LinearLayout mCustomFieldContainer;
    private TextView mCustomFieldTextView;
    private String mCustomFieldTitle;

    private String[] mCustomOptions;
    /**
     * The index into mCustomOptions. The option picker copies it to the view model's
     * customFieldSelectedOption.
     */
    private int mCustomOption = 0;

    public GuestDateRangeView(Context context, @NonNull ShareMobileKeyViewModel viewModel, GuestDateRangeViewListener listener) {
        super(context);
        mViewModel = viewModel;
        mListener = listener;

        mSimpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        mNumericDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this LinearLayout, so the findViewById calls below search its
        // children.
        inflate(getContext(), R.layout.guest_date_range_view, this);

        mCustomHeaderContainer = findViewById(R.id.smkd_custom_header_container);

        if (mViewModel != null && Common.isStringValid(mViewModel.customHeaderTitle)) {
            mCustomHeaderTextView = findViewById(R.id.smkd_custom_header_textview);
            mCustomHeaderTextView.setText(mViewModel.customHeaderTitle);
        } else {
            mCustomHeaderContainer.setVisibility(GONE);
        }

        mStartDateEditText = findViewById(R.id.smkd_start_date_edittext);
        mStartDateEditText.setOnClickListener(this);
        mNumberOfDaysEditText = findViewById(R.id.smkd_number_of_days_edittext);
        mNumberOfDaysEditText.setOnClickListener(this);

        // Must run before configureCustomField, because setupUI looks up the custom field views
        // that configureCustomField uses.
        setupUI();

        configureCustomField();
    }

    private void setupUI() {
        // Today, including the current time of day. Only the date part reaches the formatted
        // output.
        mStartDate = Calendar.getInstance().getTime();
        mStartDateEditText.setText(mSimpleDateFormat.format(mStartDate));
        mStartDateEditText.setHighlightColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        // The default text comes from a resource and is not built from mDays. The two stay
        // separate until the day picker changes the value.
        mNumberOfDaysEditText.setText(getContext().getString(R.string.smk_guest_days_default));
        Drawable icon = getResources().getDrawable(R.drawable.chevron_down);
        // A 10dp size doubled, so the chevron is 20dp converted to pixels. setBounds is required
        // because setCompoundDrawables does not size the drawable itself.
        int iconSize = (Util.pxFromDp(10, getResources()) * 2);
        icon.setBounds(0, 0, iconSize, iconSize);
        mStartDateEditText.setCompoundDrawables(null, null, icon, null);
        mNumberOfDaysEditText.setCompoundDrawables(null, null, icon, null);

        mCustomFieldContainer = findViewById(R.id.smkg_guest_contact_custom_field_container);
        mCustomFieldTextView = findViewById(R.id.smkg_custom_field_header_textview);
        mCustomFieldEditText = findViewById(R.id.smkg_custom_field_contact_edittext);
        mCustomFieldEditText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.THIN));
        mCustomFieldEditText.setHintTextColor(getContext().getColor(R.color.greylight));
        mCustomFieldEditText.setHint("Select an Option");
    }

    public String getStartDate() {
        return mNumericDateFormat.format(mStartDate);
    }

    /**
     * Calendar handles month and year rollover. With mDays at 3, the result is the start date plus
     * three calendar days in MM/dd/yyyy form.
     */
    public String getEndDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(mStartDate);
        c.add(Calendar.DATE, mDays);
        Date endDate = c.getTime();

        return mNumericDateFormat.format(endDate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.smkd_start_date_edittext) {
            showStartDatePickerDialog();
        } else if (id == R.id.smkd_number_of_days_edittext) {
            showDayPickerDialog();
        }
    }

    // START DATE PICKER DIALOG
    public void showStartDatePickerDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The dialog cannot be cancelled, so only the allow button closes it, and the picked date
        // is applied only there.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.guest_start_date_view);

        DatePicker picker = dialog.findViewById(R.id.guest_start_date_picker);

        Button allowButton = dialog.findViewById(R.id.guest_start_date_allow_button);
        allowButton.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day change, so the hour and minute of now stay in the stored
            // date.
            calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            mStartDateEditText.setText(mSimpleDateFormat.format(calendar.getTime()));
            mStartDate = calendar.getTime();
            dialog.dismiss();
        });

        // The cast expects the button background to be a GradientDrawable. mutate keeps the color
        // change from affecting other buttons that share the same drawable.
        GradientDrawable buttonBorder = (GradientDrawable) allowButton.getBackground();
        buttonBorder.mutate();
        buttonBorder.setColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        buttonBorder.setStroke(3, ApplicationPS.sharedInstance.getMenuSectionColor());

        dialog.show();
    }

    // DAY COUNT PICKER DIALOG
    public void showDayPickerDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.guest_picker_view);

        NumberPicker picker = dialog.findViewById(R.id.guest_picker);
        // The range comes from the listener. Its values are read each time the dialog opens.
        picker.setMinValue(mListener.minStayDayCount());
        picker.setMaxValue(mListener.maxStayDayCount());
        picker.setValue(mDays);

        // mDays and the text change on each scroll, not when the button is pressed, and the button
        // only closes the dialog. For example, 1 shows "1 Day" and 2 shows "2 Days".
        picker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {
            String days = newVal > 1 ? "Days" : "Day";
            mDays  = newVal;
            mNumberOfDaysEditText.setText(String.format("%1$s %2$s", newVal, days));
        });

        Button allowButton = dialog.findViewById(R.id.guest_picker_allow_button);
        allowButton.setOnClickListener(v -> dialog.dismiss());

        GradientDrawable buttonBorder = (GradientDrawable) allowButton.getBackground();
        buttonBorder.mutate();
        buttonBorder.setColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        buttonBorder.setStroke(3, ApplicationPS.sharedInstance.getMenuSectionColor());

        dialog.show();
    }

    // CUSTOM PICKER DIALOG
    private void showCustomOptionPickerDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.guest_picker_view);

        TextView pickerTitle = dialog.findViewById(R.id.guest_picker_title);
        pickerTitle.setText(mCustomFieldTitle);

        NumberPicker picker = dialog.findViewById(R.id.guest_picker);
        picker.setMinValue(0);
        // The range 0 to length-1 matches the size of the options array. It is set before
        // setDisplayedValues, which rejects an array shorter than the current range.
        picker.setMaxValue(mCustomOptions.length - 1);
        picker.setValue(mCustomOption);
        picker.setDisplayedValues(mCustomOptions);

        picker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {
            mCustomOption  = newVal;
            mCustomFieldEditText.setText(mCustomOptions[mCustomOption]);
            // Keeps the view model in step, so its selected option always matches the text shown.
            mViewModel.customFieldSelectedOption = mCustomOption;
        });

        Button allowButton = dialog.findViewById(R.id.guest_picker_allow_button);
        allowButton.setOnClickListener(v -> dialog.dismiss());

        GradientDrawable buttonBorder = (GradientDrawable) allowButton.getBackground();
        buttonBorder.mutate();
        buttonBorder.setColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        buttonBorder.setStroke(3, ApplicationPS.sharedInstance.getMenuSectionColor());

        dialog.show();
    }

    /**
     * Reads the view model's custom field settings. It either hides the field, turns it into an
     * option picker, or makes it free text.
     */
    private void configureCustomField() {
        // Hidden when there is no view model, or when neither a title nor options are set.
        if ((mViewModel == null) || (!Common.isStringValid(mViewModel.customFieldTitle)
                    && (mViewModel.customFieldOptions == null || mViewModel.customFieldOptions.length == 0))) {
            mCustomFieldContainer.setVisibility(GONE);
            return;
        }

        mCustomFieldTitle = mViewModel.customFieldTitle;
        mCustomFieldTextView.setText(mCustomFieldTitle);

        Drawable icon = getResources().getDrawable(R.drawable.chevron_down);
        int iconSize = (Util.pxFromDp(10, getResources()) * 2);
        icon.setBounds(0, 0, iconSize, iconSize);
        mCustomFieldEditText.setCompoundDrawables(null, null, icon, null);

        // With options, the first one is shown, but mCustomOption and the view model are set only
        // once the picker value changes.
        if (mViewModel.customFieldOptions != null && mViewModel.customFieldOptions.length > 0) {
            mCustomOptions = mViewModel.customFieldOptions;
            mCustomFieldEditText.setText(mViewModel.customFieldOptions[0]);
            mCustomFieldEditText.setOnClickListener(v -> showCustomOptionPickerDialog());
        } else {
            // With a title but no options, the field becomes typed text, and its hint is built
            // from the title.
            mCustomFieldEditText.setHint("Enter " + mViewModel.customFieldTitle);
            mCustomFieldEditText.setFocusable(true);
            mCustomFieldEditText.setFocusableInTouchMode(true);
            // The visible-password variation stops the keyboard from offering suggestions while
            // the text stays readable.
            mCustomFieldEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }
}
