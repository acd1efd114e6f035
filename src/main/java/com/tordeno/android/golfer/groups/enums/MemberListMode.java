/*
 * Four fixed mode constants that tell member-list contexts apart.
 */
package com.tordeno.android.golfer.groups.enums;

public enum MemberListMode
{
    SOCIAL_GROUP,
    WATC,
    DINING_RESERVATIONS,
    ClIENT_FORM
}
