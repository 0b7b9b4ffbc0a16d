/*
 * Formats a date's weekday with a short or long prefix.
 */
package com.lannonex.communityassistant.util.date;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * @param isShort true 时为“周一”，否则为“星期一”
     */
    public static String getWeekday(Date date, boolean isShort) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKDAYS;
        // a Monday gives 2, index 1, and with isShort true the result is 周一.
        String day = WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        return (isShort ? "周" : "星期") + day;
    }
}
