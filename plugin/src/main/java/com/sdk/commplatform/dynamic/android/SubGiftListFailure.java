package com.sdk.commplatform.dynamic.android;

/**
 * The request failed.
 */
class SubGiftListFailure implements Runnable {
    final SubGiftListRequestCallback parent;

    SubGiftListFailure(SubGiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
