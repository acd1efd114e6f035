package com.tordeno.android.golfer.newsfeed.data;

import com.tordeno.android.golfer.activities.BookedSession;

import java.io.Serializable;

/**
 * A newsfeed item (a club event the member is booked on), shown by NewsfeedDetailActivity.
 * clientActivityId and newsfeedId are the activity and session ids the roster is asked for.
 */
public class NewsfeedData implements Serializable {
    public int clientActivityId;
    public int newsfeedId;
    public String title;
    public String description;
    public String dateTime;
    public String hostName;
    public String imageUrl;

    public static NewsfeedData getNewsfeedDataWithBookedSession(BookedSession session) {
        NewsfeedData data = new NewsfeedData();
        data.clientActivityId = session.activityId;
        data.newsfeedId = session.activitySessionId;
        data.title = session.activityName;
        data.description = session.activityDescription;
        data.dateTime = session.getStartDateTimeFormatted();
        data.hostName = session.resourceName;
        data.imageUrl = session.resourceAvatarUrl;
        return data;
    }
}
