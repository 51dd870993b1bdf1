package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.entry.GiftList;

class Commplatform$80$6 implements Runnable {
    final Commplatform$80 parent;
    final GiftList giftList;

    Commplatform$80$6(Commplatform$80 parent, GiftList giftList) {
        this.parent = parent;
        this.giftList = giftList;
    }

    @Override
    public void run() {
        this.parent.callback.callback(0, this.giftList);
    }
}
