/*
 * Masks each value after = or : up to the next comma or space, so "id=42, key: ab" becomes
 * "id=***, key: ***". The result goes through Logger.d, so it is logged only in debug mode.
 */
package com.sdk.commplatform.dynamic.java.log;

/**
 * Logs messages that carry secrets (ids, keys) with the secret values masked.
 */
public class SafeLog {
    public static void printSafeLog(String tag, String msg, FilterMode mode) {
        if (msg != null && mode == FilterMode.STRING) {
            msg = msg.replaceAll("([=:]\\s*)[^,\\s]+", "$1***");
        }
        Logger.d(tag, msg);
    }
}
