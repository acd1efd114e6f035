/*
 * Holds an integer value with a header, a value label and decrement and increment buttons. It
 * changes the value itself on each tap and then tells a listener. The decrement tap is ignored at
 * or below the minimum, and after each change the decrement button is tinted grey at the minimum
 * and black above it. Callers seed the value and minimum through setInitialValue and read the
 * current value back with getValue.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

public class NumericStepperView extends ConstraintLayout {

    public interface NumericStepperListener {
        void onIncrementClicked(NumericStepperView view);
        void onDecrementClicked(NumericStepperView view);
    }

    private TextView mHeaderTextView;
    private TextView mValueTextView;
    private ImageButton mDecrementButton;

    private NumericStepperListener mListener;
    private String mHeaderTitle;
    /**
     * Both the value and the minimum default to 0 until setInitialValue runs, so a fresh stepper
     * has its decrement tinted grey.
     */
    private int mValue;
    private int mMinValue;

    public NumericStepperView(Context context) {
        super(context);
        initView();
    }

    public NumericStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
    }

    public NumericStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttributes(context, attrs);
    }

    private void initView() {
        // Inflated without attaching and added as a child at the end, after all lookups and
        // listeners are set.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.numeric_stepper_view, this, false);

        mHeaderTextView = view.findViewById(R.id.numeric_stepper_header);
        final Typeface customFont = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);
        mHeaderTextView.setTypeface(customFont);
        if(Common.isStringValid(mHeaderTitle)) {
            mHeaderTextView.setText(mHeaderTitle);
        }

        mValueTextView = view.findViewById(R.id.numeric_stepper_value);

        mDecrementButton = view.findViewById(R.id.numeric_stepper_decrement_button);
        mDecrementButton.setOnClickListener(v -> {
            // The guard keeps the value from going below the minimum. With minimum 1 and value 2,
            // one tap gives 1 and greys the button; a second tap does nothing and the listener is
            // not called.
            if(mValue > mMinValue) {
                mValue--;
                mValueTextView.setText(String.valueOf(mValue));
                updateDecrementButton();
                if(mListener != null) {
                    mListener.onDecrementClicked(NumericStepperView.this);
                }
            }
        });
        // Sets the starting tint before any value is given.
        updateDecrementButton();

        final ImageButton incrementButton = view.findViewById(R.id.numeric_stepper_increment_button);
        // There is no upper bound. Each tap adds one and may re-enable decrement; for example,
        // going from the minimum 1 to 2 turns the button black.
        incrementButton.setOnClickListener(v -> {
            mValue++;
            mValueTextView.setText(String.valueOf(mValue));
            updateDecrementButton();
            if(mListener != null) {
                mListener.onIncrementClicked(NumericStepperView.this);
            }
        });

        addView(view);
    }

    /**
     * Reads only the headerTitle attribute, then builds the children, and recycles the TypedArray
     * in finally.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumericStepperView, 0, 0);
        try {
            mHeaderTitle = typedArray.getString(R.styleable.NumericStepperView_headerTitle);
            initView();
        }
        finally {
            typedArray.recycle();
        }
    }

    private void updateDecrementButton() {
        if(mValue <= mMinValue) {
            mDecrementButton.setColorFilter(getContext().getColor(R.color.greylight));
        }
        else {
            mDecrementButton.setColorFilter(Color.BLACK);
        }
    }

    /**
     * Null or invalid titles are ignored, keeping the previous header.
     */
    public void setHeaderTitle(String title) {
        if(Common.isStringValid(title)) {
            mHeaderTitle = title;
            mHeaderTextView.setText(title);
            invalidate();
            requestLayout();
        }
    }

    /**
     * The minimum is stored before the tint is refreshed because updateDecrementButton compares
     * against it. A value below minValue is accepted as given and shows grey.
     */
    public void setInitialValue(int value, int minValue) {
        mValue = value;
        mValueTextView.setText(String.valueOf(value));
        mMinValue = minValue;
        updateDecrementButton();
        invalidate();
        requestLayout();
    }

    public void setNumericStepperListener(NumericStepperListener listener) {
        mListener = listener;
    }

    public int getValue() {
        return mValue;
    }

}
