package com.tordeno.android.golfer.fnb.models;

/**
 * A menu's extra question asked on the last checkout page. value holds what the member typed.
 */
public class FNBMenuCustomField {
    public String name;
    public String placeholder;
    public String value;
    public boolean required;

    public FNBMenuCustomField() { }
}
