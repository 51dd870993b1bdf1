/*
 * Starts the partner SDKs once init has finished. run first makes sure commplatform.extSdkInfoList
 * holds entries, loading them from ExtSDKDataAdapter when it is empty. It then walks the list and,
 * for each entry whose providerId is one of three handled values and is allowed by the
 * SDKChannelConfig provider list, builds a parameter map and calls invokeAPI on the facade. Each
 * call gets a result object (YdmmInitResult, MiguInitResult or XwkjInitResult) holding this
 * runnable, and the outcomes arrive through those objects rather than here.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.android.config.SDKChannelConfig;
import com.sdk.commplatform.dynamic.android.database.ExtSDKDataAdapter;
import com.sdk.commplatform.dynamic.android.utils.StringUtil;
import com.sdk.commplatform.dynamic.java.http.login.data.ExtSDKInfo;
import com.sdk.commplatform.dynamic.java.log.FilterMode;
import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.commplatform.dynamic.java.log.SafeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs after init and starts each matching third-party SDK through the facade, with one invokeAPI
 * call per entry.
 */
class PartnerSdkInit
  implements Runnable
{
  final Commplatform commplatform;
  
  PartnerSdkInit(Commplatform commplatform)
  {
    this.commplatform = commplatform;
  }
  
  @Override
  public void run()
  {
    Logger.d("NdCommplatform", "finishInitProcess ProviderList=" + SDKChannelConfig.getInstance().getProviderList() + ", FeatureList=" + SDKChannelConfig.getInstance().getFeatureList());
    // An empty in-memory list is refilled from the local database. A null query result leaves it
    // empty.
    if (this.commplatform.extSdkInfoList.size() == 0)
    {
      Logger.d("NdCommplatform", "ExtSDKDataAdapter.query");
      // Saved entries are appended to the shared list on Commplatform, so later runs find it
      // non-empty and skip this query.
      ArrayList<ExtSDKInfo> savedList = ExtSDKDataAdapter.query(Commplatform.context);
      if (savedList != null) {
        this.commplatform.extSdkInfoList.addAll(savedList);
      }
    }
    // The raw Iterator forces the cast to ExtSDKInfo below. Every element is expected to be an
    // ExtSDKInfo.
    Iterator iterator = this.commplatform.extSdkInfoList.iterator();
    // Ends only when the iterator is exhausted. Entries with other provider IDs are skipped.
    for (;;)
    {
      ExtSDKInfo sdk;
      HashMap<String, Object> para;
      if (!iterator.hasNext()) {
        return;
      }
      // For example, with a provider list holding only "100083" and entries for 100000 and 100083,
      // the 100000 entry is skipped because the list is non-empty and lacks it, and only migu
      // starts. Duplicate entries for one provider each trigger their own invokeAPI call, since
      // nothing records which providers already started.
      sdk = (ExtSDKInfo)iterator.next();
      SafeLog.printSafeLog("NdCommplatform", "init third sdk providerID = " + sdk.providerId + ", sdk.pid = " + sdk.pid + ", sdk.appid = " + sdk.appid + ", sdk.appSecret=" + sdk.appSecret, FilterMode.STRING);
      // Provider "100000" also starts when the channel provider list is empty. "100083" and
      // "100060" must be listed explicitly.
      if (("100000".equals(sdk.providerId)) && ((SDKChannelConfig.getInstance().getProviderList().contains("100000")) || (StringUtil.isEmpty(SDKChannelConfig.getInstance().getProviderList()))))
      {
        SafeLog.printSafeLog("NdCommplatform", "sdk.pid = " + sdk.pid + ", sdk.appid = " + sdk.appid + ", sdk.secret= " + sdk.appSecret, FilterMode.STRING);
        // A fresh map is built per entry, so no parameters carry over between invokeAPI calls.
        para = new HashMap<String, Object>();
        para.put("gamesdk_activity", Commplatform.context);
        // Only this provider receives pid, appid and appSecret, under the south_* keys. The other
        // two get only gamesdk_activity.
        para.put("south_provider_id", sdk.pid);
        para.put("south_app_id", sdk.appid);
        para.put("south_app_secret", sdk.appSecret);
        // getfacadeSdk is called again for every matching entry, always with Commplatform.context.
        // The first argument, 1, is the same for all three providers.
        this.commplatform.getfacadeSdk(Commplatform.context).invokeAPI(1, "ydmm", para, new YdmmInitResult(this));
      }
      else if (("100083".equals(sdk.providerId)) && (SDKChannelConfig.getInstance().getProviderList().contains("100083")))
      {
        Logger.d("NdCommplatform", "init migu SDK");
        para = new HashMap<String, Object>();
        // This branch passes Commplatform.activity, where the other branches pass
        // Commplatform.context.
        para.put("gamesdk_activity", Commplatform.activity);
        Logger.i("NdCommplatform", "PartnerSDK init start.");
        this.commplatform.getfacadeSdk(Commplatform.context).invokeAPI(1, "migu", para, new MiguInitResult(this));
      }
      else if (("100060".equals(sdk.providerId)) && (SDKChannelConfig.getInstance().getProviderList().contains("100060")))
      {
        para = new HashMap<String, Object>();
        para.put("gamesdk_activity", Commplatform.context);
        Logger.i("NdCommplatform", "PartnerSDK init start.");
        this.commplatform.getfacadeSdk(Commplatform.context).invokeAPI(1, "xwkj", para, new XwkjInitResult(this));
      }
    }
  }
}
