package com.tordeno.android.golfer.entities;

/** A member's check-in at a place of the club (body of MemberService.checkInGolfer). */
public class GolferCheckIn {
    public String code;
}
