/*
 * Checks DateUtil's inclusive day count and its calendar-month count, using local-time millis at
 * midnight.
 */
package com.app.dragondrum.shareapp.public_fc;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** Lease lengths: days are counted inclusively, months by calendar month. */
public class DateUtilTest {

    /**
     * clear() zeroes the time fields, so each value is midnight. month is 1-based here, while
     * Calendar's is 0-based.
     */
    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Test
    public void daysBetweenCountsBothEnds() {
        long start = at(2026, 3, 1);
        assertEquals(1, DateUtil.daysBetween(start, start));
        // 47 hours after midnight on Mar 1 falls on Mar 2 at 23:00, which counts as two days.
        assertEquals(2, DateUtil.daysBetween(start, start + 47L * 3600 * 1000));
        assertEquals(31, DateUtil.daysBetween(start, at(2026, 3, 31)));
    }

    @Test
    public void monthsBetweenCountsTheStartMonthOnlyFromTheFirst() {
        assertEquals(3, DateUtil.monthsBetween(at(2026, 1, 1), at(2026, 3, 15)));
        assertEquals(2, DateUtil.monthsBetween(at(2026, 1, 2), at(2026, 3, 15)));
        // Nov 20 to Feb 1 gives 3: November is skipped because it did not start on the 1st, then
        // December, January and February count. An end before the start gives 0.
        assertEquals(3, DateUtil.monthsBetween(at(2025, 11, 20), at(2026, 2, 1)));
        assertEquals(0, DateUtil.monthsBetween(at(2026, 5, 1), at(2025, 5, 1)));
    }
}
