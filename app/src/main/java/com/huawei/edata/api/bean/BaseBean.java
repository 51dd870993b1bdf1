/*
 * Subclasses fill the shared fields through the setters and build the report by calling putElement
 * for each pair they want, after which packElement joins the list. The fields and the list are
 * separate, so a setter alone puts nothing into the packed record. getTag gives each subclass its
 * own tag, and cx is left for subclasses to read.
 */
package com.huawei.edata.api.bean;

import com.huawei.edata.config.EdataTools;
import com.huawei.edata.config.SDKConstant;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A report record: the fields every record carries, and its packing as K=V pairs joined by "&"
 * in the order they are put, each value URL-encoded. A null value puts no pair.
 */
public abstract class BaseBean {
    private String time;
    private String ip;
    private String uid;
    private String sid;
    private String sdkVersion;
    private String appKey;
    private String appName;
    private String appVersionName;
    private String appVersionNumber;
    private String deviceId;
    private String netType;
    private String channleId;
    private String it;
    private String exAppKey;
    /**
     * An int, so it is 0 until set, while the String fields start as null.
     */
    private int pid;
    protected HashMap<String, String> cx;
    /**
     * Only ever grows: nothing here removes from it, so a second putElement with the same key adds
     * a second pair, and repeated packElement calls return the same string.
     */
    private final List<String> elements = new ArrayList<String>();

    protected abstract String getTag();

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionNumber() {
        return appVersionNumber;
    }

    public void setAppVersionNumber(String appVersionNumber) {
        this.appVersionNumber = appVersionNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getChannleId() {
        return channleId;
    }

    public void setChannleId(String channleId) {
        this.channleId = channleId;
    }

    public String getIt() {
        return it;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public String getExAppKey() {
        return exAppKey;
    }

    public void setExAppKey(String exAppKey) {
        this.exAppKey = exAppKey;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /** Extra K=V pairs that go at the end of the record. */
    public void setCx(HashMap<String, String> cx) {
        this.cx = cx;
    }

    /**
     * Example: putElement(a, 1), putElement(b, null) and putElement(c, x y) leave two elements,
     * a=1 and c= followed by x y encoded; b leaves no trace.
     */
    public void putElement(String key, String value) {
        if (value != null) {
            try {
                elements.add(key + SDKConstant.ReportInfoNode.TAG_EQUAL + EdataTools.urlEncode(value));
            } catch (UnsupportedEncodingException e) {
                // When urlEncode throws UnsupportedEncodingException the pair is kept with the raw
                // value, so no pair is lost.
                elements.add(key + SDKConstant.ReportInfoNode.TAG_EQUAL + value);
            }
        }
    }

    public String packElement() {
        StringBuilder record = new StringBuilder();
        for (String element : elements) {
            // The separator goes only between pairs, with none leading or trailing, and no
            // elements give an empty string; the example above packs to a=1&c=... with the encoded
            // value.
            if (record.length() > 0) {
                record.append(SDKConstant.ReportInfoNode.TAG_AND);
            }
            record.append(element);
        }
        return record.toString();
    }
}
