package com.sdk.commplatform.dynamic.android;

/**
 * The request timed out.
 */
class GiftListTimeout implements Runnable {
    final GiftListRequestCallback parent;

    GiftListTimeout(GiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
