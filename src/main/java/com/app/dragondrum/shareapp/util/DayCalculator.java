package com.app.dragondrum.shareapp.util;

import java.util.Calendar;

public final class DayCalculator {
    public static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * The local calendar day that holds the given epoch milliseconds, set to its midnight. The
     * difference of two such days divided by MILLIS_PER_DAY is the whole number of days between
     * them, so a time earlier today counts as day 0 and one late yesterday as day -1.
     */
    public static Calendar toCalendar(Long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
