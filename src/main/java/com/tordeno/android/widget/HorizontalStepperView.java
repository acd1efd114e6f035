/*
 * Lays out a header label, a value label and left and right image buttons from one inflated
 * layout, and reports taps on them to a registered listener instead of changing the value itself.
 * Constructors that receive an AttributeSet read the header title and stepper type first and only
 * then build the children, so the header is decided before inflation. The context-only constructor
 * builds them with no header, which hides it. Callers push the text to show through the update
 * methods, typically from inside the listener callbacks.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

public class HorizontalStepperView extends LinearLayout {

    /**
     * Each callback receives the stepper that was tapped, so one listener can serve several
     * steppers.
     */
    public interface HorizontalStepperListener {
        void incrementStepperClicked(HorizontalStepperView view);
        void decrementStepperClicked(HorizontalStepperView view);
        void stepperValueClicked(HorizontalStepperView view);
    }

    /**
     * Values read from the horizontalStepperViewType attribute; numeric is the default when the
     * attribute is absent.
     */
    public static final int HORIZONTAL_STEPPER_NUMERIC_TYPE = 0;
    public static final int HORIZONTAL_STEPPER_DATE_TYPE = 1;
    public static final int HORIZONTAL_STEPPER_TIME_TYPE = 2;

    private String mHeader;
    private int mStepperType;

    private ImageButton mLeftImageButton;
    private ImageButton mRightImageButton;
    private TextView mValueTextView;
    private CustomTextView mHeaderTextView;

    private HorizontalStepperListener mListener;

    public HorizontalStepperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
    }

    public HorizontalStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttributes(context, attrs);
    }

    public HorizontalStepperView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates with attachToRoot false and adds the result as the single child at the end, so the
     * lookups below run on the inflated tree before it joins this layout.
     */
    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_stepper_view, this, false);

        mHeaderTextView = view.findViewById(R.id.horizontal_stepper_header_text_view);
        // Relies on mHeader having been set by setAttributes before this runs; with no valid title
        // the header is removed from layout with GONE rather than left as an empty line.
        if(Common.isStringValid(mHeader)) {
            mHeaderTextView.setText(mHeader);
            mHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18.0f);
        }
        else {
            mHeaderTextView.setVisibility(View.GONE);
        }

        mLeftImageButton = view.findViewById(R.id.horizontal_stepper_left_image_button);
        // The left button means decrement and the right means increment; taps while no listener is
        // set do nothing.
        mLeftImageButton.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.decrementStepperClicked(HorizontalStepperView.this);
            }
        });

        mRightImageButton = view.findViewById(R.id.horizontal_stepper_right_image_button);
        mRightImageButton.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.incrementStepperClicked(HorizontalStepperView.this);
            }
        });

        mValueTextView = view.findViewById(R.id.horizontal_stepper_value_text_view);
        final Typeface valueCustomFont = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);
        mValueTextView.setTypeface(valueCustomFont);
        mValueTextView.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.stepperValueClicked(HorizontalStepperView.this);
            }
        });

        addView(view);
    }

    /**
     * The TypedArray is recycled in finally even if inflation throws, since it must be returned to
     * the system pool after use.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizontalStepperView, 0, 0);
        try {
            mHeader = typedArray.getString(R.styleable.HorizontalStepperView_horizontalStepperViewHeaderTitle);
            mStepperType = typedArray.getInteger(R.styleable.HorizontalStepperView_horizontalStepperViewType, HORIZONTAL_STEPPER_NUMERIC_TYPE);
            initView();
        }
        finally {
            typedArray.recycle();
        }
    }

    private void updateTextView(String value) {
        if(mValueTextView != null) {
            mValueTextView.setText(value);
            invalidate();
            requestLayout();
        }
    }

    /**
     * Each setter writes straight to the value label; the numeric form converts with
     * String.valueOf, so 7 shows as "7".
     */
    public void updateValue(String value) {
        mValueTextView.setText(value);
    }

    public void updateNumericValue(int value) {
        mValueTextView.setText(String.valueOf(value));
    }

    public void updateDate(String value) {
        mValueTextView.setText(value);
    }

    public void setType(int type) {
        mStepperType = type;
    }

    /**
     * Makes the header visible even when construction hid it for lack of a title, then asks for a
     * redraw and relayout because the header's height changes the view's size.
     */
    public void setHeaderTitle(String title) {
        mHeaderTextView.setText(title);
        mHeaderTextView.setVisibility(View.VISIBLE);
        invalidate();
        requestLayout();
    }

    /**
     * A null listener turns the buttons and the value label into no-ops.
     */
    public void setHorizontalStepperListener(final HorizontalStepperListener listener) {
        mListener = listener;
    }

}
