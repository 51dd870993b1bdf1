/*
 * Feeds the external login result into the Commplatform login flow. Success stores the account
 * type and the authcode, then continues with doAutoLogin. Result 1 ends the login with -12. Any
 * other result hands the same listener and autoLoginType to loginFallback.
 */
package com.sdk.commplatform.dynamic.android;

import android.content.Context;

import com.huawei.higame.impl.LoginListener;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.dynamic.android.config.PlatformTools;
import com.sdk.commplatform.dynamic.android.config.SDKSharePreference;
import com.sdk.commplatform.dynamic.java.log.Logger;

/**
 * Handles the external login result and chooses between auto-login, cancel and fallback.
 */
class GameCenterLoginListener
  implements LoginListener
{
  final Commplatform commplatform;
  final MiscCallbackListener.OnLoginProcessListener listener;
  final Context context;
  /**
   * Used only when the result falls through to loginFallback.
   */
  final int autoLoginType;
  
  GameCenterLoginListener(Commplatform commplatform, MiscCallbackListener.OnLoginProcessListener listener, Context context, int autoLoginType)
  {
    this.commplatform = commplatform;
    this.listener = listener;
    this.context = context;
    this.autoLoginType = autoLoginType;
  }
  
  @Override
  public void loginResult(int resultCode, String userAccount, String authcode, long expires, String tickets)
  {
    // Success needs both resultCode 0 and a non-null account. Any other result except 1 goes to
    // loginFallback.
    if ((resultCode == 0) && (userAccount != null))
    {
      Logger.d("NdCommplatform", "loginResult success to autoLogin");
      Commplatform.loginInProgress = false;
      // Both preferences are written with the shared Commplatform.context, not this.context,
      // before doAutoLogin starts.
      SDKSharePreference.setLoginAccountType(Commplatform.context, 4);
      SDKSharePreference.setAutoLoginAccount(Commplatform.context, authcode);
      Commplatform.doAutoLogin(this.commplatform, Commplatform.context, this.listener, userAccount, 1);
      return;
    }
    // Result 1 shows a toast and reports -12 without trying the fallback.
    if (resultCode == 1)
    {
      // The toast shows the SDK resource string with this id, on this.context.
      PlatformTools.showToast(this.context, this.commplatform.getSdkResources().getResources().getString(1862664307));
      Commplatform.loginInProgress = false;
      this.listener.finishLoginProcess(-12);
      return;
    }
    // loginInProgress is left unchanged on this path.
    Commplatform.loginFallback(this.commplatform, this.listener, this.autoLoginType);
  }
}
