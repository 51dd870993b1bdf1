package com.sdk.commplatform.dynamic.android;

/**
 * The request was refused by the platform.
 */
class SubGiftListRefused implements Runnable {
    final SubGiftListRequestCallback parent;

    SubGiftListRefused(SubGiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
