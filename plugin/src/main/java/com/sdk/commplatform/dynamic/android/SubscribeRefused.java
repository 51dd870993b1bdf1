/*
 * Posted through runOnUiThread by SubscribeHttpCallback.onCommonInterfaceError. It reads context,
 * listener and commplatform from that parent and keeps no state. The toast text matches the other
 * subscription failures.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.android.config.PlatformTools;

/**
 * Shows the failure toast, then hands off to handleFailure with the parent's context and listener.
 */
class SubscribeRefused
  implements Runnable
{
  final SubscribeHttpCallback parent;
  
  SubscribeRefused(SubscribeHttpCallback parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    PlatformTools.showToast(this.parent.context, this.parent.commplatform.getSdkResources().getResources().getString(1862664236));
    Commplatform.handleFailure(this.parent.commplatform, this.parent.context, this.parent.listener);
  }
}
