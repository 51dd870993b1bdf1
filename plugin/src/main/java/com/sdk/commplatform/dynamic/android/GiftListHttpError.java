package com.sdk.commplatform.dynamic.android;

/**
 * The request got an HTTP error.
 */
class GiftListHttpError implements Runnable {
    final GiftListRequestCallback parent;

    GiftListHttpError(GiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
