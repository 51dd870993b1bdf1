/*
 * Base HTTP callback for subscription requests, extended by SubscribeResultCallback. Timeout,
 * HTTP, connect and interface errors each post their own Runnable to the activity returned by
 * getActivity(context). The toast and handleFailure therefore run on the UI thread rather than on
 * the thread that delivers the error. Those Runnables read commplatform, context and listener from
 * this object.
 */
package com.sdk.commplatform.dynamic.android;

import android.content.Context;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.java.http.HttpCallback;

/**
 * A subscription request: each way it can fail shows the failure toast and ends in handleFailure.
 */
class SubscribeHttpCallback implements HttpCallback {
    final Commplatform commplatform;
    final Context context;
    final CallbackListener listener;

    SubscribeHttpCallback(Commplatform commplatform, Context context, CallbackListener listener) {
        this.commplatform = commplatform;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onRequestTimeout(Object source) {
        this.commplatform.getActivity(this.context).runOnUiThread(new SubscribeTimeout(this));
    }

    @Override
    public void onHttpError(Object source, int errorCode) {
        this.commplatform.getActivity(this.context).runOnUiThread(new SubscribeHttpError(this));
    }

    @Override
    public void onConnectError(Object source, int errorCode) {
        this.commplatform.getActivity(this.context).runOnUiThread(new SubscribeConnectError(this));
    }

    @Override
    public boolean onCommonInterfaceError(Object source, int errorCode, String desc) {
        this.commplatform.getActivity(this.context).runOnUiThread(new SubscribeRefused(this));
        // Returns true once the Runnable is posted, before it has run.
        return true;
    }

    @Override
    public void onCanceled(Object source) {
        // Cancel calls the listener directly on the calling thread with -12, and shows no toast
        // and makes no handleFailure call.
        this.listener.callback(-12, null);
    }
}
