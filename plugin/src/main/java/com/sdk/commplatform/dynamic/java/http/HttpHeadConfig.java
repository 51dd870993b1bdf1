/*
 * Holds static header values. The channel is not cached here; each call asks SDKChannelConfig for
 * it, so it follows whichever config was loaded last.
 */
package com.sdk.commplatform.dynamic.java.http;

import com.sdk.commplatform.dynamic.android.config.SDKChannelConfig;

/**
 * The headers every request to the platform carries.
 */
public class HttpHeadConfig {
    private static String x_authToken = "";

    /** The channel the SDK runs in. */
    public static String getChannel() {
        return SDKChannelConfig.getInstance().getChannel();
    }

    public static void setX_authToken(String token) {
        x_authToken = token;
    }
}
