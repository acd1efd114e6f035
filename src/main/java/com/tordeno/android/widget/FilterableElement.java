package com.tordeno.android.widget;

/** An element of an OrderedSectionedListAdapter that its text filter can match. */
public interface FilterableElement {
    boolean matches(CharSequence constraint);
}
