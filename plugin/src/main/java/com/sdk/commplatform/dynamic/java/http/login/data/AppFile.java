/*
 * Both links start as "" rather than null, so either one may be empty.
 */
package com.sdk.commplatform.dynamic.java.http.login.data;

/**
 * A new app version the platform offers: a whole file, or a patch to the installed one.
 */
public class AppFile {
    public String url = "";
    public String patchURL = "";
}
