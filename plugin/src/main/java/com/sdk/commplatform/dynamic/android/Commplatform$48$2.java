package com.sdk.commplatform.dynamic.android;

class Commplatform$48$2 implements Runnable {
    final Commplatform$48 parent;

    Commplatform$48$2(Commplatform$48 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.listener.callback(-1, null);
    }
}
