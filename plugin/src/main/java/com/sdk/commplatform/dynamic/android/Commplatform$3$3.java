package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.partner.FacadeSdk;

/**
 * The result of starting the xwkj partner SDK.
 */
class Commplatform$3$3 implements FacadeSdk.Callback {
    final Commplatform$3 parent;

    Commplatform$3$3(Commplatform$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int code, String message) {
        Logger.i("NdCommplatform", "PartnerSDK xwkj init end, code = " + code + ", " + message);
    }
}
