package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.entry.BundleList;

class Commplatform$48$1 implements Runnable {
    final Commplatform$48 parent;
    final BundleList bundleList;

    Commplatform$48$1(Commplatform$48 parent, BundleList bundleList) {
        this.parent = parent;
        this.bundleList = bundleList;
    }

    @Override
    public void run() {
        this.parent.listener.callback(0, this.bundleList);
    }
}
