/*
 * Posted by SubscribeResultCallback.subscribeResult and run on the UI thread. Every path ends in
 * one listener call, except the 9905 path, which hands the listener on instead.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.android.config.PlatformTools;

/**
 * Maps resultCode onto the listener. 9903 reports (0, 0), 9905 defers to handleSdkResult, and
 * anything else shows a toast and reports (-1, -28004).
 */
class SubscribeResultReport
  implements Runnable
{
  final SubscribeResultCallback parent;
  final int resultCode;
  final String para;
  
  SubscribeResultReport(SubscribeResultCallback parent, int resultCode, String para)
  {
    this.parent = parent;
    this.resultCode = resultCode;
    this.para = para;
  }
  
  @Override
  public void run()
  {
    if (resultCode == 9903)
    {
      this.parent.listener.callback(0, 0);
    }
    else if (resultCode == 9905)
    {
      // Only this branch reads para. It passes para together with the listener to handleSdkResult
      // and makes no listener call itself.
      Commplatform.handleSdkResult(this.parent.commplatform, this.parent.context, para, this.parent.listener);
    }
    else if (resultCode == 9995)
    {
      // Differs from the default branch only in the toast shown.
      PlatformTools.showToast(this.parent.context, 1862664324);
      this.parent.listener.callback(-1, -28004);
    }
    else
    {
      PlatformTools.showToast(this.parent.context, 1862664237);
      // For example, a resultCode of 0 reaches this branch and reports (-1, -28004).
      this.parent.listener.callback(-1, -28004);
    }
  }
}
