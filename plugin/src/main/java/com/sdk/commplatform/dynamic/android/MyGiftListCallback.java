/*
 * Turns each outcome of the getMyGift request into one call on the caller's CallbackListener, plus
 * a submitInterfaceEvent record tagged success, fail or cancel. Success, plain failure, cancel and
 * interface-error paths also send a timed reportData entry to the gift-list action path. The
 * transport failures stop after the listener call. Each handler makes its own single listener
 * call, so the caller gets one result per handler invocation.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.android.config.RecordDataUtil;
import com.sdk.commplatform.dynamic.android.utils.DataReportUtils;
import com.sdk.commplatform.dynamic.java.http.pkg.callback.GetMyGiftCallback;
import com.sdk.commplatform.entry.MyGiftList;

/**
 * Passes the getMyGift result to the caller: code 0 with the list on success, and -1 with null on
 * every other path, cancel included.
 */
class MyGiftListCallback implements GetMyGiftCallback {
    /**
     * startReqTime is expected to be a System.currentTimeMillis value taken when the request went
     * out. Reported durations are the current time minus it: for example, sent at 2000 and
     * answered at 2600 gives "600".
     */
    MyGiftListCallback(Commplatform commplatform, CallbackListener callback, long startReqTime) {
        this.commplatform = commplatform;
        this.callback = callback;
        this.startReqTime = startReqTime;
    }

    @Override
    public void getMyGiftFailure() {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
        // The time is read after the caller's callback returns, so the reported duration includes
        // the time spent in that callback.
        long endTime = System.currentTimeMillis();
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(endTime - startReqTime), "-1");
    }

    @Override
    public void getMyGiftSuccess(MyGiftList myGiftList) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "success", 0);
        callback.callback(0, myGiftList);
        long endTime = System.currentTimeMillis();
        // Success reports "0" on the same action path as the failures, so only the last argument
        // tells them apart.
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(endTime - startReqTime), "0");
    }

    @Override
    public void onCanceled(Object source) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "cancel", 0);
        callback.callback(-1, null);
        long endTime = System.currentTimeMillis();
        // The timed entry records "-1", so in reportData a cancel looks the same as
        // getMyGiftFailure. Only the submitted event tag differs.
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(endTime - startReqTime), "-1");
    }

    @Override
    public boolean onCommonInterfaceError(Object source, int errorCode, String desc) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
        long endTime = System.currentTimeMillis();
        // Sends the interface error code, not -1, so these failures can be told apart from the
        // generic ones.
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(endTime - startReqTime), String.valueOf(errorCode));
        // Always returns true after notifying the caller. What that flag means is decided by the
        // code that invokes this handler.
        return true;
    }

    @Override
    public void onConnectError(Object source, int errorCode) {
        // Connection, HTTP and timeout failures submit the event but send no timed reportData
        // entry.
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
    }

    @Override
    public void onHttpError(Object source, int errorCode) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
    }

    @Override
    public void onRequestTimeout(Object source) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
    }

    final Commplatform commplatform;
    final CallbackListener callback;
    final long startReqTime;
}
