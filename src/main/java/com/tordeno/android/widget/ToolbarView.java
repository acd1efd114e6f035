/*
 * Custom Toolbar that inflates a content layout with a title and optional left and right options,
 * each shown as either text or an icon. The XML constructor reads the styleable attributes into
 * fields and then builds the content. The code-only constructor builds it with the field defaults:
 * black background, white text, no title and both options hidden. With useBrandAttrs, the colors
 * and fonts come from ApplicationPS instead of XML. Option clicks go through private handlers to a
 * ToolbarViewListener that may be set at any time after construction.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

public class ToolbarView extends Toolbar {
    private final String TAG = ToolbarView.class.getName();

    /**
     * Values expected in the leftOptionType and rightOptionType attributes; any other value leaves
     * both of that side's views as the layout defines them.
     */
    public static final int OPTION_TEXT_TYPE = 0;
    public static final int OPTION_ICON_TYPE = 1;

    /**
     * Defaults used by the code-only constructor and overwritten by the XML one.
     */
    private int             mBackgroundColor = Color.BLACK;
    private int             mTitleTextColor = Color.WHITE;
    private int             mOptionColor = Color.WHITE;

    private String          mTitle;
    private boolean         mShowLeftOption;
    private int             mLeftOptionType;
    private String          mLeftOptionText;
    private int             mLeftIconResource;

    private boolean         mShowRightOption;
    private int             mRightOptionType;
    private String          mRightOptionText;
    private int             mRightIconResource;

    /**
     * When true, the app-wide menu section colors and custom fonts replace the XML colors.
     */
    private boolean         mUseBrandAttrs;

    private TextView        mTitleTextView;
    private TextView        mLeftTextOptionTextView;
    private ImageView       mLeftIconOptionImageView;
    private TextView        mRightTextOptionTextView;
    private ImageView       mRightIconOptionImageView;

    private ToolbarViewListener mListener;


    public interface ToolbarViewListener {
        void leftOptionClicked();
        void rightOptionClicked();
    }

    public ToolbarView(Context context) {
        super(context);

        initView();
    }

    public ToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // With 0 for both the default style attribute and the style resource, only the XML
        // attributes and the theme supply values.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Toolbar, 0 ,0);
        try {
            mTitle = attributes.getString(R.styleable.Toolbar_toolbarTitle);
            mShowLeftOption = attributes.getBoolean(R.styleable.Toolbar_showLeftOption, false);
            mLeftOptionType = attributes.getInteger(R.styleable.Toolbar_leftOptionType, OPTION_TEXT_TYPE);
            mLeftOptionText = attributes.getString(R.styleable.Toolbar_leftOptionText);
            // A missing icon attribute falls back to a default drawable, so the icon option always
            // has an image.
            mLeftIconResource = attributes.getResourceId(R.styleable.Toolbar_leftOptionIcon, R.drawable.icons8_left_96);

            mShowRightOption = attributes.getBoolean(R.styleable.Toolbar_showRightOption, false);
            mRightOptionType = attributes.getInteger(R.styleable.Toolbar_rightOptionType, OPTION_TEXT_TYPE);
            mRightOptionText = attributes.getString(R.styleable.Toolbar_rightOptionText);
            mRightIconResource = attributes.getResourceId(R.styleable.Toolbar_rightOptionIcon, R.drawable.large_plus_40_2x);

            mUseBrandAttrs = attributes.getBoolean(R.styleable.Toolbar_useBrandAttrs, false);
            // Brand colors take precedence, and the XML color attributes are then ignored
            // entirely.
            if (mUseBrandAttrs){
                mBackgroundColor = ApplicationPS.sharedInstance.getMenuSectionColor();
                mTitleTextColor = ApplicationPS.sharedInstance.getMenuSectionFontColor();
                mOptionColor = ApplicationPS.sharedInstance.getMenuSectionFontColor();
            } else {
                mBackgroundColor = attributes.getInteger(R.styleable.Toolbar_toolbarBackgroundColor, Color.BLACK);
                mTitleTextColor = attributes.getInteger(R.styleable.Toolbar_toolbarTitleColor, Color.WHITE);
                mOptionColor = attributes.getInteger(R.styleable.Toolbar_optionColor, Color.WHITE);
            }

            // Called after all fields are read, because initView applies them immediately. It sits
            // inside the try, so the array is recycled even if inflation fails.
            initView();

        } finally {
            // The TypedArray must be released once read, and finally guarantees this.
            attributes.recycle();
        }
    }

    /**
     * Setup initial toolbar view.
     */
    private void initView() {
        // Remove the default content insets so the content starts at the edges.
        this.setContentInsetsAbsolute(0, 0);

        // Inflated with attachToRoot false, so it receives the toolbar's layout params and is
        // added explicitly below, after it is configured.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_content, this, false);
        view.setBackgroundColor(mBackgroundColor);

        mTitleTextView = view.findViewById(R.id.toolbar_title);
        mTitleTextView.setTextColor(mTitleTextColor);
        // A null or empty title leaves the layout's own title text.
        if (mTitle != null && mTitle.length() > 0) {
            mTitleTextView.setText(mTitle);
        }

        // The custom font is applied only in brand mode; otherwise the layout's typeface stays.
        if (mUseBrandAttrs) {
            mTitleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        }

        setupLeftOption(view);
        setupRightOption(view);

        // invalidate and requestLayout follow so the added content is measured and drawn.
        addView(view);
        invalidate();
        requestLayout();
    }


    /**
     * Setup left option based on values set in attrs.xml
     * @param view Parent View.
     */
    private void setupLeftOption(View view) {
        mLeftTextOptionTextView = view.findViewById(R.id.toolbar_item_left_text);
        mLeftIconOptionImageView = view.findViewById(R.id.toolbar_item_left_icon);
        // Both views are looked up first so the hidden branch can hide them; the visible branch
        // hides the unused kind and shows the other.
        if(mShowLeftOption) {
            if (mLeftOptionType == OPTION_TEXT_TYPE){
                mLeftIconOptionImageView.setVisibility(GONE);
                mLeftTextOptionTextView.setTextColor(mOptionColor);
                mLeftTextOptionTextView.setText(mLeftOptionText);
                // Routed through onLeftOptionClicked, so a listener set later still receives the
                // click.
                mLeftTextOptionTextView.setOnClickListener(v -> onLeftOptionClicked());
                mLeftTextOptionTextView.setVisibility(VISIBLE);

            } else if(mLeftOptionType == OPTION_ICON_TYPE) {
                mLeftTextOptionTextView.setVisibility(GONE);
                mLeftIconOptionImageView.setColorFilter(mOptionColor);
                mLeftIconOptionImageView.setOnClickListener(v -> onLeftOptionClicked());
                mLeftIconOptionImageView.setImageResource(mLeftIconResource);
                mLeftIconOptionImageView.setVisibility(VISIBLE);

            }

        } else {
            mLeftTextOptionTextView.setVisibility(GONE);
            mLeftIconOptionImageView.setVisibility(GONE);

        }
    }

    /**
     * Setup right option based on values set in attrs.xml
     * @param view Parent View.
     */
    private void setupRightOption(View view) {
        mRightTextOptionTextView = view.findViewById(R.id.toolbar_item_right_text);
        mRightIconOptionImageView = view.findViewById(R.id.toolbar_item_right_icon);
        if(mShowRightOption) {
            if (mRightOptionType == OPTION_TEXT_TYPE){
                mRightIconOptionImageView.setVisibility(GONE);

                // In brand mode the right text gets the medium custom font, while the left text
                // keeps the layout's typeface.
                if (mUseBrandAttrs) {
                    mRightTextOptionTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
                }

                mRightTextOptionTextView.setTextColor(mOptionColor);
                mRightTextOptionTextView.setText(mRightOptionText);
                mRightTextOptionTextView.setOnClickListener(v -> onRightOptionClicked());
                mRightTextOptionTextView.setVisibility(VISIBLE);

            } else if (mRightOptionType == OPTION_ICON_TYPE) {
                mRightTextOptionTextView.setVisibility(GONE);
                mRightIconOptionImageView.setColorFilter(mOptionColor);
                mRightIconOptionImageView.setOnClickListener(v -> onRightOptionClicked());
                mRightIconOptionImageView.setImageResource(mRightIconResource);
                mRightIconOptionImageView.setVisibility(VISIBLE);

            }

        } else {
            mRightTextOptionTextView.setVisibility(GONE);
            mRightIconOptionImageView.setVisibility(GONE);

        }
    }

    /**
     * Logs instead of failing when no listener has been set.
     */
    private void onLeftOptionClicked() {
        if (mListener != null) {
            mListener.leftOptionClicked();

        } else {
            Log.d(TAG, "Listener is null");
        }
    }

    private void onRightOptionClicked() {
        if (mListener != null) {
            mListener.rightOptionClicked();

        } else {
            Log.d(TAG, "Listener is null");
        }
    }

    /**
     * Update toolbar title.
     * @param newTitle New toolbar title.
     */
    public void setToolbarTitle(String newTitle) {
        // Null is ignored; an empty string is accepted and clears the shown title.
        if (newTitle != null) {
            mTitle = newTitle;
            // mTitleTextView exists only after initView, which both constructors call before
            // returning.
            mTitleTextView.setText(mTitle);
            invalidate();
            requestLayout();
        } else {
            Log.d(TAG, "Cannot update toolbar title since title was null.");
        }
    }

    /**
     * Set this if want to use ToolbarViewListener.
     * @param listener Listener notified when the left or right option is clicked.
     */
    public void setToolbarViewListener(ToolbarViewListener listener) {
        // Replaces any previous listener; null makes option clicks only log.
        mListener = listener;
    }
}
