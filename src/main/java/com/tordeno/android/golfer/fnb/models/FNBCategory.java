package com.tordeno.android.golfer.fnb.models;

import java.util.ArrayList;

public class FNBCategory {
    public String categoryName;
    public ArrayList<FNBItem> items = new ArrayList<>();

    // set on the client by the menu list and the category bar
    public boolean selected;
    public int headerPosition;
    public int categoryPosition;

    public FNBCategory() { }
}
