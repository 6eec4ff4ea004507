package com.letv.cloud.commonlibs.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the message lists.
 */
public class DateUtils {

    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    /** Whether both times fall on the same calendar day. */
    public static boolean isInTheSameDay(long time1, long time2) {
        // Both times are read in the default time zone, so "same day" means the same local
        // calendar date.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether the later time is more than ten minutes after the earlier one. */
    public static boolean isTenMinutesLater(long earlier, long later) {
        // Exactly ten minutes gives false, and so does a later time before the earlier one.
        return later - earlier > TEN_MINUTES;
    }

    /** The time as HH:mm. */
    public static String hh_mm_Format(long time) {
        // A new SimpleDateFormat per call, since one instance cannot be used by several threads at
        // once.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** The time as yyyy-MM-dd. */
    public static String yyyy_MM_DD_format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
