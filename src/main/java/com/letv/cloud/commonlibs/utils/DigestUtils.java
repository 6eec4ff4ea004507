package com.letv.cloud.commonlibs.utils;

/**
 * Number helpers for the backup screens.
 */
public class DigestUtils {

    /**
     * The share of current in total, in percent (0 - 100). 0 when total is not positive.
     */
    public static double getPercent(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        // Example: 3 of 8 gives 37.5. The 100.0 keeps the division in floating point, so it never
        // rounds to whole numbers.
        return current * 100.0 / total;
    }
}
