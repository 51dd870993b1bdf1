package com.sdk.commplatform.dynamic.android;

/**
 * The request was refused by the platform.
 */
class GiftListRefused implements Runnable {
    final GiftListRequestCallback parent;

    GiftListRefused(GiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
