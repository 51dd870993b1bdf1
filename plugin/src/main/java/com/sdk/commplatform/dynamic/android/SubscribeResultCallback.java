/*
 * Adds the subscribe-result handler to SubscribeHttpCallback, so transport errors keep the
 * parent's toast-and-handleFailure path. resultCode and para are captured in a
 * SubscribeResultReport before being posted, so the values survive until the UI thread runs it.
 */
package com.sdk.commplatform.dynamic.android;

import android.content.Context;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.java.http.pay.callback.SubscribeCallback;

/**
 * A purchase or subscription request: the platform's result code goes on to the game on the UI thread.
 */
class SubscribeResultCallback extends SubscribeHttpCallback implements SubscribeCallback {

    SubscribeResultCallback(Commplatform commplatform, Context context, CallbackListener<Integer> listener) {
        super(commplatform, context, listener);
    }

    @Override
    public void subscribeResult(int resultCode, String para) {
        this.commplatform.getActivity(this.context).runOnUiThread(new SubscribeResultReport(this, resultCode, para));
    }
}
