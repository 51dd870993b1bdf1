package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.entry.PayResult;

/**
 * The payment went through.
 */
class Commplatform$96$1 implements Runnable {
    final Commplatform$96 parent;
    final PayResult result;

    Commplatform$96$1(Commplatform$96 parent, PayResult result) {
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
