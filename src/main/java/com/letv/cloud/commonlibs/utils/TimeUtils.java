package com.letv.cloud.commonlibs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time formatting helpers.
 */
public class TimeUtils {

    /** The time in milliseconds, formatted with the given format. */
    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        // SimpleDateFormat is not thread-safe, so a format given here must not be shared across
        // threads.
        return dateFormat.format(new Date(timeInMillis));
    }
}
