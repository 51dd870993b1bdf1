/*
 * Builds an event record: pack puts the shared session and app fields, the event name under "EN",
 * the network type and the label under "EL" as elements. It then copies every entry of cx and
 * returns the result of packElement. The name and label come only from their setters, and parse
 * does nothing.
 */
package com.huawei.edata.api.bean;

import com.huawei.edata.api.log.Logger;

import java.util.Map.Entry;
import java.util.Set;

/**
 * Event data
 *
 */
public class EventInfoBean extends BaseBean {
    /**
     * TAG
     */
    private static final String TAG = "EventInfoBean";

    /**
     * eventName
     */
    private String eventName;

    /**
     * eventLabel
     */
    private String eventLabel;


    /**
     * Returns the name set by setEventName, or null if none was set; pack sends it as "EN".
     */
    public String getEventName() {
        return eventName;
    }

    /**
     *
     * @param eventName eventName
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * @return eventLabel
     */
    public String getEventLabel() {
        return eventLabel;
    }

    /**
     *
     * @param eventLabel eventLabel
     */
    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    /**
     * parse
     * @param str str
     */
    public void parse(String str) {

    }

    /**
     * packager
     */
    public String pack() {
        // Each putElement call adds one named field; packElement at the end turns all of them into
        // the returned string.
        putElement("T", getTime());
        putElement("IP", getIp());

        putElement("PID", String.valueOf(getPid()));
        putElement("UID", getUid());

        // session id
        putElement("SID", getSid());

        putElement("SDKV", getSdkVersion());

        // 应用的AppKey
        putElement("AK", getAppKey());
        // App Version Code：App级的版本号
        putElement("AVC", getAppVersionNumber());
        // EN(Event Name：事件名)
        putElement("EN", getEventName());

        // Device Id
        putElement("DID", getDeviceId());

        putElement("NT", getNetType());

        putElement("EAK", getExAppKey());

        // 监控事件的额外属性(Label)
        putElement("EL", getEventLabel());

        // A null or empty cx adds nothing; otherwise each entry becomes an element keyed by its
        // own key, after the label.
        if (null != cx && cx.size() > 0) {
            Logger.d(TAG, "null != cx");
            Set<Entry<java.lang.String, java.lang.String>> entrys = cx
                    .entrySet();
            for (java.util.Iterator<Entry<java.lang.String, java.lang.String>> it = entrys
                    .iterator(); it.hasNext();) {
                Entry<java.lang.String, java.lang.String> entry = it.next();
                putElement(entry.getKey(), entry.getValue());
            }
        }
        return packElement();
    }

    /**
     * @return TAG
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
