/*
 * Takes the outcome of one bundle info request that started at startTime. Each outcome becomes an
 * analytics event for getBundleInfo, a listener call with 0 and the BundleList or with -1 and
 * null, and on some paths a timing report to "/tpf/i/queryBundle.action". Success and plain
 * failure go through BundleInfoSuccess or BundleInfoFailure on the UI thread when context is an
 * Activity. Cancel and the error callbacks call the listener directly, on whatever thread delivers
 * them. The analytics event always comes first.
 */
package com.sdk.commplatform.dynamic.android;

import android.app.Activity;
import android.content.Context;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.android.config.RecordDataUtil;
import com.sdk.commplatform.dynamic.android.utils.DataReportUtils;
import com.sdk.commplatform.dynamic.java.http.pkg.callback.GetPkgInfoCallback;
import com.sdk.commplatform.entry.BundleList;

/**
 * Reports each outcome of the bundle info query to analytics and the listener. Every failure path
 * calls back with (-1, null).
 */
class BundleInfoCallback
  implements GetPkgInfoCallback
{
  final Commplatform commplatform;
  final CallbackListener listener;
  /**
   * Wall-clock milliseconds taken when the request began. Each timing report subtracts this from
   * the time of the outcome.
   */
  final long startTime;
  /**
   * Decides which thread runs the listener call, on the success and plain failure paths only.
   */
  final Context context;
  
  BundleInfoCallback(Commplatform commplatform, CallbackListener listener, long startTime, Context context)
  {
    this.commplatform = commplatform;
    this.listener = listener;
    this.startTime = startTime;
    this.context = context;
  }
  
  @Override
  public void getPkgInfoFail()
  {
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getBundleInfo", "fail", 0L);
    long endTime = System.currentTimeMillis();
    // Elapsed milliseconds since startTime, with "-1" as the status. For example, start 1000 and
    // end 1450 report "450".
    RecordDataUtil.reportData(Commplatform.context, null, "/tpf/i/queryBundle.action", String.valueOf(endTime - this.startTime), "-1");
    // With an Activity context the listener runs on the UI thread. Otherwise it runs on the
    // calling thread.
    if ((this.context instanceof Activity)) {
      // The activity from getActivity(context) supplies the UI thread that runs BundleInfoFailure.
      this.commplatform.getActivity(this.context).runOnUiThread(new BundleInfoFailure(this));
    } else {
      this.listener.callback(-1, null);
    }
  }
  
  @Override
  public void getPkgInfoSuccess(BundleList bundleList)
  {
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getBundleInfo", "success", 0L);
    long endTime = System.currentTimeMillis();
    // Status "0" marks success. A start of 1000 and an end of 1200 report "200".
    RecordDataUtil.reportData(Commplatform.context, null, "/tpf/i/queryBundle.action", String.valueOf(endTime - this.startTime), "0");
    if ((this.context instanceof Activity)) {
      // Only the success Runnable carries the list.
      this.commplatform.getActivity(this.context).runOnUiThread(new BundleInfoSuccess(this, bundleList));
    } else {
      this.listener.callback(0, bundleList);
    }
  }
  
  @Override
  public void onCanceled(Object source)
  {
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getBundleInfo", "cancel", 0L);
    // Here the listener is called before the timing report, the reverse of the success and failure
    // paths.
    this.listener.callback(-1, null);
    long endTime = System.currentTimeMillis();
    RecordDataUtil.reportData(Commplatform.context, null, "/tpf/i/queryBundle.action", String.valueOf(endTime - this.startTime), "-1");
  }
  
  @Override
  public boolean onCommonInterfaceError(Object source, int errorCode, String desc)
  {
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getBundleInfo", "fail", 0L);
    this.listener.callback(-1, null);
    long endTime = System.currentTimeMillis();
    // The server error code is reported as the status in place of "-1".
    RecordDataUtil.reportData(Commplatform.context, null, "/tpf/i/queryBundle.action", String.valueOf(endTime - this.startTime), String.valueOf(errorCode));
    return true;
  }
  
  /**
   * Connection, HTTP and timeout errors call back without a timing report.
   */
  @Override
  public void onConnectError(Object source, int errorCode)
  {
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getBundleInfo", "fail", 0L);
    this.listener.callback(-1, null);
  }
  
  @Override
  public void onHttpError(Object source, int errorCode)
  {
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getBundleInfo", "fail", 0L);
    this.listener.callback(-1, null);
  }
  
  @Override
  public void onRequestTimeout(Object source)
  {
    DataReportUtils.submitInterfaceEvent("gameSDKAPI", "getBundleInfo", "fail", 0L);
    this.listener.callback(-1, null);
  }
}
