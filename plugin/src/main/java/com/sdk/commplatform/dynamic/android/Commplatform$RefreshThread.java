package com.sdk.commplatform.dynamic.android;

import com.sdk.platform.server.PlatformServer;

/**
 * Asks the platform to refresh the session before it expires.
 */
class Commplatform$RefreshThread implements Runnable {
    final Commplatform commplatform;

    Commplatform$RefreshThread(Commplatform commplatform) {
        this.commplatform = commplatform;
    }

    @Override
    public void run() {
        PlatformServer.refreshSession(this.commplatform.getSessionId(), new Commplatform$RefreshThread$1(this));
    }
}
