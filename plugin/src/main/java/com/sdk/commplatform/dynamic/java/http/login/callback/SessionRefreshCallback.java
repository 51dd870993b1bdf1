/*
 * Result of a session refresh: an error code, or the new session id with its expires value.
 */
package com.sdk.commplatform.dynamic.java.http.login.callback;

import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface SessionRefreshCallback extends HttpCallback {
    void sessionRefreshFailure(int errorCode);

    void sessionRefreshSuccess(String sessionId, int expires);
}
