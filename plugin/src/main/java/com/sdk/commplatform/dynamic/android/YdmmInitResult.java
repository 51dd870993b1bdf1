/*
 * Receives the end of the ydmm partner SDK's init and only logs its code and message; nothing is
 * passed back to the PartnerSdkInit it holds.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.partner.FacadeSdk;

/**
 * The result of starting the ydmm partner SDK.
 */
class YdmmInitResult implements FacadeSdk.Callback {
    final PartnerSdkInit parent;

    YdmmInitResult(PartnerSdkInit parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int code, String message) {
        Logger.i("NdCommplatform", "PartnerSDK ydmm init end, code = " + code + ", " + message);
    }
}
