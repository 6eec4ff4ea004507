package com.letv.cloud.commonlibs.utils;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    /** The items joined by the separator; "" for an empty or null list. */
    public static String join(List<String> list, String separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes only between items: ["a", "b", "c"] with "," gives "a,b,c".
            if (i > 0) {
                sb.append(separator);
            }
            // A null item is appended as the text "null".
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
