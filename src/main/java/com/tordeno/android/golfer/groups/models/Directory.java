package com.tordeno.android.golfer.groups.models;

import java.util.ArrayList;

/**
 * The club's member directory as the server sends it: {"raw": [members]}.
 */
public class Directory {
    public ArrayList<DirectoryMember> raw;
}
