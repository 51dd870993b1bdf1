package com.sdk.commplatform.dynamic.android;

/**
 * The request got an HTTP error.
 */
class SubGiftListHttpError implements Runnable {
    final SubGiftListRequestCallback parent;

    SubGiftListHttpError(SubGiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
