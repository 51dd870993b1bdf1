package com.sdk.commplatform.dynamic.android;

/**
 * The request could not connect.
 */
class SubGiftListConnectError implements Runnable {
    final SubGiftListRequestCallback parent;

    SubGiftListConnectError(SubGiftListRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.callback.callback(-1, null);
    }
}
