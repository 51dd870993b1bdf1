/*
 * Plain holder that the reflective parser fills; every field is a public String and stays null
 * until its element is read.
 */
package com.sdk.commplatform.dynamic.java.http.config.data;

/**
 * The channel configuration file's fields; each is the text of the element of the same name.
 */
public class ChannelConfigModel {
    /**
     * Fields are matched to XML element names by reflection. Renaming a field, changing its case
     * or changing its type from String stops that element from loading, with no compile error.
     */
    public String channel;
    public String SubProjectID;
    public String AppId;
    public String AppKey;
    public String appType;
    public String shellType;
    public String CurrentSdkStaticVersion;
    public String MMSDKVersion;
    public String ProviderList;
    public String FeatureList;
    public String MMChannel;
    public String ClientURL;
    public String KeyHash;
    public String HWIDKHash;
    public String StorePackageName;
    public String eDataAppKey;

    @Override
    public String toString() {
        // Prints every field; fields never read show as null.
        return "ChannelConfigModel [channel=" + channel + ", SubProjectID=" + SubProjectID + ", AppId=" + AppId + ", AppKey=" + AppKey + ", appType=" + appType + ", shellType=" + shellType + ", CurrentSdkStaticVersion=" + CurrentSdkStaticVersion + ", MMSDKVersion=" + MMSDKVersion + ", ProviderList=" + ProviderList + ", FeatureList=" + FeatureList + ", MMChannel=" + MMChannel + ", ClientURL=" + ClientURL + ", KeyHash=" + KeyHash + ", HWIDKHash=" + HWIDKHash + ", StorePackageName=" + StorePackageName + ", eDataAppKey=" + eDataAppKey + "]";
    }
}
