package com.tordeno.android.golfer.activities;

import java.io.Serializable;

/**
 * How ActivityListActivity loads its sessions; passed to it as the "params" extra.
 */
public class ActivityListParams implements Serializable {
    public String filterTags;
    public String instructorCode;
    public boolean hideIfFull;
    public int weeksToLoad;
}
