package com.tordeno.android.golfer.models;

/**
 * A list row that is neither a header nor a model object, told apart by viewType (the adapter's
 * row type), with an optional value to show in it.
 */
public class AdapterViewType {
    public int viewType;
    public String value;

    public AdapterViewType(int viewType) {
        this.viewType = viewType;
    }

    public AdapterViewType(int viewType, String value) {
        this.viewType = viewType;
        this.value = value;
    }
}
