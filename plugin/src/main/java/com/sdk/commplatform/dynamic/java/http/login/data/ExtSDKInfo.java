/*
 * Unset fields stay null, unlike the "" defaults of the other init data classes.
 */
package com.sdk.commplatform.dynamic.java.http.login.data;

/**
 * A partner SDK the platform lists for the app, with the app's account at that partner.
 */
public class ExtSDKInfo {
    public String providerId;
    public String pid;
    public String appid;
    public String appSecret;
}
