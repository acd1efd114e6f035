/*
 * A plain AppCompat edit text with the two standard constructors, for creation from code or from
 * layouts.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's text field. */
public class EditTextField extends AppCompatEditText {

    public EditTextField(Context context) {
        super(context);
    }

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
