package com.tordeno.android.golfer.clientforms;

import com.google.gson.annotations.SerializedName;

/**
 * The kinds of element a club form holds; the names are the "type" values of the form's config.
 */
public enum ClientFormElementType {
    @SerializedName("short_text")
    EDIT_TEXT_SHORT,
    @SerializedName("long_text")
    EDIT_TEXT_LONG,
    @SerializedName("picker")
    PICKER,
    @SerializedName("date_picker")
    DATE_PICKER,
    @SerializedName("time_picker")
    TIME_PICKER,
    @SerializedName("members")
    MEMBERS,
    @SerializedName("photo")
    PHOTO,
    @SerializedName("detail")
    DETAIL
}
