/*
 * Shows a pickable list of reservation tags in a dialog, either dietary restrictions or special
 * occasions. newInstance packs the tags object and the type into the arguments bundle. onCreate
 * reads them back and builds the adapter from the matching list, and onViewCreated attaches that
 * adapter and wires the two list buttons. For dietary restrictions the buttons swap the adapter
 * between the primary and secondary lists through updateButtons; for special occasions both
 * buttons are hidden. Any dismissal reports only the tag type to the registered listener.
 */
package com.tordeno.android.golfer.diningreservation.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.adapters.DiningReservationTagsAdapter;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTag;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTags;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.SpacingItemDecoration;

import java.util.ArrayList;

public class DiningReservationTagsSelectionDialog extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static final String TAGS_KEY = "dr_tags_tags_key";
    private static final String TAGS_TYPE_KEY = "dr_tags_type_key";
    public static final int DIETARY_RESTRICTION_TYPE = 0;
    public static final int SPECIAL_OCCASION_TYPE = 1;

    /**
     * mCurrentMode is an int field, so it starts at 0 (PRIMARY_MODE), matching the primary list
     * the adapter is built with in onCreate.
     */
    private static final int PRIMARY_MODE = 0;
    private static final int SECONDARY_MODE = 1;
    private int mCurrentMode;
    private int mTagsType;
    private DiningReservationTags mTags;
    private DiningReservationTagsAdapter mAdapter;
    private Button mPrimaryButton, mSecondaryButton;
    private TagsSelectionDialogListener mListener;

    public static DiningReservationTagsSelectionDialog newInstance(DiningReservationTags tags, int tagsType) {
        DiningReservationTagsSelectionDialog dialog = new DiningReservationTagsSelectionDialog();
        Bundle args = new Bundle();
        // The values travel in the fragment arguments, so they are still there when the system
        // recreates the fragment with its no-argument constructor.
        args.putParcelable(TAGS_KEY, tags);
        args.putInt(TAGS_TYPE_KEY, tagsType);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);

        if (getArguments() != null) {
            mTags = getArguments().getParcelable(TAGS_KEY);
            mTagsType = getArguments().getInt(TAGS_TYPE_KEY);
        }

        // If no tags came in, mAdapter stays null and the recycler view is later given no adapter.
        if (mTags != null) {
            ArrayList<DiningReservationTag> items;
            // Any type other than DIETARY_RESTRICTION_TYPE shows the special occasions list.
            if (mTagsType == DIETARY_RESTRICTION_TYPE) {
                // The new list holds the same tag objects as mTags, because the ArrayList copy
                // constructor copies only references.
                items = new ArrayList<>(mTags.primaryDietaryRestrictions);
            } else {
                items = new ArrayList<>(mTags.specialOccasions);
            }
            mAdapter = new DiningReservationTagsAdapter(getContext(), items);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dining_reservation_tags_selection_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null) {
            // A touch outside the dialog does not close it, so it closes through the done text or
            // the back key.
            getDialog().setCanceledOnTouchOutside(false);
        }

        view.findViewById(R.id.dr_tags_selection_top_bar_view).setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        CustomTextView doneTextView = view.findViewById(R.id.dr_tags_selection_done_text_view);
        doneTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        doneTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 16);
        doneTextView.setOnClickListener(v -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });

        mPrimaryButton = view.findViewById(R.id.dr_tags_selection_primary_button);
        mPrimaryButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        mPrimaryButton.setTextColor(Color.BLACK);
        // Each button switches only to its own list.
        mPrimaryButton.setOnClickListener(v -> {
            // updateButtons flips the mode without checking which button was pressed, so this
            // guard stops a tap on the already active list from switching to the other one.
            if (mCurrentMode != PRIMARY_MODE) updateButtons();
        });

        mSecondaryButton = view.findViewById(R.id.dr_tags_selection_secondary_button);
        mSecondaryButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        mSecondaryButton.setTextColor(Color.LTGRAY);
        mSecondaryButton.setOnClickListener(v -> {
            if (mCurrentMode != SECONDARY_MODE) updateButtons();
        });

        RecyclerView recyclerView = view.findViewById(R.id.dr_tags_selection_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
        recyclerView.setAdapter(mAdapter);

        // Special occasions have a single list, so the list toggle is hidden.
        if (mTagsType == SPECIAL_OCCASION_TYPE) {
            mPrimaryButton.setVisibility(View.GONE);
            mSecondaryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, whether from the done text or the back key, so the listener
        // hears about each close.
        super.onDismiss(dialog);

        if (mListener != null) {
            mListener.onDismiss(mTagsType);
        }
    }

    /**
     * Toggles between the two dietary lists, recolouring the active button black and the inactive
     * one light grey. For example, in PRIMARY_MODE the mode becomes SECONDARY_MODE, the secondary
     * button turns black and the adapter is refreshed with a copy of secondaryDietaryRestrictions.
     */
    private void updateButtons() {
        if (mCurrentMode == PRIMARY_MODE) {
            mCurrentMode = SECONDARY_MODE;

            mPrimaryButton.setTextColor(Color.LTGRAY);
            mSecondaryButton.setTextColor(Color.BLACK);

            ArrayList<DiningReservationTag> tags = new ArrayList<>(mTags.secondaryDietaryRestrictions);
            mAdapter.refresh(tags);
        } else {
            mCurrentMode = PRIMARY_MODE;

            mPrimaryButton.setTextColor(Color.BLACK);
            mSecondaryButton.setTextColor(Color.LTGRAY);

            ArrayList<DiningReservationTag> tags = new ArrayList<>(mTags.primaryDietaryRestrictions);
            mAdapter.refresh(tags);
        }
    }

    /**
     * The listener is a plain field and not part of the arguments, so it must be set again on a
     * recreated instance.
     */
    public void setTagsSelectionDialogListener(TagsSelectionDialogListener listener) {
        mListener = listener;
    }

    public interface TagsSelectionDialogListener {
        void onDismiss(int type);
    }
}
