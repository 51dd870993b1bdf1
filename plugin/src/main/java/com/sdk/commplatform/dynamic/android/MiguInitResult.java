/*
 * Receives the facade's answer to the migu init call that PartnerSdkInit makes. It only logs the
 * code and message, so a failed init changes nothing else here.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.partner.FacadeSdk;

/**
 * The result of starting the migu partner SDK.
 */
class MiguInitResult implements FacadeSdk.Callback {
    final PartnerSdkInit parent;

    MiguInitResult(PartnerSdkInit parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int code, String message) {
        Logger.i("NdCommplatform", "PartnerSDK migu init end, code = " + code + ", " + message);
    }
}
