/*
 * Plain holder of the init settings. Its strings start as "", and its nested objects and partner
 * list start as empty instances, so a newly built answer has no null fields. The list is a Vector,
 * whose methods are synchronized.
 */
package com.sdk.commplatform.dynamic.java.http.login.data;

import java.util.Vector;

/**
 * The platform's answer to init: the settings the SDK works with. Times are in minutes.
 */
public class InitInfo {
    public int authTokenExpires;
    public String msisdn = "";
    public String token = "";
    public int expire;
    public String smsCode = "";
    public AppFile appFile = new AppFile();
    public int queryIntervals;
    public int maxQueryInterVal;
    public String gstorePackageName = "";
    public int autoLoginFailPolicy;
    public int tracePeriod;
    public HostingInfo hostingInfo = new HostingInfo();
    public int payMode;
    public String providerID = "";
    public String nonce = "";
    public int loginMode;
    public int ppdMode;
    public int payConfirm;
    public Vector<ExtSDKInfo> extSDKInfoList = new Vector<ExtSDKInfo>();
    public String adTimeStamp = "";
}
