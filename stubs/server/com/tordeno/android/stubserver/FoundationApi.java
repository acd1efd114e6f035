/* Stand-in server endpoints (see ClubServer): the app's start, home screen and member state. */
package com.tordeno.android.stubserver;

public class FoundationApi implements ClubServer.Api {
    @Override
    public void register(ClubServer server) {
    }
}
