/*
 * Receives the end of the xwkj partner SDK's init and only logs its code and message; nothing is
 * passed back to the PartnerSdkInit it holds.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.partner.FacadeSdk;

/**
 * The result of starting the xwkj partner SDK.
 */
class XwkjInitResult implements FacadeSdk.Callback {
    final PartnerSdkInit parent;

    XwkjInitResult(PartnerSdkInit parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int code, String message) {
        Logger.i("NdCommplatform", "PartnerSDK xwkj init end, code = " + code + ", " + message);
    }
}
