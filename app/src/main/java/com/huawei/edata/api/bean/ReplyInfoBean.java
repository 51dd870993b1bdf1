/*
 * Builds a reply record: pack puts the shared session and app fields, then the user age, sex and
 * uc values set through the setters as "Age", "Sex" and "UC". It then adds every entry of cx and
 * returns the result of packElement. parse does nothing, so these fields are filled only by the
 * setters.
 */
package com.huawei.edata.api.bean;

import com.huawei.edata.api.log.Logger;

import java.util.Map.Entry;
import java.util.Set;

/**
 * reply data
 *
 */
public class ReplyInfoBean extends BaseBean {
    /**
     * TAG
     */
    private static final String TAG = "ReplyInfoBean";

    /**
     * mAge
     */
    private String age;

    /**
     * mSex
     */
    private String sex;

    /**
     * mUc
     */
    private String uc;

    /**
     * Returns the age as a String, or null if setAge was never called; pack sends it unchanged as
     * "Age".
     */
    public String getAge() {
        return age;
    }

    /**
     *
     * @param age age
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * @return user sex
     */
    public String getSex() {
        return sex;
    }

    /**
     *
     * @param sex sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * @return uc
     */
    public String getUc() {
        return uc;
    }

    /**
     *
     * @param uc uc
     */
    public void setUc(String uc) {
        this.uc = uc;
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
        // The fields are put in a fixed order, with the fixed fields first and any extra cx
        // entries last; packElement then builds the returned string from them.
        putElement("T", getTime());
        putElement("IP", getIp());

        putElement("PID", String.valueOf(getPid()));

        putElement("UID", getUid());

        // session id
        putElement("SID", getSid());

        putElement("SDKV",getSdkVersion());

        // 应用的AppKey
        putElement("AK", getAppKey());
        // App Version Code：App级的版本号
        putElement("AVC", getAppVersionNumber());

        // user age
        putElement("Age", getAge());
        // user sex
        putElement("Sex", getSex());
        // Sends the value from setUc unchanged under "UC".
        putElement("UC", getUc());
        // Device Id
        putElement("DID", getDeviceId());

        putElement("EAK", getExAppKey());

        // Extra entries are added only when cx is not null and not empty; each key and value is
        // passed to putElement as it is.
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
