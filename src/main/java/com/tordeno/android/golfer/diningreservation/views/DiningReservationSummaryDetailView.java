/*
 * Builds one row of the reservation summary: an icon, a title and, depending on its
 * DiningReservationSummaryDetailType, an add button, a notes or required-input field, a bullet
 * line, or up to two tag blocks. Each constructor stores its inputs and then calls setupUI, which
 * inflates the layout and shows or hides parts by type, so fields must be assigned before that
 * call. Later, updateTags refreshes or creates the tag blocks and relabels the add button, and
 * getInputText reads whichever text field the type uses. Add taps go to the listener along with
 * this view, so one listener can serve several rows.
 */
package com.tordeno.android.golfer.diningreservation.views;

import static com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType.COMMENT;
import static com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType.DIETARY_RESTRICTIONS;
import static com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType.EXTRA_TEXT;
import static com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType.MEMBERS;
import static com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType.REQUIRED_INFO;
import static com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType.SPECIAL_OCCASIONS;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;

import java.util.ArrayList;

public class DiningReservationSummaryDetailView extends ConstraintLayout {

    private String mTitle;
    private String mImageName;
    /**
     * DEFAULT shows none of the add button, text fields, bullet line or tag blocks.
     */
    private DiningReservationSummaryDetailType mType = DiningReservationSummaryDetailType.DEFAULT;
    private ImageView mIconImageView;
    private Button mAddButton;
    private LinearLayout mTagsContainerLayout;
    private LinearLayout mExtraDetailContainerLayout;
    private DiningReservationSummaryTagsView mPrimaryTagsView;
    private DiningReservationSummaryTagsView mSecondaryTagsView;
    private EditTextField mNotesTextField;
    private EditTextField mRequiredTextField;
    private ArrayList<String> mPrimaryTags;
    private ArrayList<String> mSecondaryTags;
    private String mExtraDetailString;
    private String mPrimaryHeader;
    private String mSecondaryHeader;
    private DiningReservationDetailViewListener mListener;

    public DiningReservationSummaryDetailView(Context context) {
        super(context);
        setupUI();
    }

    public DiningReservationSummaryDetailView(Context context, String imageName, String title) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mType = DiningReservationSummaryDetailType.DEFAULT;

