package com.brivitor.global.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for prompts and play statistics. Times are kept as text in TIME_FORMAT.
 */
public class DateUtil {

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole days from startTime to endTime (both in ms); negative when endTime is earlier.
     */
    public static long getDaySub(long startTime, long endTime) {
        return (endTime - startTime) / DAY_MILLIS;
    }

    /**
     * The current time in TIME_FORMAT, from the device clock, which the system keeps in step with
     * network time. Screens call it on the main thread, so no request is made here.
     */
    public static String getCurrentNetworkTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Seconds from inTime to outTime (both in TIME_FORMAT), or -1 when either is missing or not in
     * that form.
     */
    public static long evaluateDateDiff(String outTime, String inTime) {
        if (outTime == null || inTime == null) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        try {
            return (format.parse(outTime).getTime() - format.parse(inTime).getTime()) / 1000;
        } catch (ParseException e) {
            return -1;
        }
    }
}
