/*
 * Base activity that wires a toolbar from its own layout. setupToolbar colors it, sets an optional
 * title in the app's regular custom font, installs it as the support action bar, and optionally
 * hooks up a left image button and a right text item. Both item setups read the listener and item
 * color stored by setupToolbar, so setupToolbar must run first. The layout must be set before
 * that, since the toolbar is looked up by id and used without a null check. Item clicks are
 * forwarded to the ToolbarListener.
 */
package com.tordeno.android.widget;

import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

public class ToolbarActivity extends ProgressDialogActivity {
    private static final String TAG = ToolbarActivity.class.getName();

    private Toolbar         mToolbar;
    private TextView        mToolbarTitle;
    public ImageButton      toolbarLeftButtonItem;
    public TextView         toolbarRightTextItem;
    private int             mToolbarItemColor;

    private ToolbarListener mToolbarListener;

    public interface ToolbarListener {
        void onLeftItemClicked();
        void onRightItemClicked();
    }

    /**
     * Setup toolbar view.
     * @param toolbarTitle                              Toolbar title.
     * @param toolbarBackgroundColor                    Toolbar's background color.
     * @param textAndLeftCloseButtonColor               Left close button and text color.
     * @param showLeftItem                              Show/hide left close button.
     * @param showRightItem                             Show/hide right text item.
     * @param listener                                  Receives toolbar item clicks.
     */
    public void setupToolbar(@Nullable String toolbarTitle,
                              int toolbarBackgroundColor,
                              int textAndLeftCloseButtonColor,
                              boolean showLeftItem,
                              boolean showRightItem,
                              ToolbarListener listener) {
        // Stored before the item setups below, because they read these two fields and refuse to
        // run with a null listener.
        mToolbarListener = listener;
        mToolbarItemColor = textAndLeftCloseButtonColor;
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(toolbarBackgroundColor);

        // get reference and setup toolbar title
        if (toolbarTitle != null) {
            TextView titleTextView = findViewById(R.id.toolbar_title);
            titleTextView.setText(toolbarTitle);
            titleTextView.setTextColor(textAndLeftCloseButtonColor);
            titleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        }

        // Done after coloring, so the configured toolbar becomes the action bar.
        setSupportActionBar(mToolbar);

        if (showLeftItem) {
            setupToolbarLeftItem();
        }

        if (showRightItem) {
            // Null keeps the text already given in the layout.
            setupToolbarRightItem(null);
        }
    }

    /**
     * Setup toolbar's left close button.
     */
    public void setupToolbarLeftItem() {
        if (mToolbarListener != null) {
            toolbarLeftButtonItem = findViewById(R.id.toolbar_left_button);
            if (toolbarLeftButtonItem != null) {
                // The lambda reads mToolbarListener at click time, so a later setupToolbar with
                // another listener changes what this button calls.
                toolbarLeftButtonItem.setOnClickListener(v -> mToolbarListener.onLeftItemClicked());
                // Only the left button is tinted; this class does not change the right item's text
                // color.
                toolbarLeftButtonItem.setColorFilter(mToolbarItemColor);

            } else {
                Log.d(TAG, "Set left ImageButton item id as toolbar_left_button in your xml");
            }

        } else {
            Log.d(TAG, "Cannot set left item when ToolbarListener is null");
        }
    }

    /**
     * Setup toolbar's right text item.
     * @param rightItemTitle    Right text item title.
     */
    public void setupToolbarRightItem(@Nullable String rightItemTitle) {
        // Can be called again later to change the title, since each call looks the view up and
        // sets a fresh click listener.
        if (mToolbarListener != null) {
            toolbarRightTextItem = findViewById(R.id.toolbar_right_item);

            if (toolbarRightTextItem != null) {
                if (rightItemTitle != null) {
                    toolbarRightTextItem.setText(rightItemTitle);
                }
                toolbarRightTextItem.setOnClickListener(v -> mToolbarListener.onRightItemClicked());

            } else {
                Log.d(TAG, "Set right TextView item id as toolbar_right_item in your xml");
            }

        } else {
            Log.d(TAG, "Cannot set right item when ToolbarListener is null");
        }
    }

}
