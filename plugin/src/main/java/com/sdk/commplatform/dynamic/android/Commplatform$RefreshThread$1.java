package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.java.http.login.callback.SessionRefreshCallback;
import com.sdk.commplatform.dynamic.java.log.Logger;

/**
 * All failure paths, cancel included, end in onSessionRefreshFailed. Only sessionRefreshSuccess
 * passes s and i on to onSessionRefreshed.
 */
class Commplatform$RefreshThread$1 implements SessionRefreshCallback {
    @Override
    public void onCanceled(Object obj) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public boolean onCommonInterfaceError(Object obj, int i, String s) {
        refreshThread.commplatform.onSessionRefreshFailed();
        return true;
    }

    @Override
    public void onConnectError(Object obj, int i) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void onHttpError(Object obj, int i) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void onRequestTimeout(Object obj) {
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void sessionRefreshFailure(int i) {
        // Only this failure path logs. The transport and interface errors above call
        // onSessionRefreshFailed without logging.
        Logger.d("NdCommplatform", "RefreshThread sessionRefreshFailure");
        refreshThread.commplatform.onSessionRefreshFailed();
    }

    @Override
    public void sessionRefreshSuccess(String s, int i) {
        Logger.d("NdCommplatform", "RefreshThread sessionRefreshSuccess");
        refreshThread.commplatform.onSessionRefreshed(s, i);
    }

    final Commplatform$RefreshThread refreshThread;

    Commplatform$RefreshThread$1(Commplatform$RefreshThread ndcommplatform$refreshthread) {
        refreshThread = ndcommplatform$refreshthread;
    }
}
