/*
 * Shows a modal dialog with a title, a numeric stepper and two buttons, and reports the chosen
 * value or a cancel to a listener. The caller creates the fragment, calls setupDialog, then shows
 * it. onViewCreated copies the stored values into the views, and the button handlers read the
 * stepper's value at click time. Neither handler closes the dialog, so the listener is expected to
 * dismiss it.
 */
package com.tordeno.android.golfer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.NumericStepperView;

/**
 * setupDialog supplies all values and must run before the view is created. They live only in plain
 * fields, so a fragment recreated by the system (rotation, process restart) has no listener to
 * answer and no values to show; it closes itself, and the caller opens it again.
 */
public class NumericStepperDialogFragment extends DialogFragment {

    /**
     * Stays null until setupDialog runs. Both click handlers and the recreation check in onCreate
     * test it.
     */
    private NumericStepperDialogListener mListener;

    private String mStepperHeader;
    private String mTitle;
    private int mMinValue;
    private int mInitialValue;

    private CustomTextView mTitleTextView;
    private NumericStepperView mNumericStepperView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built; setting it later does
        // not affect a dialog that already exists.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
        // A non-null saved state with no listener means the system rebuilt the fragment without
        // setupDialog being called.
        if (savedInstanceState != null && mListener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.numeric_stepper_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog is null when the fragment is added as an ordinary view rather than shown as a
        // dialog. Touching outside is blocked, but the back key can still cancel, which closes the
        // dialog without calling onCancelClicked.
        if(getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        //set up title
        mTitleTextView = view.findViewById(R.id.ns_dialog_title);
        // With no valid title, the layout's own text stays.
        if(Common.isStringValid(mTitle)) {
            mTitleTextView.setText(mTitle);
        }
        //set up stepper view
        mNumericStepperView = view.findViewById(R.id.ns_dialog_stepper);
        // If setupDialog was never called, both values are 0.
        mNumericStepperView.setInitialValue(mInitialValue, mMinValue);
        if(Common.isStringValid(mStepperHeader)) {
            mNumericStepperView.setHeaderTitle(mStepperHeader);
        }

        //set up dialog buttons
        Button negativeButton = view.findViewById(R.id.ns_dialog_negative_button);
        negativeButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        negativeButton.setTextColor(Color.GRAY);
        negativeButton.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onCancelClicked();
            }
        });
        Button positiveButton = view.findViewById(R.id.ns_dialog_positive_button);
        positiveButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        positiveButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        positiveButton.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onConfirmClicked(mNumericStepperView.getValue());
            }
        });
    }

    public void setupDialog(String title, String stepperHeader, int initialValue, int minValue, NumericStepperDialogListener listener) {
        mTitle = title;
        mStepperHeader = stepperHeader;
        mInitialValue = initialValue;
        mMinValue = minValue;
        mListener = listener;
    }

    /*
     * NumericStepperDialogListener: for communicating back with the dialog
     */
    public interface NumericStepperDialogListener {
        void onConfirmClicked(int value);
        void onCancelClicked();
    }

}
