/*
 * GiftListRequestCallback posts this to the UI thread on success. It gives the listener 0 and the
 * GiftList captured when it was built.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.entry.GiftList;

class GiftListSuccess implements Runnable {
    final GiftListRequestCallback parent;
    final GiftList giftList;

    GiftListSuccess(GiftListRequestCallback parent, GiftList giftList) {
        this.parent = parent;
        this.giftList = giftList;
    }

    @Override
    public void run() {
        this.parent.callback.callback(0, this.giftList);
    }
}
