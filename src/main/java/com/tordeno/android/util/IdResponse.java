package com.tordeno.android.util;

/** The server's answer to a create: the new id. */
public class IdResponse {
    public int id;
}
