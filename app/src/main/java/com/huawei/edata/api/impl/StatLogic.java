/*
 * Acts as the SDK's entry point. init loads native libraries, prepares the database path and the
 * native core, then builds a config holder, a payload composer and a report scheduler, each given
 * this object. Page, event, feedback and error calls ask the composer to pack a string, then hand
 * it to the native cache under a kind name. The three component fields are the shared state. Most
 * public methods first check that all three are set, so init must run before them, and destory
 * returns the object to the uninitialised state.
 */
package com.huawei.edata.api.impl;

import android.content.Context;

import com.huawei.edata.api.IStatLogic;
import com.huawei.edata.api.impl.config.DataConfigImpl;
import com.huawei.edata.api.impl.parse.DataComposeImpl;
import com.huawei.edata.api.impl.report.DataReportImpl;
import com.huawei.edata.api.log.Logger;
import com.huawei.edata.config.EdataSdkUncaughtExceptionHandler;
import com.huawei.edata.config.EdataTools;
import com.huawei.edata.config.SDKConstant;
import com.huawei.edata.jni.EdataJniUtils;
import com.huawei.edata.util.SecurityEncrypt;

import java.util.HashMap;

public class StatLogic implements IStatLogic

{

    private static final String TAG = "StatLogic";
    private static final String LOG_MSG_NOT_INIT = "SDK not init, please invoke init function first";

    /**
     * Created together by init and nulled together by destory; isInit treats the object as ready
     * only when all three are non-null.
     */
    DataComposeImpl mDataComposeImpl;
    DataConfigImpl mDataConfigImpl;
    DataReportImpl mDataReportImpl;

    /**
     * Protected, so instances come only from this package or a subclass.
     */
    protected StatLogic() {
    }

    /**
     * Applies the same enable flag to both file logging and logcat output, with logs under the
     * SDK's default path. The native side gets the level minus one, so a level of 3 reaches it as
     * 2.
     */
    @Override
    public void setLogInfo(boolean isAble, int loglevel) {
        Logger.d(TAG, "StatLogic | setLogInfo");
        Logger.setLogLevel(loglevel);
        Logger.setLogCommonDir(SDKConstant.Path.LOG_DEFALUT_PATH);
        Logger.setLogable(isAble);
        Logger.setLogCatable(isAble);
        EdataJniUtils.initLogInfo(isAble, SDKConstant.Path.LOG_DEFALUT_PATH, loglevel - 1);
    }

    /**
     * Delegates with isAutoLoadLibrary true, so the three native libraries are loaded here.
     */
    @Override
    public void init(Context context, String appKey, String eventGroup) {
        init(context, appKey, eventGroup, true);

    }

    /**
     * Native libraries load before any EdataJniUtils call, since native methods cannot bind until
     * their library is in the process. The DB directory is created before the native core is
     * pointed at it. Components are then built and reporting starts with the default interval.
     * When isAutoLoadLibrary is false the caller must already have loaded the libraries.
     */
    @Override
    public void init(Context context, String appKey, String eventGroup, boolean isAutoLoadLibrary) {
        Logger.i(TAG, "StatLogic | init isAutoLoadLibrary=" + isAutoLoadLibrary);
        if (isAutoLoadLibrary) {
            Logger.d(TAG, "load libstatcore.so");

            System.loadLibrary("nability");
            System.loadLibrary("dbhelper");
            System.loadLibrary("statcore");

        }
        EdataTools.createDbPath(SDKConstant.Path.DB_DEFALUT_PATH);
        EdataJniUtils.init(SDKConstant.Path.DB_DEFALUT_PATH);
        mDataConfigImpl = new DataConfigImpl(this, context);
        mDataComposeImpl = new DataComposeImpl(this, context, appKey, eventGroup);
        mDataReportImpl = new DataReportImpl(this, context);
        mDataReportImpl.init(SDKConstant.SDKConfig.REPORT_INTERVAL);
        // Forces logging on at level 3, overriding any setLogInfo call made before init.
        setLogInfo(true, 3);
        // Replaces the process-wide default uncaught-exception handler; it runs after the
        // components exist, so the handler is given an already initialised object.
        initAutoExceptionHandler();
    }

