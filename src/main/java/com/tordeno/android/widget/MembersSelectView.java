/*
 * Shows a title, an action button and a comma-separated line of selected member names, and
 * forwards button taps to a listener so the caller can run the actual picking. The caller pushes
 * each new selection through updateSelectedMembers, which rebuilds the name line, the id list and
 * the button label together so the three stay in step. Only the constructor that takes a title and
 * limit inflates the layout; the context-only one leaves every child view field null.
 */
package com.tordeno.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

import java.util.ArrayList;

public class MembersSelectView extends ConstraintLayout {

    public interface MembersSelectViewListener {
        void onActionButtonClicked();
    }
    private MembersSelectViewListener mListener;

    private CustomTextView titleTextView;
    private Button actionButton;
    private CustomTextView membersTextView;

    /**
     * Selected members and their ids are kept in parallel, index for index, and both are rebuilt
     * on every update.
     */
    private ArrayList<DirectoryMember> mMembersSelected = new ArrayList<>();
    private ArrayList<String> mSelectedMembersIds = new ArrayList<>();
    /**
     * Stored only for callers to read back through getSelectionLimit; nothing in this view checks
     * a selection against it.
     */
    private int mSelectionLimit;

    public MembersSelectView(Context context, String title, int selectionLimit) {
        super(context);
        mSelectionLimit = selectionLimit;
        setupUI(title);
    }

    public MembersSelectView(Context context) {
        super(context);
    }

    private void setupUI(final String title) {
        // Inflates with this view as the root, so the children attach directly and findViewById on
        // this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_members_select, this);

        titleTextView = findViewById(R.id.title_text_view);
        titleTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17f);
        if (Common.isStringValid(title)) {
            titleTextView.setText(title);
        }

        actionButton = findViewById(R.id.action_button);
        final Typeface customFont = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);
        actionButton.setTypeface(customFont);
        actionButton.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onActionButtonClicked();
            }
        });

        membersTextView = findViewById(R.id.members_text_view);
        membersTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 16f);
        // The member line stays hidden until a non-empty selection arrives.
        membersTextView.setVisibility(GONE);
    }

    public void setMembersSelectViewListener(final MembersSelectViewListener listener) {
        mListener = listener;
    }

    /**
     * Both getters return the live lists rather than copies, so changes made by the caller show up
     * here.
     */
    public ArrayList<DirectoryMember> getSelectedMembers() {
        return mMembersSelected;
    }

    public ArrayList<String> getSelectedMembersIds() {
        return mSelectedMembersIds;
    }

    public int getSelectionLimit() {
        return mSelectionLimit;
    }

    @SuppressLint("SetTextI18n")
    public void updateSelectedMembers(ArrayList<DirectoryMember> selectedMembers) {
        // The list must be non-null, since size() is called on it next.
        mMembersSelected = selectedMembers;

        mSelectedMembersIds.clear();
        if(mMembersSelected.size() > 0) {
            final StringBuilder namesStringBuilder = new StringBuilder();
            for(int index = 0; index < mMembersSelected.size(); index++) {
                final DirectoryMember directoryMember = mMembersSelected.get(index);
                mSelectedMembersIds.add(directoryMember.memberId);
                namesStringBuilder.append(directoryMember.getFullName());
                if(index != mMembersSelected.size() - 1) {
                    namesStringBuilder.append(", ");
                }
            }
            membersTextView.setVisibility(VISIBLE);
            membersTextView.setText(namesStringBuilder.toString());

            actionButton.setText("Update");
        }
        else {
            membersTextView.setText("");
            membersTextView.setVisibility(GONE);

            actionButton.setText("+ Add");
        }
    }
}
