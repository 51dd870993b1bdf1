package com.sdk.commplatform.dynamic.android;

/**
 * The request was cancelled.
 */
class GiftListCanceled implements Runnable {
    final GiftListRequestCallback parent;

    GiftListCanceled(GiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
