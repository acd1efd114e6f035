package com.tordeno.android.golfer.interestgroups;

/**
 * The answer to saving the interest groups: featureAffected is true when the change alters the
 * app's features for the member.
 */
public class InterestGroupResponse {
    public boolean featureAffected;
}
