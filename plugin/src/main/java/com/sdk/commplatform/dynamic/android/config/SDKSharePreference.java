/*
 * Reads and writes the SDK's settings in one private SharedPreferences file, one key per setting.
 * Each setter edits and applies a single key. Each getter returns a fixed default when its key was
 * never written. A setting's setter and getter must agree on both key and type, because the
 * getters are typed.
 */
package com.sdk.commplatform.dynamic.android.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, most of them as the platform's init answer gives them.
 */
public class SDKSharePreference {
    /**
     * Looked up on every call; Android keeps one SharedPreferences object per file name in a
     * process, so every method here sees the same data.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gamesdk_settings", Context.MODE_PRIVATE);
    }

    public static void setInitMsisdn(Context context, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getter called right after sees the new value, but a process killed at that moment may
        // lose it.
        prefs(context).edit().putString("InitMsisdn", value).apply();
    }

    public static void setInitAutoLoginToken(Context context, String value) {
        prefs(context).edit().putString("InitAutoLoginToken", value).apply();
    }

    public static void setInitAutoLoginExpires(Context context, int value) {
        // Stored as an int; reading this key back with a long or String getter would throw
        // ClassCastException.
        prefs(context).edit().putInt("InitAutoLoginExpires", value).apply();
    }

    public static void setQueryInterval(Context context, int value) {
        prefs(context).edit().putInt("QueryInterval", value).apply();
    }

    public static void setMaxQueryInterval(Context context, int value) {
        prefs(context).edit().putInt("MaxQueryInterval", value).apply();
    }

    public static void setGstorePackageName(Context context, String value) {
        prefs(context).edit().putString("GstorePackageName", value).apply();
    }

    public static void setAutoLoginFailPolicy(Context context, int value) {
        prefs(context).edit().putInt("AutoLoginFailPolicy", value).apply();
    }

    public static void setTraceTime(Context context, int value) {
        prefs(context).edit().putInt("TraceTime", value).apply();
    }

    public static void setTraceExpires(Context context, long value) {
        // The only long setting here, so it must be read back with getLong, not getInt.
        prefs(context).edit().putLong("TraceExpires", value).apply();
    }

    public static void setClientID(Context context, String value) {
        prefs(context).edit().putString("ClientID", value).apply();
    }

    public static void setSpID(Context context, String value) {
        prefs(context).edit().putString("SpID", value).apply();
    }

    public static void setSpPassword(Context context, String value) {
        prefs(context).edit().putString("SpPassword", value).apply();
    }

    public static void setHostingUrl(Context context, String value) {
        prefs(context).edit().putString("HostingUrl", value).apply();
    }

    public static void setPayMode(Context context, int value) {
        prefs(context).edit().putInt("PayMode", value).apply();
    }

    public static void setProvideId(Context context, String value) {
        prefs(context).edit().putString("ProvideId", value).apply();
    }

    public static void setNonce(Context context, String value) {
        prefs(context).edit().putString("Nonce", value).apply();
    }

    public static void setLoginMode(Context context, int value) {
        prefs(context).edit().putInt("LoginMode", value).apply();
    }

    /**
     * The key keeps its lower-case start, ppdMode; keys are case-sensitive, so PpdMode would be a
     * different setting.
     */
    public static void setppdMode(Context context, int value) {
        prefs(context).edit().putInt("ppdMode", value).apply();
    }

    public static void setPayConfirm(Context context, int value) {
        prefs(context).edit().putInt("PayConfirm", value).apply();
    }

    public static void setIsInit(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsInit", value).apply();
    }

    public static void setADTimeStamp(Context context, String value) {
        prefs(context).edit().putString("ADTimeStamp", value).apply();
    }

    public static void setLoginAccountType(Context context, int value) {
        prefs(context).edit().putInt("LoginAccountType", value).apply();
    }

    public static void setAutoLoginAccount(Context context, String value) {
        prefs(context).edit().putString("AutoLoginAccount", value).apply();
    }

    public static void setSmsCodeList(Context context, String value) {
        prefs(context).edit().putString("SmsCodeList", value).apply();
    }

    public static void setIsFirstUse(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsFirstUse", value).apply();
    }

    public static void setChannel(Context context, String value) {
        prefs(context).edit().putString("Channel", value).apply();
    }

    public static void setAds(Context context, String value) {
        prefs(context).edit().putString("Ads", value).apply();
    }

    public static String getAds(Context context) {
        // Returns the empty string, not null, when no ads were stored.
        return prefs(context).getString("Ads", "");
    }

    public static String getHostingUrl(Context context) {
        // An empty string when unset; WebViewLoadService loads this value as its URL.
        return prefs(context).getString("HostingUrl", "");
    }

    public static String getAutoLoginAccount(Context context) {
        return prefs(context).getString("AutoLoginAccount", "");
    }

    public static boolean getIsFirstUse(Context context) {
        // Defaults to true, so a fresh install counts as a first use until setIsFirstUse(false)
        // has been applied.
        return prefs(context).getBoolean("IsFirstUse", true);
    }

    public static String getADTimeStamp(Context context) {
        // ADTimeStamp is kept as a string and is empty when never set.
        return prefs(context).getString("ADTimeStamp", "");
    }

    public static void setVipPackageID(Context context, String value) {
        prefs(context).edit().putString("VipPackageID", value).apply();
    }

    public static String getVipPackageID(Context context) {
        // Empty when no VIP package ID has been saved.
        return prefs(context).getString("VipPackageID", "");
    }

    public static int getRunMode(Context context) {
        // Defaults to 0 when the RunMode key is absent.
        return prefs(context).getInt("RunMode", 0);
    }

    public static String getChannel(Context context) {
        // Empty string when no channel has been stored.
        return prefs(context).getString("Channel", "");
    }
}
