/*
 * Only the method set is defined here. The event, feedback and error overloads that take cx also
 * carry a map of extra string pairs.
 */
package com.huawei.edata.api;

import android.content.Context;

import java.util.HashMap;

/**
 * The edata analytics interface: start it with init, then record pages, events, feedback and
 * errors; the records are uploaded periodically.
 */
public interface IStatLogic {
    void setLogInfo(boolean isAble, int loglevel);

    /**
     * The four-argument init adds isAutoLoadLibrary; otherwise both take the same context, app key
     * and event group.
     */
    void init(Context context, String appKey, String eventGroup);

    void init(Context context, String appKey, String eventGroup, boolean isAutoLoadLibrary);

    void destory();

    void setParam(String key, String value);

    void setParam(String key, int value);

    void setAutoErrorReportEnable(boolean flag);

    String getSDKVersion();

    void startPage(String pageName);

    void stopPage();

    void onEvent(String eventId);

    void onEvent(String eventId, String label);

    void onEvent(String eventId, String label, HashMap<String, String> cx);

    void sendFeedback(String feedBackcontent, String age, String gender);

    void sendFeedback(String feedBackcontent, String age, String gender, HashMap<String, String> cx);

    void onError(String errorDetail);

    void onError(String errorDetail, HashMap<String, String> cx);

    void setWifiReportDataEnable(boolean flag);

    void setDebugMode(boolean debugMode);
}
