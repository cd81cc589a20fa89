/*
 * Each check builds Calendar instances in the device's default time zone, so results follow that
 * zone and the current clock.
 */
package com.talretia.game.mpsdk.utils;

import androidx.annotation.RestrictTo;

import java.util.Calendar;

/**
 * Local-time checks on epoch milliseconds.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DateTimeUtil {

    /**
     * True when startHour <= the current local hour < endHour.
     */
    public static boolean isCurHourInThePeriod(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window is half-open: for 9 and 12, hours 9, 10 and 11 match but 12 does not;
        // startHour >= endHour never matches.
        return startHour <= hour && hour < endHour;
    }

    public static boolean isToday(long timeMillis) {
        return isSameDay(Calendar.getInstance(), timeMillis);
    }

    public static boolean isYeaterday(long timeMillis) {
        Calendar yesterday = Calendar.getInstance();
        // add rolls across month and year boundaries, so on 1 January this lands on 31 December of
        // the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(yesterday, timeMillis);
    }

    private static boolean isSameDay(Calendar day, long timeMillis) {
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timeMillis);
        // Comparing both year and day-of-year keeps the same date in different years apart.
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
