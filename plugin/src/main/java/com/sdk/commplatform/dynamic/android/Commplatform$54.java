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
class Commplatform$54 implements GetMyGiftCallback {
    Commplatform$54(Commplatform commplatform1, CallbackListener callbacklistener, long l) {
        commplatform = commplatform1;
        callback = callbacklistener;
        startReqTime = l;
    }

    @Override
    public void getMyGiftFailure() {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
        // The time is read after the caller's callback returns, so the reported duration includes
        // the time spent in that callback.
        long l = System.currentTimeMillis();
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(l - startReqTime), "-1");
    }

    @Override
    public void getMyGiftSuccess(MyGiftList mygiftlist) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "success", 0);
        callback.callback(0, mygiftlist);
        long l = System.currentTimeMillis();
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(l - startReqTime), "0");
    }

    @Override
    public void onCanceled(Object obj) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "cancel", 0);
        callback.callback(-1, null);
        long l = System.currentTimeMillis();
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(l - startReqTime), "-1");
    }

    @Override
    public boolean onCommonInterfaceError(Object obj, int i, String s) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
        long l = System.currentTimeMillis();
        // Sends the interface error code i, not -1, so these failures can be told apart from the
        // generic ones.
        RecordDataUtil.reportData(Commplatform.appContext, null, "/tpf/i/getSubGiftList.action", String.valueOf(l - startReqTime), (new StringBuilder()).append("").append(i).toString());
        return true;
    }

    @Override
    public void onConnectError(Object obj, int i) {
        // Connection, HTTP and timeout failures submit the event but send no timed reportData
        // entry.
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
    }

    @Override
    public void onHttpError(Object obj, int i) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
    }

    @Override
    public void onRequestTimeout(Object obj) {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getMyGift", "fail", 0);
        callback.callback(-1, null);
    }

    final Commplatform commplatform;
    final CallbackListener callback;
    final long startReqTime;
}