    /**
     * Does nothing if not initialised. Otherwise it stops the report scheduler while it is still
     * reachable, then drops all three components. After that, every guarded method logs a warning
     * and returns until init runs again.
     */
    @Override
    public void destory() {
        Logger.i(TAG, "StatLogic | destory");
        if (!isInit()) {
            return;
        }
        mDataReportImpl.cancel();
        mDataConfigImpl = null;
        mDataComposeImpl = null;
        mDataReportImpl = null;
    }

    /**
     * Keys match case-sensitively, and a null or unknown key is ignored without error. Only UID is
     * encrypted before it is stored; the others go to the config as given. The "serverurl" key is
     * accepted but only logged.
     */
    @Override
    public void setParam(String key, String value) {
        Logger.d(TAG, "StatLogic | setParam key=" + key);
        if (!isInit()) {
            return;
        }
        if ("UID".equals(key)) {
            mDataConfigImpl.setUid(SecurityEncrypt.getInstance().encrypt(value));
        } else if ("AN".equals(key)) {
            mDataConfigImpl.setAppName(value);
        } else if ("AVN".equals(key)) {
            mDataConfigImpl.setAppVersionName(value);
        } else if ("AVC".equals(key)) {
            mDataConfigImpl.setAppVersionNumber(value);
        } else if ("CI".equals(key)) {
            mDataConfigImpl.setChannleId(value);
        } else if ("IT".equals(key)) {
            mDataConfigImpl.setIt(value);
        } else if ("serverurl".equals(key)) {
            Logger.d(TAG, "The method does not exist");
            //should not invoke
        }
    }

    /**
     * "intervals" re-runs the report scheduler's init with the given value. "COMMAND_PARAM"
     * triggers reportStart only when value is exactly 1, so 0 or 2 do nothing.
     */
    @Override
    public void setParam(String key, int value) {
        Logger.d(TAG, "StatLogic | setParam key=" + key);
        if (!isInit()) {
            return;
        }
        if ("intervals".equals(key)) {
            mDataReportImpl.init(value);
        } else if ("COMMAND_PARAM".equals(key) && value == 1) {
            mDataReportImpl.reportStart();
        }
    }

    @Override
    public void setAutoErrorReportEnable(boolean flag) {
        Logger.i(TAG, "StatLogic | setAutoErrorReportEnable : " + flag);
        if (!isInit()) {
            return;
        }
        mDataConfigImpl.setOpenAutoErrorReport(flag);
    }

    /**
     * Needs no init, as it only reads a constant.
     */
    @Override
    public String getSDKVersion() {
        return SDKConstant.SDKConfig.SDK_VERSION;
    }

    /**
     * Stores the page name and two forms of the start time: the string from EdataTools and the
     * epoch milliseconds kept as the time of entering the page. Calling it again overwrites these
     * values without reporting anything.
     */
    @Override
    public void startPage(String pageName) {
        Logger.i(TAG, "StatLogic | startPage : " + pageName);
        if (!isInit()) {
            return;
        }
        mDataConfigImpl.setCurrentPageName(pageName);
        mDataConfigImpl.setStartPageTime(EdataTools.getCurrentTime());
        mDataConfigImpl.setFirstInPageTime(System.currentTimeMillis());
    }

    /**
     * Packs run info with the current time and caches it natively before copying the current page
     * name into lastPageName. Anything packRunInfo reads from the config therefore still holds the
     * previous last page, and the current page name stays set.
     */
    @Override
    public void stopPage() {
        Logger.i(TAG, "StatLogic | stopPage");
        if (!isInit()) {
            return;
        }
        String runInfo = mDataComposeImpl.packRunInfo(System.currentTimeMillis());
        EdataJniUtils.reportCache(SDKConstant.InvokeName.RUNINFO, runInfo);
        mDataConfigImpl.setLastPageName(mDataConfigImpl.getCurrentPageName());
    }

    /**
     * The one- and two-argument overloads pass null for the absent label and extra map; all three
     * overloads cache under the EVENT kind.
     */
    @Override
    public void onEvent(String eventId) {
        Logger.i(TAG, "StatLogic | onEvent : " + eventId);
        if (!isInit()) {
            return;
        }
        String eventInfo = mDataComposeImpl.packEventInfo(eventId, null, null);
        EdataJniUtils.reportCache(SDKConstant.InvokeName.EVENT, eventInfo);
    }

