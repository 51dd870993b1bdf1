/*
 * Builds packed string records of five kinds for the SDK: run, event, error, base and reply. Each
 * pack method creates a fresh bean and fills a common header of time, IP, pid, uid, session id,
 * SDK version, app key, app version number and device id, then adds its own fields and returns the
 * bean's pack() result. Session and app values are read from mStatLogic.getConfigImpl() on every
 * call and device values come from EdataTools. The two app keys are fixed at construction, so
 * calls share no mutable state of their own. ReportTask calls packBaseInfo.
 */
package com.huawei.edata.api.impl.parse;

import android.content.Context;
import android.util.Log;

import com.huawei.edata.api.bean.BaseInfoBean;
import com.huawei.edata.api.bean.ErrorInfoBean;
import com.huawei.edata.api.bean.EventInfoBean;
import com.huawei.edata.api.bean.ReplyInfoBean;
import com.huawei.edata.api.bean.RunInfoBean;
import com.huawei.edata.api.impl.BaseImpl;
import com.huawei.edata.api.impl.StatLogic;
import com.huawei.edata.config.EdataTools;
import com.huawei.edata.config.SDKConstant;

import java.util.HashMap;

public class DataComposeImpl extends BaseImpl {

    /**
     * Goes into the header of every record this class packs.
     */
    private String mAppKey;

    /**
     * Optional; when null, no pack method sets exAppKey on its bean, so that field stays at the
     * bean's default.
     */
    private String mExAppKey;

    public DataComposeImpl(StatLogic statLogic, Context context, String appKey,
            String exAppKey) {

        super(statLogic, context);

        mAppKey = appKey;

        mExAppKey = exAppKey;

    }

    /**
     * The record time is the config's stored start page time, not the current clock as in the
     * other packers; the argument is used only to work out the stay time.
     */
    public String packRunInfo(long startPageTime) {

        Log.d("packRunInfo", "packRunInfo begin!");

        RunInfoBean runInfo = new RunInfoBean();

        runInfo.setTime(mStatLogic.getConfigImpl().getStartPageTime());

        runInfo.setIp(EdataTools.getIpAddress());

        runInfo.setPid(1);

        runInfo.setUid(mStatLogic.getConfigImpl().getUid());

        runInfo.setSid(mStatLogic.getConfigImpl().getSessionId());

        runInfo.setSdkVersion(SDKConstant.SDKConfig.SDK_VERSION);

        runInfo.setAppKey(mAppKey);

        runInfo.setAppVersionNumber(mStatLogic.getConfigImpl()
                .getAppVersionNumber());

        runInfo.setPageName(mStatLogic.getConfigImpl().getCurrentPageName());

        // The stay time is the argument minus the config's first-in-page time, as a string, e.g.
        // 5000 - 2000 gives "3000".
        runInfo.setPageStayTime(String.valueOf(startPageTime
                - mStatLogic.getConfigImpl().getFirstInPageTime()));

        runInfo.setDeviceId(EdataTools.getImei(mContext));

        // The from-page is the config's last page name, so the config must update its page names
        // before this is called for the result to be consistent.
        runInfo.setFromPageName(mStatLogic.getConfigImpl().getLastPageName());

        runInfo.setNetType(EdataTools.getNetType(mContext));

        if (mExAppKey != null) {

            runInfo.setExAppKey(mExAppKey);

        }

        return runInfo.pack();

    }

    /**
     * The label and cx arguments are optional, but eventName is set as given, even when null.
     */
    public String packEventInfo(String eventName, String label,
            HashMap<String, String> cx) {

        Log.d("packEventInfo", "packEventInfo begin!");

        EventInfoBean eventInfo = new EventInfoBean();

        eventInfo.setTime(EdataTools.getCurrentTime());

        eventInfo.setIp(EdataTools.getIpAddress());

        eventInfo.setPid(1);

        eventInfo.setUid(mStatLogic.getConfigImpl().getUid());

        eventInfo.setSid(mStatLogic.getConfigImpl().getSessionId());

        eventInfo.setSdkVersion(SDKConstant.SDKConfig.SDK_VERSION);

        eventInfo.setAppKey(mAppKey);

        eventInfo.setAppVersionNumber(mStatLogic.getConfigImpl()
                .getAppVersionNumber());

        eventInfo.setEventName(eventName);

        eventInfo.setDeviceId(EdataTools.getImei(mContext));

        eventInfo.setNetType(EdataTools.getNetType(mContext));

        if (label != null) {

            eventInfo.setEventLabel(label);

        }

        if (mExAppKey != null) {

            eventInfo.setExAppKey(mExAppKey);

        }

        // An empty map is treated like null, so cx is left unset rather than packed as an empty
        // map.
        if (cx != null && cx.size() > 0) {

            eventInfo.setCx(cx);

        }

        return eventInfo.pack();

    }

