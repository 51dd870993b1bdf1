/*
 * Builds an error record: pack puts the shared session and app fields, the error detail under "EC"
 * and the device fields as elements. It then adds every entry of cx and returns the result of
 * packElement. parse does nothing.
 */
package com.huawei.edata.api.bean;

import com.huawei.edata.api.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Error Data
 *
 */
public class ErrorInfoBean extends BaseBean {
    /**
     * TAG
     */
    private static final String TAG = "ErrorInfoBean";

    private String errorDetail;

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void parse(String str) {

    }

    /**
     * packager
     */

    public String pack() {
        putElement("T", getTime());

        putElement("IP", getIp());
        putElement("PID", String.valueOf(getPid()));
        putElement("UID", getUid());
        putElement("SID", getSid());
        putElement("SDKV", getSdkVersion());

        putElement("AK", getAppKey());
        putElement("AVC", getAppVersionNumber());
        putElement("EC", getErrorDetail());

        // Device Id
        putElement("DID", getDeviceId());
        putElement("EAK", getExAppKey());

        // A null or empty cx adds nothing. Otherwise each of its entries is added as its own
        // element, after all the fixed fields.
        if (null != cx && cx.size() > 0) {
            Logger.d(TAG, "null != cx");
            Set<Map.Entry<String, String>> entrys = cx.entrySet();
            for (Iterator<Map.Entry<String, String>> it = entrys.iterator();
                 it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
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
