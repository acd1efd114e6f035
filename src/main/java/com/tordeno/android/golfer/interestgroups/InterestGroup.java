package com.tordeno.android.golfer.interestgroups;

/**
 * An interest group the member can join or leave; inGroup is ticked on screen and sent back.
 */
public class InterestGroup {
    public int id;
    public String name;
    public String description;
    public boolean inGroup;
}
