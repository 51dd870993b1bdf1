/*
 * Null-safe emptiness test; a string of spaces is not empty.
 */
package com.sdk.commplatform.dynamic.android.utils;

public class StringUtil {
    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
