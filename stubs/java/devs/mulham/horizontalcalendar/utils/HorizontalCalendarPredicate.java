// Stand-in for HorizontalCalendar's HorizontalCalendarPredicate (the library is not served here): marks days that cannot be picked.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;

public interface HorizontalCalendarPredicate {
    /** True when the day is disabled. */
    boolean test(Calendar date);

    /** Style of a disabled day. */
    CalendarItemStyle style();
}