    /**
     * Unlike packEventInfo and packRunInfo, no network type is added to error records.
     */
    public String packErrorInfo(String error, HashMap<String, String> cx) {

        Log.d("packErrorInfo", "packErrorInfo begin!");

        ErrorInfoBean errorInfo = new ErrorInfoBean();

        errorInfo.setTime(EdataTools.getCurrentTime());

        errorInfo.setIp(EdataTools.getIpAddress());

        errorInfo.setPid(1);

        errorInfo.setUid(mStatLogic.getConfigImpl().getUid());

        errorInfo.setSid(mStatLogic.getConfigImpl().getSessionId());

        errorInfo.setSdkVersion(SDKConstant.SDKConfig.SDK_VERSION);

        errorInfo.setAppKey(mAppKey);

        errorInfo.setAppVersionNumber(mStatLogic.getConfigImpl()
                .getAppVersionNumber());

        // The error text is stored as given, with no null or empty check.
        errorInfo.setErrorDetail(error);

        errorInfo.setDeviceId(EdataTools.getImei(mContext));

        if (mExAppKey != null) {

            errorInfo.setExAppKey(mExAppKey);

        }

        if (cx != null && cx.size() > 0) {

            errorInfo.setCx(cx);

        }

        return errorInfo.pack();

    }

    /**
     * Gives the widest record, with app name, version name, IMSI, MAC, device model, OS, channel
     * and screen values, and it writes no debug log. ReportTask calls it only while the config's
     * report-base-info flag is false.
     */
    public String packBaseInfo() {

        BaseInfoBean builder = new BaseInfoBean();

        builder.setTime(EdataTools.getCurrentTime());

        builder.setIp(EdataTools.getIpAddress());

        builder.setPid(1);

        builder.setUid(mStatLogic.getConfigImpl().getUid());

        builder.setSid(mStatLogic.getConfigImpl().getSessionId());

        builder.setSdkVersion(SDKConstant.SDKConfig.SDK_VERSION);

        builder.setAppKey(mAppKey);

        builder.setAppVersionNumber(mStatLogic.getConfigImpl()
                .getAppVersionNumber());

        builder.setAppName(mStatLogic.getConfigImpl().getAppName());

        builder.setAppVersionName(mStatLogic.getConfigImpl().getAppVersionName());

        builder.setDeviceId(EdataTools.getImei(mContext));

        builder.setImsi(EdataTools.getImsi(mContext));

        builder.setMac(EdataTools.getMacAddress(mContext));

        builder.setDeviceDetail(EdataTools.getMobileProduct());

        builder.setDeviceMaker(EdataTools.getPhoneModel());

        builder.setOsVersion(EdataTools.getOsVersion());

        builder.setNetType(EdataTools.getNetType(mContext));

        builder.setChannleId(mStatLogic.getConfigImpl().getChannleId());

        builder.setScreenWeith(EdataTools.getWeith(mContext));

        builder.setScreenHeight(EdataTools.getHeight(mContext));

        builder.setScreenMetrics(EdataTools.getMetrics(mContext));

        // The config's it value is passed through unchanged.
        builder.setIt(mStatLogic.getConfigImpl().getIt());

        if (mExAppKey != null) {

            builder.setExAppKey(mExAppKey);

        }

        return builder.pack();

    }

    /**
     * The content is stored as uc; age and sex are set as given, with no null checks, unlike the
     * optional cx.
     */
    public String packReplyInfo(String content, String age, String sex,
            HashMap<String, String> cx) {

        Log.d("packReplyInfo", "packReplyInfo begin!");

        ReplyInfoBean builder = new ReplyInfoBean();

        builder.setTime(EdataTools.getCurrentTime());

        builder.setIp(EdataTools.getIpAddress());

        builder.setPid(1);

        builder.setUid(mStatLogic.getConfigImpl().getUid());

        builder.setSid(mStatLogic.getConfigImpl().getSessionId());

        builder.setSdkVersion(SDKConstant.SDKConfig.SDK_VERSION);

        builder.setAppKey(mAppKey);

        builder.setAppVersionNumber(mStatLogic.getConfigImpl()
                .getAppVersionNumber());

        builder.setAge(age);

        builder.setSex(sex);

        builder.setUc(content);

        builder.setDeviceId(EdataTools.getImei(mContext));

        if (mExAppKey != null) {

            builder.setExAppKey(mExAppKey);

        }

        if (cx != null && cx.size() > 0) {

            builder.setCx(cx);

        }

        return builder.pack();

    }

}
