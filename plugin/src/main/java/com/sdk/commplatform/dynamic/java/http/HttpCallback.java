/*
 * Base interface that every request callback extends, so each caller also handles a cancel, a
 * platform error code, connection and HTTP failures, and timeouts.
 */
package com.sdk.commplatform.dynamic.java.http;

/**
 * The outcomes every platform request can end in besides its own answer.
 */
public interface HttpCallback {
    void onCanceled(Object source);

    /** The platform answered with an error code; true when it was handled. */
    boolean onCommonInterfaceError(Object source, int errorCode, String desc);

    void onConnectError(Object source, int errorCode);

    void onHttpError(Object source, int errorCode);

    void onRequestTimeout(Object source);
}
