/*
 * BundleInfoCallback posts this to the UI thread on success. It gives the listener 0 and the
 * BundleList captured when it was built.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.entry.BundleList;

class BundleInfoSuccess implements Runnable {
    final BundleInfoCallback parent;
    final BundleList bundleList;

    BundleInfoSuccess(BundleInfoCallback parent, BundleList bundleList) {
        this.parent = parent;
        this.bundleList = bundleList;
    }

    @Override
    public void run() {
        this.parent.listener.callback(0, this.bundleList);
    }
}
