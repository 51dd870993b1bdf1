/*
 * Handles a thread's uncaught exception. It first logs the thread's name, id and state, then logs
 * the stack trace tagged with SDK_VERSION. After that it passes the stack trace text to
 * StatLogic.onError, but only when a StatLogic was supplied and its config enables automatic error
 * reporting.
 */
package com.huawei.edata.config;

import android.util.Log;

import com.huawei.edata.api.impl.StatLogic;

/**
 * Output error message to LogCat and upload to server if allowed.
 */
public class EdataSdkUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static final String TAG = "EdataSdkUncaughtExceptionHandler";

  private StatLogic mStatLogic;

  /**
   * Constructor with parameter.
   */
  public EdataSdkUncaughtExceptionHandler(final StatLogic mStatComImpl) {
    this.mStatLogic = mStatComImpl;
  }

  @Override
  public void uncaughtException(final Thread thread, final Throwable ex) {
    final long threadId = thread.getId();
    Log.e(TAG, "Thread.getName()=" + thread.getName() + ", Thread.id=" + threadId + " Thread.state="
        + thread.getState());
    Log.e(TAG, "Error[\n" + (new StringBuffer("eData version").append(":")
        .append(SDKConstant.SDKConfig.SDK_VERSION)) + "]", ex);

    // A null StatLogic only skips the report step; both log lines above are still written for
    // every uncaught exception.
    if (null != this.mStatLogic && this.mStatLogic.getConfigImpl().isOpenAutoErrorReport()) {
      Log.d(TAG, "auto error report!");
      this.mStatLogic.onError(Log.getStackTraceString(ex));
    }
  }
}