    @Override
    public void onEvent(String eventId, String label) {
        Logger.i(TAG, "StatLogic | onEvent eventId=" + eventId + ",label=" + label);
        if (!isInit()) {
            return;
        }
        String eventInfo = mDataComposeImpl.packEventInfo(eventId, label, null);
        EdataJniUtils.reportCache(SDKConstant.InvokeName.EVENT, eventInfo);
    }

    @Override
    public void onEvent(String eventId, String label, HashMap<String, String> cx) {
        Logger.i(TAG, "StatLogic | onEvent eventId=" + eventId + ",label=" + label + ",cx=" + cx);
        if (!isInit()) {
            return;
        }
        String eventInfo = mDataComposeImpl.packEventInfo(eventId, label, cx);
        EdataJniUtils.reportCache(SDKConstant.InvokeName.EVENT, eventInfo);
    }

    /**
     * Packs with the composer and caches natively under REPLYINFO; this overload passes no extra
     * map.
     */
    @Override
    public void sendFeedback(String feedBackcontent, String age, String gender) {
        Logger.d(TAG, "StatLogic | sendFeedback content=" + feedBackcontent + ",age=" + age + ",gender=" + gender);
        if (!isInit()) {
            return;
        }
        String replyInfo = mDataComposeImpl.packReplyInfo(feedBackcontent, age, gender, null);
        EdataJniUtils.reportCache(SDKConstant.InvokeName.REPLYINFO, replyInfo);
    }

    @Override
    public void sendFeedback(String feedBackcontent, String age, String gender, HashMap<String, String> cx) {
        Logger.d(TAG, "StatLogic | sendFeedback content=" + feedBackcontent + ",age=" + age + ",gender=" + gender + ",cx=" +
                cx);
        if (!isInit()) {
            return;
        }
        String replyInfo = mDataComposeImpl.packReplyInfo(feedBackcontent, age, gender, cx);
        EdataJniUtils.reportCache(SDKConstant.InvokeName.REPLYINFO, replyInfo);
    }

    /**
     * The error overloads differ only in the extra map, and both cache under ERRORINFO.
     */
    @Override
    public void onError(String errorDetail) {
        Logger.d(TAG, "StatLogic | onError : " + errorDetail);
        if (!isInit()) {
            return;
        }
        String errorInfo = mDataComposeImpl.packErrorInfo(errorDetail, null);
        EdataJniUtils.reportCache(SDKConstant.InvokeName.ERRORINFO, errorInfo);
    }

    @Override
    public void onError(String errorDetail, HashMap<String, String> cx) {
        Logger.d(TAG, "StatLogic | onError errorDetail=" + errorDetail + ",cx=" + cx);
        if (!isInit()) {
            return;
        }
        String errorInfo = mDataComposeImpl.packErrorInfo(errorDetail, cx);
        EdataJniUtils.reportCache(SDKConstant.InvokeName.ERRORINFO, errorInfo);
    }

    /**
     * Returns null before init or after destory, since there is no init check here.
     */
    public DataConfigImpl getConfigImpl() {
        return mDataConfigImpl;
    }

    public DataComposeImpl getComposeImpl() {
        return mDataComposeImpl;
    }

    private void initAutoExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new EdataSdkUncaughtExceptionHandler(this));
    }

    /**
     * Logs a warning each time it fails, so every call ignored for lack of init leaves a trace in
     * the log.
     */
    private boolean isInit() {
        if (mDataComposeImpl == null || mDataConfigImpl == null || mDataReportImpl == null) {
            Logger.w(TAG, LOG_MSG_NOT_INIT);
            return false;
        }
        return true;
    }

    @Override
    public void setWifiReportDataEnable(boolean flag) {
        Logger.i(TAG, "StatLogic | setWifiReportDataEnable : " + flag);
        if (!isInit()) {
            return;
        }
        mDataConfigImpl.setOpenWifiDataReport(flag);
    }

    /**
     * Swaps the process-wide static server URL. It needs no init, so it can be set before init,
     * and it affects every instance.
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        Logger.i(TAG, "StatLogic | setDebugMode : " + debugMode);
        if (debugMode) {
            SDKConstant.SDKConfig.SERVER_URL = SDKConstant.SDKConfig.TEST_SERVER_URL;
        } else {
            SDKConstant.SDKConfig.SERVER_URL = SDKConstant.SDKConfig.PUBLISH_SERVER_URL;
        }
    }
}