        setupUI();
    }

    /**
     * With this constructor the tag lists start null, so tag types show no tag blocks until
     * updateTags supplies lists.
     */
    public DiningReservationSummaryDetailView(Context context, String imageName, String title, DiningReservationSummaryDetailType type, DiningReservationDetailViewListener listener) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mType = type;
        mListener = listener;

        setupUI();
    }

    /**
     * Passing a value always makes the row EXTRA_TEXT, showing the value as a bullet line.
     */
    public DiningReservationSummaryDetailView(Context context, String imageName, String title, String value, DiningReservationDetailViewListener listener) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mType = DiningReservationSummaryDetailType.EXTRA_TEXT;
        mListener = listener;
        mExtraDetailString = value;

        setupUI();
    }

    /**
     * The tag lists are shown at setup only when type is SPECIAL_OCCASIONS or
     * DIETARY_RESTRICTIONS; for other types they are only stored.
     */
    public DiningReservationSummaryDetailView(Context context, String imageName, String title, String primaryHeader, ArrayList<String> primary, String secondaryHeader, ArrayList<String> secondary, DiningReservationSummaryDetailType type, DiningReservationDetailViewListener listener) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mListener = listener;
        mType = type;
        mPrimaryHeader = primaryHeader;
        mPrimaryTags = primary;
        mSecondaryHeader = secondaryHeader;
        mSecondaryTags = secondary;

        setupUI();
    }

    private void setupUI() {
        inflate(getContext(), R.layout.dining_reservation_summary_detail_view, this);

        mIconImageView = findViewById(R.id.dr_summary_detail_icon);
        int imageId = Common.getImageResource(getContext(), mImageName);
        // The icon is set only for a positive resource id; otherwise the layout's own image stays.
        if (imageId > 0) {
            mIconImageView.setImageResource(imageId);
        }

        CustomTextView titleTextView = findViewById(R.id.dr_summary_detail_title);
        titleTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 16);
        titleTextView.enableAutoSize();
        if (Common.isStringValid(mTitle)) {
            titleTextView.setText(mTitle);
        }

        mAddButton = findViewById(R.id.dr_summary_detail_add_button);
        mAddButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        // Only the types that open a picker get the add button.
        if (mType == SPECIAL_OCCASIONS || mType == DIETARY_RESTRICTIONS || mType == MEMBERS) {
            mAddButton.setVisibility(VISIBLE);
            mAddButton.setOnClickListener(v -> {
                if (mListener != null) {
                    // Passing this lets the listener tell which row was tapped, for example
                    // through getType.
                    mListener.onAddClicked(this);
                }
            });
        } else {
            mAddButton.setVisibility(GONE);
        }

        mExtraDetailContainerLayout = findViewById(R.id.dr_summary_detail_extra_container_layout);

        mTagsContainerLayout = findViewById(R.id.dr_summary_detail_tags_container_layout);

        mNotesTextField = findViewById(R.id.dr_summary_detail_comment_edit_text);
        if (mType == COMMENT) {
            mNotesTextField.setVisibility(VISIBLE);
        } else {
            mNotesTextField.setVisibility(GONE);
        }

        mRequiredTextField = findViewById(R.id.dr_summary_detail_required_edit_text);
        if (mType == REQUIRED_INFO) {
            mRequiredTextField.setVisibility(VISIBLE);
        } else {
            mRequiredTextField.setVisibility(GONE);
        }

        // The two branches are exclusive by type, so a row never shows both a bullet line and tag
        // blocks.
        if (mType == EXTRA_TEXT) {
            addExtraStringDetailView();
        } else if (mType == SPECIAL_OCCASIONS || mType == DIETARY_RESTRICTIONS) {
            addTagsView();
        }
    }

    private void addExtraStringDetailView() {
        if (Common.isStringValid(mExtraDetailString)) {
            CustomTextView detailTextView = new CustomTextView(getContext());
            // Indents with four spaces and a bullet, so "Window seat" becomes "    • Window seat".
            detailTextView.setText(String.format("    \u2022 %s", mExtraDetailString));
            detailTextView.setIncludeFontPadding(false);
            detailTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 15);
            detailTextView.setTextColor(Color.BLACK);
            detailTextView.enableAutoSize();

            mExtraDetailContainerLayout.addView(detailTextView);
        }
    }

    private void addTagsView() {
        // A null or empty list adds no block and leaves its view field null, so updateTags can
        // create it later.
        if (mPrimaryTags != null && mPrimaryTags.size() > 0) {
            mPrimaryTagsView = new DiningReservationSummaryTagsView(getContext(), mPrimaryHeader, mPrimaryTags);
            mTagsContainerLayout.addView(mPrimaryTagsView);
        }

        if (mSecondaryTags != null && mSecondaryTags.size() > 0) {
            mSecondaryTagsView = new DiningReservationSummaryTagsView(getContext(), mSecondaryHeader, mSecondaryTags);
            mTagsContainerLayout.addView(mSecondaryTagsView);
        }
    }

    /**
     * For each side: if a block exists and the list is non-null, the block updates itself, hiding
     * when the list is empty; if no block exists and the list is non-empty, a block is created and
     * appended; a null list leaves that side untouched. A primary block created after a secondary
     * one is appended below it.
     */
    public void updateTags(ArrayList<String> primary, ArrayList<String> secondary) {
        if (mPrimaryTagsView != null && primary != null) {
            mPrimaryTagsView.updateTags(primary);
        } else if (primary != null && primary.size() > 0) {
            mPrimaryTags = primary;
            mPrimaryTagsView = new DiningReservationSummaryTagsView(getContext(), mPrimaryHeader, mPrimaryTags);
            mTagsContainerLayout.addView(mPrimaryTagsView);
        }

        if (mSecondaryTagsView != null && secondary != null) {
            mSecondaryTagsView.updateTags(secondary);
        } else if (secondary != null && secondary.size() > 0) {
            mSecondaryTags = secondary;
            mSecondaryTagsView = new DiningReservationSummaryTagsView(getContext(), mSecondaryHeader, mSecondaryTags);
            mTagsContainerLayout.addView(mSecondaryTagsView);
        }

        if (mAddButton != null) {
            // The label is "Update" if either list is non-empty, else "+ Add". For example,
            // primary [] and secondary ["Vegan"] give "Update".
            if ((primary != null && primary.size() > 0) || (secondary != null && secondary.size() > 0)) {
                mAddButton.setText("Update");
            } else {
                mAddButton.setText("+ Add");
            }
        }
    }

    public DiningReservationSummaryDetailType getType() {
        return mType;
    }

    /**
     * Every type other than COMMENT reads the required-input field, even when that field is
     * hidden.
     */
    public String getInputText() {
        if (mType == COMMENT) {
            return mNotesTextField.getText().toString();
        } else {
            return mRequiredTextField.getText().toString();
        }
    }

    public interface DiningReservationDetailViewListener {
        void onAddClicked(DiningReservationSummaryDetailView view);
    }
}
