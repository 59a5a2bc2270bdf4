/*
 * Date helpers for shifting by months and for formatting.
 */
package com.dorteren.jzt.bkuser.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps to the month's last day, so 31 January plus one month gives the end of
        // February; negative months go back.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static String formatDate(Date date, String pattern) {
        // A null date gives null; a new formatter is built on each call.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
