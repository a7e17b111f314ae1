/*
 * Millisecond and Date helpers for calendar-day arithmetic: an inclusive day count, a month count,
 * midnight truncation and a test of whether a moment falls on today's date. currentTime supplies
 * "now" to isSameDay, and truncateMillisToDay forwards to truncateToDay. The Calendar-based
 * methods read fields in the default time zone of Calendar.getInstance, while currentTime formats
 * and parses in Asia/Taipei.
 */
package com.app.dragondrum.shareapp.public_fc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {
    /**
     * Integer division drops any partial day, and adding 1 counts both ends. Equal instants give 0
     * + 1 = 1, and a 36-hour span gives 1 + 1 = 2.
     */
    public static long daysBetween(long start, long end) {//計算天數

        long diff = (end - start) / (1000 * 60 * 60 * 24);
        return (long) Math.ceil(diff) + 1;

    }

    /**
     * Formats the current moment without milliseconds in Asia/Taipei and parses it back in the
     * same zone, so the result is now cut to whole seconds. If parsing throws, the Date created
     * beforehand, milliseconds included, is returned instead.
     */
    public static Date currentTime() {

        SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        DateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        String formatted = DateFormat.format(new Date());
        Date dt = new Date();
        try {

            dt = DateFormat.parse(formatted);
        } catch (Exception e) {

        }

        return dt;

    }

    /**
     * Zeroing hour, minute, second and millisecond in the Calendar's default zone gives midnight
     * at the start of the same local day.
     */
    public static Date truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Compares year, month and day of currentTime with those of the given epoch milliseconds, each
     * read through a default-zone Calendar; it is true only when all three match.
     */
    public static boolean isSameDay(long date) {


        Date dateTime = currentTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int year1 = calendar.get(Calendar.YEAR);

        dateTime = currentTime();
        calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int month1 = calendar.get(Calendar.MONTH) + 1;

        dateTime = currentTime();
        calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int day1 = calendar.get(Calendar.DATE);


        dateTime = new Date(date);
        calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int year2 = calendar.get(Calendar.YEAR);

        dateTime = new Date(date);
        calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int month2 = calendar.get(Calendar.MONTH) + 1;

        dateTime = new Date(date);
        calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int day2 = calendar.get(Calendar.DATE);


        if (year1 != year2 || month1 != month2 || day1 != day2) {

            return false;
        }

        return true;


    }

    /**
     * In the same year the result is the difference of the month fields; an end year earlier than
     * the start year returns 0. A start on the 1st of a month adds one, so 1 Jan to 10 Mar of one
     * year gives 2 + 1 = 3.
     */
    public static int monthsBetween(long startL, long endL) {

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startL);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endL);

        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        int startDay = start.get(Calendar.DAY_OF_MONTH);

        int endYear = end.get(Calendar.YEAR);
        int endMonth = end.get(Calendar.MONTH);

        int result = 0;
        if (endYear == startYear) {//同年

            result = endMonth - startMonth;

            if (startDay == 1) {

                result = result + 1;
            }

        } else if (endYear > startYear) {//不同年

            // Months after the start month in its year, plus 12 for each whole year in between,
            // plus months up to and including the end month. From 15 Mar 2023 to any day of Feb
            // 2024 this gives 9 + 0 + 2 = 11.
            result = 12 - (startMonth + 1) + ((endYear - startYear) - 1) * 12 + (endMonth + 1);

            if (startDay == 1) {

                result = result + 1;
            }

        }

        return result;
    }

    public static Date truncateMillisToDay(long endTime) {

        Date dt = new Date();
        dt.setTime(endTime);

        return DateUtil.truncateToDay(dt);
    }


}
