/*
 * When run, reports a successful payment: code 0 with the PayResult to the parent listener's
 * callback, then code 0 to its pay-process listener, skipping whichever is null.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.entry.PayResult;

/**
 * The payment went through.
 */
class ThirdPaySuccess implements Runnable {
    final ThirdPayResultListener parent;
    final PayResult result;

    ThirdPaySuccess(ThirdPayResultListener parent, PayResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void run() {
        if (this.parent.callback != null) {
            this.parent.callback.callback(0, this.result);
        }
        if (this.parent.payProcessListener != null) {
            this.parent.payProcessListener.finishPayProcess(0);
        }
    }
}
