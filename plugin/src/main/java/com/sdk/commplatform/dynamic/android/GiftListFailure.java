/*
 * GiftListRequestCallback posts this to the UI thread. It gives the listener -1 and no list.
 */
package com.sdk.commplatform.dynamic.android;

/**
 * A gift list request failed.
 */
class GiftListFailure implements Runnable {
    final GiftListRequestCallback parent;

    GiftListFailure(GiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
