/*
 * Works on the init reply held in commplatform.initInfo together with Commplatform's static state:
 * initCallback, context, activity and initStartTime. It writes most reply fields to
 * SDKSharePreference. The order is the auth token timer and analytics, the first-use WebView
 * service, the login and query settings, the record timer, the auth token header, and the
 * third-party SDK rows. After those come the update or finish branch, ads for appType 1, and
 * finally the end hooks. UI work goes through Commplatform.activity.runOnUiThread.
 */
package com.sdk.commplatform.dynamic.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sdk.commplatform.ProxyService;
import com.sdk.commplatform.dynamic.android.config.PlatformTools;
import com.sdk.commplatform.dynamic.android.config.RecordDataUtil;
import com.sdk.commplatform.dynamic.android.config.SDKChannelConfig;
import com.sdk.commplatform.dynamic.android.config.SDKSharePreference;
import com.sdk.commplatform.dynamic.android.database.ExtSDKDataAdapter;
import com.sdk.commplatform.dynamic.android.database.RecordDataTableAdapter;
import com.sdk.commplatform.dynamic.android.utils.DataReportUtils;
import com.sdk.commplatform.dynamic.android.utils.JniUtilsWrapper;
import com.sdk.commplatform.dynamic.android.utils.NetworkUtils;
import com.sdk.commplatform.dynamic.android.utils.StringUtil;
import com.sdk.commplatform.dynamic.android.utils.TimeTools;
import com.sdk.commplatform.dynamic.java.http.HttpHeadConfig;
import com.sdk.commplatform.dynamic.java.http.login.data.AppFile;
import com.sdk.commplatform.dynamic.java.http.login.data.ExtSDKInfo;
import com.sdk.commplatform.dynamic.java.log.FilterMode;
import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.commplatform.dynamic.java.log.SafeLog;

import java.io.File;

/**
 * Finishes a successful init. It persists the server-provided settings and stores third-party SDK
 * entries, then either starts an app update or completes init.
 */
