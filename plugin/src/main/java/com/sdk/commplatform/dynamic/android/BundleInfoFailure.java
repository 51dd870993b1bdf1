/*
 * BundleInfoCallback posts this to the UI thread. It gives the listener -1 and no list.
 */
package com.sdk.commplatform.dynamic.android;

class BundleInfoFailure implements Runnable {
    final BundleInfoCallback parent;

    BundleInfoFailure(BundleInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.listener.callback(-1, null);
    }
}
