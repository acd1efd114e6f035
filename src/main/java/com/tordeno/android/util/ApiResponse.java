package com.tordeno.android.util;

/** The server's answer to a post: the id it gave what was posted, and an action the app should take next. */
public class ApiResponse {
    public int id;
    public String action;
}
