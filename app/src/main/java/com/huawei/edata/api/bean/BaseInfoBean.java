package com.huawei.edata.api.bean;

/**
 * <p/>
 * Here to get base data.
 * </p>
 *
 */
public class BaseInfoBean extends BaseBean {
    /**
     * TAG
     */
    private static final String TAG = "BaseInfoBean";

    /**
     * mOsVersion
     */
    public String osVersion;

    /**
     * mIMSI
     */
    public String imsi;

    /**
     * mMAC
     */
    public String mac;

    /**
     * mDeviceDetail
     */
    public String deviceDetail;

    /**
     * mDeviceMaker
     */
    public String deviceMaker;

    /**
     * mScreenHeight
     */
    public int screenHeight;

    /**
     * mScreenWeith
     */
    public int screenWeith;

    /**
     * mScreenMetrics
     */
    public int screenMetrics;

    /**
     * @return mOsVersion mOsVersion
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * @param osVersion osVersion
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * @return mIMSI mIMSI
     */
    public String getImsi() {
        return imsi;
    }

    /**
     * @param imsi imsi
     */
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * @return mMac
     */
    public String getMac() {
        return mac;
    }

    /**
     * @param mac mMac
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * @return mDeviceDetail mDeviceDetail
     */
    public String getDeviceDetail() {
        return deviceDetail;
    }

    /**
     * @param deviceDetail DeviceDetail
     */
    public void setDeviceDetail(String deviceDetail) {
        this.deviceDetail = deviceDetail;
    }

    /**
     * @return mDeviceMaker mDeviceMaker
     */
    public String getDeviceMaker() {
        return deviceMaker;
    }

    /**
     * @param deviceMaker mDeviceMaker
     */
    public void setDeviceMaker(String deviceMaker) {
        this.deviceMaker = deviceMaker;
    }

    /**
     * @return Get Screen Weith
     */
    public int getScreenWeith() {
        return screenWeith;
    }

    /**
     * @param screenWeith ScreenWeith
     */
    public void setScreenWeith(int screenWeith) {
        this.screenWeith = screenWeith;
    }

    /**
     * @return Get Screen Height
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * @param screenHeight ScreenHeight
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * @return Get Screen Metrics
     */
    public int getScreenMetrics() {
        return screenMetrics;
    }

    /**
     * @param screenMetrics ScreenMetrics
     */
    public void setScreenMetrics(int screenMetrics) {
        this.screenMetrics = screenMetrics;
    }

    /**
     * Does nothing for base data.
     *
     * @param bean bean
     */
    public void parse(String bean) {

    }

    /**
     * packager
     */
    public String pack() {
        // put elem
        putElement("T", getTime());
        // Each element pairs a short fixed key with a getter value. Changing a key changes the
        // name passed to putElement.
        putElement("IP", getIp());
        // Numeric fields are converted to text because every element value here is a String.
        putElement("PID", String.valueOf(getPid()));

        // Uid is user id
        putElement("UID", getUid());
        // Sid is Session Id.
        putElement("SID", getSid());
        putElement("SDKV", getSdkVersion());
        putElement("AK", getAppKey());
        putElement("AN", getAppName());
        putElement("AVN", getAppVersionName());
        putElement("AVC", getAppVersionNumber());
        putElement("DID", getDeviceId());

        // IMSI
        putElement("IMSI", getImsi());
        // Mac

        putElement("MAC", getMac());

        // Device detail
        putElement("DD", getDeviceDetail());
        // Device Maker
        putElement("MF", getDeviceMaker());
        // OS Version
        putElement("OSV", getOsVersion());

        putElement("NT", getNetType());
        putElement("CI", getChannleId());
        // Screen weith ,length and metrics
        putElement("SW", String.valueOf(getScreenWeith()));
        putElement("SH", String.valueOf(getScreenHeight()));
        putElement("SD", String.valueOf(getScreenMetrics()));
        putElement("IT", getIt());
        putElement("EAK", getExAppKey());
        // The packed result covers the elements put above.
        return packElement();
    }

    /**
     * @return TAG
     */
    @Override
    protected String getTag() {
        // Identifies this bean type as "BaseInfoBean".
        return TAG;
    }
}
