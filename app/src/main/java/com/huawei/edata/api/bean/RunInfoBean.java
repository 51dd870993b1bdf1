package com.huawei.edata.api.bean;

/**
 * Page run data
 *
 */
public class RunInfoBean extends BaseBean {
    /**
     * TAG
     */
    private static final String TAG = "RunInfoBean";

    /**
     * pageName
     */
    private String pageName;

    /**
     * pageStayTime
     */
    private String pageStayTime;

    /**
     * fromPageName
     */
    private String fromPageName;

    /**
     * @return pageName pageName
     */
    public String getPageName() {
        return pageName;
    }

    /**
     *
     * @param pageName pageName
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * @return pageStayTime pageStayTime
     */
    public String getPageStayTime() {
        // Held as a String and packed unchanged under "PSD". No unit is applied here.
        return pageStayTime;
    }

    /**
     *
     * @param pageStayTime pageStayTime
     */
    public void setPageStayTime(String pageStayTime) {
        this.pageStayTime = pageStayTime;
    }


    /**
     *
     * @return fromPageName fromPageName
     */
    public String getFromPageName() {
        return fromPageName;
    }

    /**
     *
     * @param fromPageName fromPageName
     */
    public void setFromPageName(String fromPageName) {
        this.fromPageName = fromPageName;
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
        // Puts only the fixed fields; this bean adds no cx entries.
        putElement("T", getTime());

        putElement("IP", getIp());
        putElement("PID", String.valueOf(getPid()));
        putElement("UID", getUid());
        // Sid is Session Id.
        putElement("SID", getSid());

        putElement("SDKV",getSdkVersion());
        putElement("AK", getAppKey());
        putElement("AVC", getAppVersionNumber());

        // Page Name
        putElement("PN", getPageName());

        // Page stay time
        putElement("PSD", getPageStayTime());

        // String, device ID
        putElement("DID", getDeviceId());

        // Name of the page from which page (page a jump b)
        putElement("FPN", getFromPageName());

        // Network type is included here and in the event bean, but not in the error or reply
        // beans.
        putElement("NT", getNetType());
        putElement("EAK", getExAppKey());

        return packElement();
    }

    /**
     * @return TAG
     */
    @Override
    protected String getTag() {
        // Identifies this bean type as "RunInfoBean".
        return TAG;
    }

}
