/*
 * On any intent it receives, onReceive asks Commplatform to send the stored call records using the
 * context passed in; its methods are private, so they are reached only through reflection.
 */
package com.sdk.commplatform.dynamic.android.receiver;

import android.content.Context;
import android.content.Intent;

import com.sdk.commplatform.dynamic.android.Commplatform;

/**
 * The phone has started (ProxyBootCompleteRcv hands it on): the call records stored before are sent.
 */
public class BootCompleteReceiver {
    private Context sdkContext;

    private void setService(Context context, String dexPath) {
    }

    private void setDynamicContext(Context context) {
        sdkContext = context;
    }

    private void onReceive(Context context, Intent intent) {
        Commplatform.sendStoredRecords(context);
    }
}
