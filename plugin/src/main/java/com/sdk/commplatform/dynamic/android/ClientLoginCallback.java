/*
 * Turns a login outcome into one finishLoginProcess call on the client listener. resultCode passes
 * through unchanged, and a LoginInfo, when there is one, is copied field by field into a Bundle.
 */
package com.sdk.commplatform.dynamic.android;

import android.os.Bundle;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.dynamic.android.config.SDKSharePreference;
import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.commplatform.entry.ClientLogin4HiGameEnum;
import com.sdk.commplatform.entry.LoginInfo;

/**
 * Forwards a login result to the client listener as a Bundle keyed by ClientLogin4HiGameEnum
 * names, plus "pkgId" read from shared preferences.
 */
class ClientLoginCallback
  extends CallbackListener<LoginInfo>
{
  final Commplatform commplatform;
  final MiscCallbackListener.OnClientLoginProcessListener listener;
  
  ClientLoginCallback(Commplatform commplatform, MiscCallbackListener.OnClientLoginProcessListener listener)
  {
    this.commplatform = commplatform;
    this.listener = listener;
  }
  
  @Override
  public void callback(int resultCode, LoginInfo loginInfo)
  {
    // Cleared first, so a new login can start even if the listener below throws.
    Commplatform.loginInProgress = false;
    Logger.d("NdCommplatform", "loginWithHWID() | resultCode = " + resultCode);
    if (loginInfo != null)
    {
      Bundle result_bundle = new Bundle();
      // The keys are the enum constants' names, so the listener reads each value with the same
      // constant's name(). expires goes in as a long, the two VIP fields as ints, and the rest as
      // strings.
      result_bundle.putString(ClientLogin4HiGameEnum.serviceToken.name(), loginInfo.getToken());
      result_bundle.putString(ClientLogin4HiGameEnum.userID.name(), loginInfo.getUserId());
      result_bundle.putLong(ClientLogin4HiGameEnum.expires.name(), loginInfo.getExpires());
      result_bundle.putString(ClientLogin4HiGameEnum.account.name(), loginInfo.getAccount());
      result_bundle.putInt(ClientLogin4HiGameEnum.vipStatus.name(), loginInfo.getVipStatus());
      result_bundle.putInt(ClientLogin4HiGameEnum.vipType.name(), loginInfo.getVipType());
      result_bundle.putString(ClientLogin4HiGameEnum.vipPkgName.name(), loginInfo.getVipPkgName());
      // "pkgId" is a plain key. Its value comes from shared preferences at callback time, not from
      // the LoginInfo.
      result_bundle.putString("pkgId", SDKSharePreference.getVipPackageID(Commplatform.context));
      this.listener.finishLoginProcess(resultCode, result_bundle);
      // Returning here stops the null-Bundle call below from also running.
      return;
    }
    // With no LoginInfo the listener gets a null Bundle, whatever resultCode says.
    this.listener.finishLoginProcess(resultCode, null);
  }
}
