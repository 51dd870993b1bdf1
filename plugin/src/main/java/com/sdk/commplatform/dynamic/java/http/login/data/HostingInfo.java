/*
 * Part of InitInfo; every field starts as "", so values that were never read come back empty
 * rather than null.
 */
package com.sdk.commplatform.dynamic.java.http.login.data;

/**
 * Where the app's accounts are hosted.
 */
public class HostingInfo {
    public String clientID = "";
    public String spId = "";
    public String spPassword = "";
    public String hostingUrl = "";
}
