/*
 * Formats times as 14-digit stamps. Each call builds a new SimpleDateFormat, so no formatter is
 * shared between threads, and Locale.US keeps the digits ASCII.
 */
package com.sdk.commplatform.dynamic.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeTools {
    /** Now, local time, as yyyyMMddHHmmss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** A time in milliseconds as yyyyMMddHHmmss in UTC. */
    public static String getUTCData(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: 0 gives "19700101000000", whatever the device's time zone.
        return format.format(new Date(millis));
    }
}
