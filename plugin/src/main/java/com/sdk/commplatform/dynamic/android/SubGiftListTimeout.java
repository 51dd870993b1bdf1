package com.sdk.commplatform.dynamic.android;

/**
 * The request timed out.
 */
class SubGiftListTimeout implements Runnable {
    final SubGiftListRequestCallback parent;

    SubGiftListTimeout(SubGiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
