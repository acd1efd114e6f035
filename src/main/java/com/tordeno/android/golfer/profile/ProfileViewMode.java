package com.tordeno.android.golfer.profile;

/** Why the profile screen is shown: SHARE_CLUB_LOGIN, a guest who came through a shared club link. */
public enum ProfileViewMode {
    SHARE_CLUB_LOGIN
}
