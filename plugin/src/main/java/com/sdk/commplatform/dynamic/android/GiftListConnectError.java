package com.sdk.commplatform.dynamic.android;

/**
 * The request could not connect.
 */
class GiftListConnectError implements Runnable {
    final GiftListRequestCallback parent;

    GiftListConnectError(GiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
