/*
 * Sends a session refresh for the session id currently held by commplatform. SessionRefreshResult
 * hands the outcome back to that same Commplatform.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.platform.server.PlatformServer;

/**
 * Asks the platform to refresh the session before it expires.
 */
class RefreshThread implements Runnable {
    final Commplatform commplatform;

    RefreshThread(Commplatform commplatform) {
        this.commplatform = commplatform;
    }

    @Override
    public void run() {
        PlatformServer.refreshSession(this.commplatform.getSessionId(), new SessionRefreshResult(this));
    }
}
