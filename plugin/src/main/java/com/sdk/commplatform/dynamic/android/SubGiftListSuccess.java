package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.entry.GiftList;

class SubGiftListSuccess implements Runnable {
    final SubGiftListRequestCallback parent;
    final GiftList giftList;

    SubGiftListSuccess(SubGiftListRequestCallback parent, GiftList giftList) {
        this.parent = parent;
        this.giftList = giftList;
    }

    @Override
    public void run() {
        this.parent.callback.callback(0, this.giftList);
    }
}
