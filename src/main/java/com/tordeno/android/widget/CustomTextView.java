/*
 * A text view whose callers set font and size through the application object. The typeface comes
 * from ApplicationPS for a FontType, and the size, applied in sp, comes from its
 * fontSizeWithMultiplier.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

/** A TextView in the club's custom font and font size (PacesetterCustomFontDetails). */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSizeMultiplierWithCustomFont(FontType type, float size) {
        Typeface typeface = ApplicationPS.getInstance().getCustomFont(type);
        // When no custom font exists for the type, the current typeface stays, but the size is
        // still applied.
        if (typeface != null)
            setTypeface(typeface);
        setTextSizeMultiplier(size);
    }

    public void setTextSizeMultiplier(float size) {
        // Applying the value as sp makes it scale with the user's system font-size setting as
        // well.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationPS.getInstance().fontSizeWithMultiplier(size));
    }

    /** Shrinks the text to fit the view. */
    public void enableAutoSize() {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
