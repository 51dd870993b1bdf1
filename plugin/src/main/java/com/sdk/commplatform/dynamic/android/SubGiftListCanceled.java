package com.sdk.commplatform.dynamic.android;

/**
 * The request was cancelled.
 */
class SubGiftListCanceled implements Runnable {
    final SubGiftListRequestCallback parent;

    SubGiftListCanceled(SubGiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
