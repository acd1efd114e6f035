/*
 * A dialog that asks the user to type a guest code and hands the code to a listener when they
 * press submit. It uses a title-less theme. Back presses and touches outside the dialog do not
 * close it. Empty input is rejected with a toast instead of being passed on. The listener is set
 * through a setter and is not part of the fragment's arguments.
 */
package com.tordeno.android.golfer.sharemobilekey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;

public class GuestCodeCollectionDialogFragment extends DialogFragment {
    private GuestCodeCollectionDialogListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guest_code_collection_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stops the back button from closing the dialog. The outside-touch flag is set separately
        // on the Dialog, which may be null.
        setCancelable(false);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }

        CustomTextView titleTextView = view.findViewById(R.id.guest_code_title);
        titleTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 22);

        CustomTextView descriptionTextView = view.findViewById((R.id.guest_code_description));
        descriptionTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 16);

        EditTextField codeEditText = view.findViewById(R.id.guest_code_edit_text_field);
        codeEditText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        Button submitButton = view.findViewById(R.id.guest_code_submit_button);
        submitButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        submitButton.setOnClickListener(v -> {
            // The text is read again when it is passed on, so the listener gets exactly what was
            // checked.
            if (Common.isStringValid(codeEditText.getText().toString())) {
                if (mListener != null) {
                    mListener.onSubmitGuestCode(codeEditText.getText().toString());
                }
            } else if (getContext() != null) {
                Toast.makeText(getContext(), "Please enter a code before submitting.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * If this is never called, valid submissions are silently dropped.
     */
    public void setGuestCodeCollectionDialogListener(GuestCodeCollectionDialogListener listener) {
        mListener = listener;
    }

    public interface GuestCodeCollectionDialogListener {
        void onSubmitGuestCode(String guestCode);
    }
}