class InitSuccessTask
  implements Runnable
{
  /**
   * Holds initInfo, extSdkInfoList and the instance hooks called below.
   */
  final Commplatform commplatform;
  
  InitSuccessTask(Commplatform commplatform)
  {
    this.commplatform = commplatform;
  }
  
  @Override
  public void run()
  {
    // Without a callback, or without a context, init is reported as failed and nothing else runs.
    if (Commplatform.initCallback == null)
    {
      Logger.d("NdCommplatform", "init callback cb is null");
      DataReportUtils.submitInterfaceEvent("gameSDKAPI", "init", "fail", 0L);
      return;
    }
    Logger.d("NdCommplatform", "init  initSuccess");
    DataReportUtils.setChannel(HttpHeadConfig.getChannel());
    if (Commplatform.context == null)
    {
      Logger.d("NdCommplatform", "mContext is null");
      DataReportUtils.submitInterfaceEvent("gameSDKAPI", "init", "fail", 0L);
      return;
    }
    // The timer period is a quarter of authTokenExpires taken as minutes. For example, 60 gives
    // 60000 * 60 / 4 = 900000 ms.
    Commplatform.startAuthTokenTimer(this.commplatform, 60000 * this.commplatform.initInfo.authTokenExpires / 4);
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "init", "success", 0L);
    
    PackageManager packageManager = Commplatform.context.getPackageManager();
    String packageName = PlatformTools.getPackageName(Commplatform.context);
    // Reports the APK file's lastModified time. A missing package only logs and init continues.
    if (!StringUtil.isEmpty(packageName)) {
      try
      {
        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
        if (appInfo != null)
        {
          String appPath = appInfo.sourceDir;
          long createTime = new File(appPath).lastModified();
          // File.lastModified gives 0 when the path does not exist, so the create time sent is
          // then the epoch.
          DataReportUtils.submitAppInitEvent(TimeTools.getCurrentTime(), TimeTools.getUTCData(createTime));
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        Logger.e("NdCommplatform", "initCallbackSuccess | DataReport get currentPackage , e = " + e.getMessage());
      }
    }
    // The same object as Commplatform.context, which was checked for null above.
    Context context = Commplatform.context;
    // The WebView cache service starts only when getIsFirstUse is true.
    if (SDKSharePreference.getIsFirstUse(context))
    {
      Logger.d("NdCommplatform", "ProxyWebViewService cache start");
      Intent serviceIntent = new Intent();
      serviceIntent.setClass(context, ProxyService.class);
      serviceIntent.putExtra("extra.class", "com.sdk.commplatform.dynamic.android.service.WebViewLoadService");
      context.startService(serviceIntent);
    }
    Logger.d("NdCommplatform", "SDKSharePreference.setIsFirstUse(context, false)");
    // The flag is cleared on every init that gets this far, after the check, so the service starts
    // only while the flag is still true.
    SDKSharePreference.setIsFirstUse(context, false);
    
    SDKSharePreference.setInitMsisdn(Commplatform.context, this.commplatform.initInfo.msisdn);
    SDKSharePreference.setInitAutoLoginToken(context, this.commplatform.initInfo.token);
    // Stored in milliseconds, so an expire of 30 becomes 1800000.
    SDKSharePreference.setInitAutoLoginExpires(context, 60000 * this.commplatform.initInfo.expire);
    
    long initEndTime = System.currentTimeMillis();
    // The time since Commplatform.initStartTime, with status "0". A start of 5000 and an end of
    // 7500 report "2500".
    RecordDataUtil.reportData(context, null, "/tpf/i/init.action", String.valueOf(initEndTime - Commplatform.initStartTime), "0");
    
    this.commplatform.onInitReported();
    // Both hooks run after the init timing report, onInitReported first.
    this.commplatform.afterInitReported();
    // Stored records are deleted before the record timer starts again.
    RecordDataTableAdapter.delete(context);
    this.commplatform.startRecordDataTimer();
    this.commplatform.saveSmsCodeList(this.commplatform.initInfo.smsCode);
    
    // newApp is read here but tested only after every setting below is stored, so the settings are
    // saved whether or not an update follows.
    AppFile newApp = this.commplatform.initInfo.appFile;
    
    SDKSharePreference.setQueryInterval(context, this.commplatform.initInfo.queryIntervals);
    SDKSharePreference.setMaxQueryInterval(context, this.commplatform.initInfo.maxQueryInterVal);
    SDKSharePreference.setGstorePackageName(context, this.commplatform.initInfo.gstorePackageName);
    SDKSharePreference.setAutoLoginFailPolicy(context, this.commplatform.initInfo.autoLoginFailPolicy);
    SDKSharePreference.setTraceTime(context, this.commplatform.initInfo.tracePeriod);
    // Absolute deadline of now plus tracePeriod minutes, computed in long arithmetic. For example,
    // 10 gives now + 600000 ms.
    SDKSharePreference.setTraceExpires(context, System.currentTimeMillis() + 60L * this.commplatform.initInfo.tracePeriod * 1000L);
    // initInfo.hostingInfo must be non-null here. A null throws NullPointerException and stops the
    // rest of run.
    SDKSharePreference.setClientID(context, this.commplatform.initInfo.hostingInfo.clientID);
    SDKSharePreference.setSpID(context, this.commplatform.initInfo.hostingInfo.spId);
    SDKSharePreference.setSpPassword(context, this.commplatform.initInfo.hostingInfo.spPassword);
    SDKSharePreference.setHostingUrl(context, this.commplatform.initInfo.hostingInfo.hostingUrl);
    SDKSharePreference.setPayMode(context, this.commplatform.initInfo.payMode);
    SDKSharePreference.setProvideId(context, this.commplatform.initInfo.providerID);
    SDKSharePreference.setNonce(context, this.commplatform.initInfo.nonce);
    SDKSharePreference.setLoginMode(context, this.commplatform.initInfo.loginMode);
    SDKSharePreference.setppdMode(context, this.commplatform.initInfo.ppdMode);
    
    SDKSharePreference.setPayConfirm(context, this.commplatform.initInfo.payConfirm);
    
    // The network type name is read once, then used for analytics, updateAds and onInitEnd.
    String mNetworkType = NetworkUtils.getNetworkTypeName(context);
    DataReportUtils.setNetworkType(mNetworkType);
    
    // The value from getAuthToken becomes the x_authToken HTTP header.
    String extime = JniUtilsWrapper.getAuthToken(PlatformTools.getJniDbDir(Commplatform.context));
    Logger.d("NdCommplatform", "extime loaded");
    HttpHeadConfig.setX_authToken(extime);
    
    // A non-empty server list replaces the stored SDK entries: the table is cleared, then each
    // entry is inserted and appended to extSdkInfoList. An empty list keeps the stored ones.
    if ((this.commplatform.initInfo != null) && (this.commplatform.initInfo.extSDKInfoList.size() > 0))
    {
      ExtSDKDataAdapter.delete(context);
      for (int i = 0; i < this.commplatform.initInfo.extSDKInfoList.size(); i++)
      {
        ExtSDKInfo extSdkInfo = this.commplatform.initInfo.extSDKInfoList.elementAt(i);
        Logger.d("NdCommplatform", "save extsdkInfo info.providerid = " + extSdkInfo.providerId);
        Logger.d("NdCommplatform", "save extsdkInfo info.appid = " + extSdkInfo.appid);
        SafeLog.printSafeLog("NdCommplatform", "save extsdkInfo info.appSecret= " + extSdkInfo.appSecret, FilterMode.STRING);
        
        ExtSDKDataAdapter.insert(Commplatform.context, extSdkInfo);
        // extSdkInfoList is not cleared here, so entries are added after whatever it already
        // holds.
        this.commplatform.extSdkInfoList.add(extSdkInfo);
      }
    }
    Logger.d("NdCommplatform", "new initSuccess Start");
    // An update is pending when either url or patchURL is non-empty. In that case isInit is not
    // set and completeInit is not called here.
    if ((newApp != null) && (((newApp.url != null) && (!newApp.url.equals(""))) || ((newApp.patchURL != null) && (!newApp.patchURL.equals("")))))
    {
      // On this path the game is not told that init is done. AppUpdateStart only starts the
      // update.
      Commplatform.activity.runOnUiThread(new AppUpdateStart(this));
    }
    else
    {
      Logger.d("NdCommplatform", "no new app update");
      // isInit is set only on this no-update path.
      SDKSharePreference.setIsInit(context, true);
      // runOnUiThread runs the notice at once when run is already on the UI thread, so
      // initCallback then fires before onInitData and completeInit. Called from another thread,
      // the notice is queued and may fire after them.
      Commplatform.activity.runOnUiThread(new InitDoneNotice(this));
      
      Commplatform.onInitData(this.commplatform, this.commplatform.initInfo);
      this.commplatform.completeInit();
    }
    Logger.d("NdCommplatform", "appType=" + SDKChannelConfig.getInstance().getAppType());
    // Ads are handled only for appType 1. They are refetched when the server timestamp differs
    // from the stored one, otherwise cached ads load.
    if (SDKChannelConfig.getInstance().getAppType() == 1) {
      // A first-seen or changed stamp counts as different. The new stamp is stored before
      // updateAds fetches.
      if (!SDKSharePreference.getADTimeStamp(context).equals(this.commplatform.initInfo.adTimeStamp))
      {
        Logger.d("NdCommplatform", "init adTimeStamp update");
        SDKSharePreference.setADTimeStamp(context, this.commplatform.initInfo.adTimeStamp);
        Commplatform.updateAds(this.commplatform, this.commplatform.initInfo, mNetworkType);
      }
      else
      {
        Logger.d("NdCommplatform", "init adTimeStamp not update");
        this.commplatform.loadCachedAds();
      }
    }
    Logger.i("NdCommplatform", "init callback end");
    
    // onInitCallbackEnd always comes before onInitEnd.
    this.commplatform.onInitCallbackEnd();
    
    // Runs last, after ads handling, on both the update and no-update paths.
    Commplatform.onInitEnd(this.commplatform, mNetworkType);
  }
}
