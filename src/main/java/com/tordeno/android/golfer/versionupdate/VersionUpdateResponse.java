package com.tordeno.android.golfer.versionupdate;

/** success: a newer version of the app exists, to be had at url. */
public class VersionUpdateResponse {
    public boolean success;
    public String url;
}
