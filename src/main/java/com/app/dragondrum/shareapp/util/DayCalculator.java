package com.app.dragondrum.shareapp.util;

import com.app.dragondrum.shareapp.public_fc.DateUtil;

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
        calendar.setTime(DateUtil.truncateMillisToDay(millis));
        return calendar;
    }
}
