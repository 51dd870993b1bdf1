/*
 * Turns the player's choice in the unsubscribe-VIP dialog into a result for the caller's
 * CallbackListener, showing an SDK string as a toast first; a password error gets neither a toast
 * nor a result.
 */
package com.sdk.commplatform.dynamic.android;

import android.content.Context;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.android.config.PlatformTools;
import com.sdk.commplatform.dynamic.android.ui.UnsubVipCallback;
import com.sdk.commplatform.dynamic.java.log.Logger;

/**
 * Maps the unsubscribe-VIP dialog choice to the caller: -12 on cancel and 0 on OK, each after a
 * toast.
 */
class UnsubVipChoice implements UnsubVipCallback {
    UnsubVipChoice(Commplatform commplatform, Context context, CallbackListener callback) {
        this.commplatform = commplatform;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        Logger.d("NdCommplatform", "unsubvip dialog select cancel");
        // The string is looked up in the SDK's own resources, not the host app's.
        PlatformTools.showToast(context, commplatform.getSdkResources().getResources().getString(0x6f060079));
        // The toast is only posted to the main thread, so this callback can run before the toast
        // shows, on whatever thread called onCancel.
        callback.callback(-12, null);
    }

    @Override
    public void onOK() {
        Logger.d("NdCommplatform", "unsubvip dialog select ok");
        PlatformTools.showToast(context, commplatform.getSdkResources().getResources().getString(0x6f060078));
        callback.callback(0, null);
    }

    /**
     * A wrong password is only logged. The listener is not called on this path.
     */
    @Override
    public void pwdErr() {
        Logger.d("NdCommplatform", "unsubvip password error");
    }

    /**
     * All three fields are set once at construction; callback is used without a null check, so it
     * must not be null when onCancel or onOK runs.
     */
    final Context context;
    final Commplatform commplatform;
    final CallbackListener callback;
}
