/*
 * Completes a third-party payment on whichever thread calls callback. It clears
 * Commplatform.isThirdPaying, stores a record through insertAndSendRecord with recordParam, and
 * posts ThirdPaySuccess or ThirdPayFailure to the activity's UI thread. The constructor captures
 * everything those Runnables need: the game's callback, the optional pay-process listener and
 * failCode. ThirdPayFailure therefore reads them straight from this object.
 */
package com.sdk.commplatform.dynamic.android;

import android.content.Context;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.dynamic.android.config.PlatformTools;
import com.sdk.commplatform.dynamic.java.http.pay.data.CreatePayResultModel;
import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.commplatform.entry.PayResult;

/**
 * Completion listener for a third-party payment. Only whether code is 0 matters; data is
 * never read.
 */
class ThirdPayResultListener extends CallbackListener<String> {
    @Override
    public void callback(int code, String data) {
        // Cleared first on both branches, so the flag is already reset before anything is recorded
        // or posted.
        Commplatform.isThirdPaying = false;
        if (code == 0) {
            Logger.d("NdCommplatform", "setThirdPayResultListener SUCCESS");
            // Success is recorded under "0" before the PayResult is built and posted.
            commplatform.insertAndSendRecord("0", recordParam);
            // The PayResult is built from cpParam before posting, so the UI-thread Runnable gets a
            // finished object.
            PayResult result = commplatform.createPayResult(payResultModel.cpParam);
            commplatform.getActivity(context).runOnUiThread(new ThirdPaySuccess(this, result));
        } else {
            Logger.d("NdCommplatform", "setThirdPayResultListener FAIL");
            // Records the failCode given at construction, not code, so every nonzero result is stored
            // under the same code.
            commplatform.insertAndSendRecord(
                    failCode,
                    recordParam);
            // the purchase-failed toast
            PlatformTools.showToast(context, 1862664237);
            // The toast above is shown on the calling thread, before this post. For example, code
            // 5 with failCode "-1" records "-1", and the game later receives -1.
            commplatform.getActivity(context).runOnUiThread(new ThirdPayFailure(this));
        }
    }

    final String recordParam;
    final CreatePayResultModel payResultModel;
    final Context context;
    /**
     * callback and payProcessListener may be null. ThirdPayFailure checks each one before use.
     */
    final CallbackListener callback;
    final MiscCallbackListener.OnPayProcessListener payProcessListener;
    /**
     * failCode needs to parse as an int, since ThirdPayFailure passes Integer.parseInt(failCode)
     * to both listeners.
     */
    final String failCode;
    final Commplatform commplatform;


    ThirdPayResultListener(Commplatform commplatform, String recordParam, CreatePayResultModel payResultModel, Context context,
                    CallbackListener callback,
                    MiscCallbackListener.OnPayProcessListener payProcessListener, String failCode) {
        this.commplatform = commplatform;
        this.recordParam = recordParam;
        this.payResultModel = payResultModel;
        this.context = context;
        this.callback = callback;
        this.payProcessListener = payProcessListener;
        this.failCode = failCode;
    }
}
