/*
 * Turns SDK calls and app starts into analytics events and hands them to GAUtils.submit, logging
 * each one first in debug mode only. The channel and network type are static and are read when
 * each event is reported, so they must be set before the events they should tag.
 */
package com.sdk.commplatform.dynamic.android.utils;

import com.sdk.commplatform.dynamic.java.log.Logger;

/**
 * Reports the SDK's interface calls and the app's start to analytics, tagged with the channel
 * and the network type.
 */
public class DataReportUtils {
    private static final String TAG = "DataReportUtils";
    private static String channel = "";
    private static String networkType = "";

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setNetworkType(String value) {
        networkType = value;
    }

    /** One call of an SDK interface: its category, name, result and time taken in ms. */
    public static void submitInterfaceEvent(String category, String api, String result, long elapsedMs) {
        // Example: ("pay", "Pay", "0", 120) reaches GAUtils with action "Pay|0", value 120 and
        // label "<channel>|<networkType>".
        report(category, api + "|" + result, elapsedMs);
    }

    /** The app started now; its package was made at created. */
    public static void submitAppInitEvent(String now, String created) {
        report("appInit", now + "|" + created, 0L);
    }

    private static void report(String category, String label, long value) {
        Logger.d(TAG, category + " " + label + " " + value + " channel=" + channel + " network=" + networkType);
        GAUtils.submit(category, label, channel + "|" + networkType, value);
    }
}
