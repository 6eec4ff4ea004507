package com.letv.cloud.commonlibs.utils;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtils {

    /** A mainland China mobile number: 11 digits starting with 13-19, optionally with the +86/86 prefix. */
    private static final Pattern MOBILE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");

    private static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** Whether the text is a mobile phone number (dashes are ignored). */
    public static boolean isMobile(String str) {
        if (isEmpty(str)) {
            return false;
        }
        // Spaces at the ends and all dashes are dropped before matching. Spaces inside the number
        // stay and make the match fail.
        return MOBILE.matcher(str.trim().replace("-", "")).matches();
    }
}
