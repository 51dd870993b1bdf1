/*
 * Stand-in for the platform's licence server (a service, not rebuilt): it refuses every app.
 */
package com.sdk.platform.server;

public final class LicenceServer {
    /** The code of a refused licence. */
    public static final int REFUSED = -30001;

    /** Checks an app's licence: always refused. */
    public static int check(String unionID, String appKey, String gaID) {
        return REFUSED;
    }
}
