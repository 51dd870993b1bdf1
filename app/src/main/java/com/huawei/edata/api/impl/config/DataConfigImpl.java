/*
 * Holds the mutable settings of one SDK session. These are page-tracking values written by
 * StatLogic's page calls, app identity fields set through string parameters, the auto-error and
 * Wi-Fi reporting switches, a session id taken at construction, and a free-form string map. Only
 * the map is guarded by a lock; the other fields are plain reads and writes with no
 * synchronisation.
 */
package com.huawei.edata.api.impl.config;

import android.content.Context;

import com.huawei.edata.api.impl.BaseImpl;
import com.huawei.edata.api.impl.StatLogic;
import com.huawei.edata.config.EdataTools;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * sdk配置信息数据类：存储临时配置数据
 */
public class DataConfigImpl extends BaseImpl
{
    /**
     * Free-form key/value store; every access goes through lock.
     */
    private Map<String, String> mConfigMap = new HashMap<String, String>();
    /**
     * Private monitor, so outside code cannot contend on the same lock as the map accessors.
     */
    private final Object lock = new Object();

    // 进入当前页面的时间
    private long firstInPageTime;
    //上一个页面的页面名称
    private String lastPageName;
    //当前页面名称
    private String currentPageName;
// 新页面开始时刻
    private String startPageTime;

//是否上报了基本信息
    private boolean isReportBaseInfo;
//     是否打开自动错误上报
    private boolean isOpenAutoErrorReport = true;
    /**
     * Like the auto-error switch, this starts as true, so Wi-Fi data reporting is on until turned
     * off.
     */
    private boolean isOpenWifiDataReport = true;
    private String sessionId;

    /**
     * The session id is fetched once here and stays fixed for this object unless setSessionId
     * replaces it; StatLogic builds a new object on each init.
     */
    public DataConfigImpl(StatLogic statImpl, Context mContext)
    {
        super(statImpl, mContext);
        sessionId=EdataTools.getSessionID();
    }

    public long getFirstInPageTime()
    {
        return firstInPageTime;
    }

    public void setFirstInPageTime(long firstInPageTime)
    {
        this.firstInPageTime = firstInPageTime;
    }

    public String getLastPageName()
    {
        return lastPageName;
    }

    public void setLastPageName(String lastPageName)
    {
        this.lastPageName = lastPageName;
    }

    public String getCurrentPageName()
    {
        return currentPageName;
    }

    public void setCurrentPageName(String currentPageName)
    {
        this.currentPageName = currentPageName;
    }

    public String getStartPageTime()
    {
        return startPageTime;
    }

    public void setStartPageTime(String startPageTime)
    {
        this.startPageTime = startPageTime;
    }

    public void set(String key, String value)
    {
        synchronized (lock)
        {
            mConfigMap.put(key, value);
        }
    }

    /**
     * Returns null both for a null key and for a missing key, and a key stored with a null value
     * also yields null, so these cases cannot be told apart. The early check also keeps a null key
     * from reaching the map.
     */
    public String get(String key)
    {
        synchronized (lock)
        {
            if (key == null || !mConfigMap.containsKey(key))
            {
                return null;
            }

            return mConfigMap.get(key);
        }
    }

    /**
     * Starts false on each new object, so it resets with every StatLogic init.
     */
    public boolean isReportBaseInfo()
    {
        return isReportBaseInfo;
    }

    public void setReportBaseInfo(boolean isReportBaseInfo)
    {
        this.isReportBaseInfo = isReportBaseInfo;
    }

    public boolean isOpenAutoErrorReport()
    {
        return isOpenAutoErrorReport;
    }

    public void setOpenAutoErrorReport(boolean isOpenAutoErrorReport)
    {
        this.isOpenAutoErrorReport = isOpenAutoErrorReport;
    }

    /**
     * Filled by StatLogic.setParam from the keys UID, AN, AVN, AVC, CI and IT respectively.
     */
    private String uid;
    private String appName;
    private String appVersionName;
    private String appVersionNumber;
    private String channleId;
    private String it;

    /**
     * Falls back to EdataTools.getImei when no uid was set and caches the result for later calls.
     * If the fallback returns null, it is tried again on the next call. A fallback value is stored
     * as returned, whereas a UID set through StatLogic.setParam is encrypted first.
     */
    public String getUid()
    {
        if(uid==null){
            uid = EdataTools.getImei(mContext);
        }
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getAppVersionName()
    {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName)
    {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionNumber()
    {
        return appVersionNumber;
    }

    public void setAppVersionNumber(String appVersionNumber)
    {
        this.appVersionNumber = appVersionNumber;
    }

    public String getChannleId()
    {
        return channleId;
    }

    public void setChannleId(String channleId)
    {
        this.channleId = channleId;
    }

    public String getIt()
    {
        return it;
    }

    public void setIt(String it)
    {
        this.it = it;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isOpenWifiDataReport()
    {
        return isOpenWifiDataReport;
    }

    public void setOpenWifiDataReport(boolean isOpenWifiDataReport)
    {
        this.isOpenWifiDataReport = isOpenWifiDataReport;
    }
}
