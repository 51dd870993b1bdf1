/*
 * Routes the answer to a session refresh started by RefreshThread back to the Commplatform that
 * thread holds, reached through refreshThread.commplatform. Every handler makes exactly one call,
 * to either onSessionRefreshFailed or onSessionRefreshed, so Commplatform learns the outcome
 * whichever path the HTTP layer takes.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.java.http.login.callback.SessionRefreshCallback;
import com.sdk.commplatform.dynamic.java.log.Logger;

/**
 * All failure paths, cancel included, end in onSessionRefreshFailed. Only sessionRefreshSuccess
 * passes the session id and its expiry on to onSessionRefreshed.
 */
class SessionRefreshResult implements SessionRefreshCallback {
    @Override
    public void onCanceled(Object source) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public boolean onCommonInterfaceError(Object source, int errorCode, String desc) {
        refreshThread.commplatform.onSessionRefreshFailed();
        // Returns true after reporting the failure. The meaning of that flag belongs to the HTTP
        // code that calls this.
        return true;
    }

    @Override
    public void onConnectError(Object source, int errorCode) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void onHttpError(Object source, int errorCode) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void onRequestTimeout(Object source) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void sessionRefreshFailure(int errorCode) {
        // Only this failure path logs. The transport and interface errors above call
        // onSessionRefreshFailed without logging.
        Logger.d("NdCommplatform", "RefreshThread sessionRefreshFailure");
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void sessionRefreshSuccess(String sessionId, int expires) {
        Logger.d("NdCommplatform", "RefreshThread sessionRefreshSuccess");
        // sessionId and expires are forwarded as received. Nothing here checks them, so a null id
        // or a zero expiry reaches onSessionRefreshed unchanged.
        refreshThread.commplatform.onSessionRefreshed(sessionId, expires);
    }

    final RefreshThread refreshThread;

    SessionRefreshResult(RefreshThread refreshThread) {
        this.refreshThread = refreshThread;
    }
}
