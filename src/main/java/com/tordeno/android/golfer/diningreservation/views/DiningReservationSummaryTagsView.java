/*
 * Shows an optional header above a single comma-joined line of tags, hiding each part when it has
 * no content. The constructor computes the joined text and setupUI applies it. updateTags later
 * replaces the list and shows or hides both parts again.
 */
package com.tordeno.android.golfer.diningreservation.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

public class DiningReservationSummaryTagsView extends LinearLayout {

    private CustomTextView mHeaderTextView;
    private CustomTextView mSelectedTagsTextView;
    private String mSelectedTags;
    private String mHeader;
    private ArrayList<String> mTags;

    public DiningReservationSummaryTagsView(Context context, String header, ArrayList<String> tags) {
        super(context);

        mTags = tags;
        mHeader = header;
        // With null tags mSelectedTags stays null, so setupUI hides the tags line.
        if (mTags != null) {
            mSelectedTags = convertTagsArrayToString(mTags);
        }

        setupUI();
    }

    private void setupUI() {
        inflate(getContext(), R.layout.dining_reservation_summary_detail_tags_view, this);

        mHeaderTextView = findViewById(R.id.dr_summary_tags_header_text_view);
        mHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 13);
        if (Common.isStringValid(mHeader)) {
            mHeaderTextView.setText(mHeader);
        } else {
            mHeaderTextView.setVisibility(View.GONE);
        }

        mSelectedTagsTextView = findViewById(R.id.dr_summary_selected_tags_text_view);
        mSelectedTagsTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 16);
        if (Common.isStringValid(mSelectedTags)) {
            mSelectedTagsTextView.setText(mSelectedTags);
        } else {
            mSelectedTagsTextView.setVisibility(View.GONE);
        }
    }

    public void updateTags(ArrayList<String> tags) {
        // Passing the very list already held, or an empty list, hides both header and tags. A new
        // non-empty list shows the tags and shows the header again only if it has text.
        if (tags != mTags && tags.size() > 0) {
            mTags = tags;

            mSelectedTagsTextView.setVisibility(View.VISIBLE);
            mSelectedTagsTextView.setText(convertTagsArrayToString(mTags));
            if (Common.isStringValid(mHeader)) {
                mHeaderTextView.setVisibility(View.VISIBLE);
            }
        } else {
            mSelectedTagsTextView.setVisibility(View.GONE);
            mHeaderTextView.setVisibility(View.GONE);
        }
    }

    // Joins the tags as "a, b, c" by stripping the list's brackets.
    public String convertTagsArrayToString(ArrayList<String> tags){
        // Relies on the list's toString form. For example, ["Vegan", "Birthday"] prints as
        // "[Vegan, Birthday]" and becomes "Vegan, Birthday". A bracket inside a tag is stripped as
        // well.
        return tags.toString().replace("[", "").replace("]", "");
    }
}
