/*
 * Posted to the UI thread by ThirdPayResultListener after a nonzero result. failCode is parsed
 * separately for each listener, and a null listener is skipped. A failCode that is not a decimal
 * integer makes parseInt throw.
 */
package com.sdk.commplatform.dynamic.android;

/**
 * The payment failed: the game gets the fail code the payment was made with.
 */
class ThirdPayFailure implements Runnable {
    final ThirdPayResultListener parent;

    ThirdPayFailure(ThirdPayResultListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (this.parent.callback != null) {
            this.parent.callback.callback(Integer.parseInt(this.parent.failCode), null);
        }
        if (this.parent.payProcessListener != null) {
            this.parent.payProcessListener.finishPayProcess(Integer.parseInt(this.parent.failCode));
        }
    }
}
