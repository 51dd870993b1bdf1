/*
 * Reacts to broadcasts only while mobile or Wi-Fi data is connected and at least 5000 ms have
 * passed since the last throttled call, then hands the broadcast to a fixed receiver class loaded
 * through the static mClassLoader. Before loading, it calls startCotext when the loader is unset,
 * loads three native libraries and builds a plugin context. launchTargetService then creates a
 * fresh target for each accepted broadcast, passes it the caller's context, the SDK file path and
 * the plugin context, and calls its onReceive with the original intent.
 */
package com.sdk.commplatform;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.sdk.commplatform.framework.util.PluginContextWrapper;
import com.sdk.commplatform.framework.util.SdkUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ProxyConnectionRcv extends BroadcastReceiver {
	private static final String TAG = "ProxyBootCompleteRcv";

	private String mClass = "com.sdk.commplatform.dynamic.android.receiver.ConnectReceiver";
	private String mDexPath;
	private Bundle mBundle;

	private Object instance = null;

	public static Resources mResource;
	public static ClassLoader mClassLoader;
	private Context dynamicContext;

	/**
	 * Starts at 0, so the first broadcast on this object passes the 5000 ms check, because the
	 * difference is the full current epoch time in milliseconds.
	 */
	private long starttime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			Log.d(TAG, "connectivityManager is null");
			return;
		}

		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Either network counts. A null NetworkInfo, as on a device without mobile data, is
		// treated as not connected.
		if ( !((activeNetInfo != null && activeNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()))) {
			Log.d(TAG, "Network not Connection");
			return;
		}

		// Only this branch updates starttime. For example, at 10000 ms with starttime 9000 the
		// difference is 1000, so starttime becomes 10000 and the call returns; a burst 2000 ms
		// apart therefore keeps extending the window and none passes.
		if (System.currentTimeMillis() - starttime < 5000) {
			Log.d(TAG, "interval time low 3000 millis");
			starttime = System.currentTimeMillis();
			return;
		}

		if (mClassLoader == null) {
			try {
				Commplatform.getInstance().startCotext(context.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One try covers all three loads, so a failure in nability skips dbhelper and statcore.
		// The error is logged and handling continues.
		try {
			Log.i(TAG, "System.loadLibrary(statcore)");
			System.loadLibrary("nability");
			Log.i(TAG, "Load nability success");
			System.loadLibrary("dbhelper");
			Log.i(TAG, "Load dbhelper success");
			System.loadLibrary("statcore");
			Log.i(TAG, "Load statcore success");
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "Load so file failed.", e);
		}

		// The SDK file path is known only once startCotext has run
		mDexPath = SdkUtils.getSDKFilePath();
		dynamicContext = createContext(context.getApplicationContext());
		if (mClass != null) {
			launchTargetService(mClass, context, intent);
		}

	}


	/**
	 * Unlike the proxy services, setService here takes a Context rather than a Service, and the
	 * target's onReceive is invoked directly instead of being cached. Each step fails
	 * independently.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressWarnings("rawtypes")
	protected void launchTargetService(String className, Context context, Intent intent) {
		Log.d(TAG, "launchTargetService");
		try {
			Class localClass = null;
			Constructor localConstructor = null;
			localClass = mClassLoader.loadClass(className);
			localConstructor = localClass.getConstructor(new Class[] {});
			instance = localConstructor.newInstance(new Object[] {});

			Log.d(TAG, "instance = " + instance);

			Method localMethodSetProxy = null;
			try {
				localMethodSetProxy = localClass.getDeclaredMethod("setService", new Class[] { Context.class, String.class });
				localMethodSetProxy.setAccessible(true);
				localMethodSetProxy.invoke(instance, new Object[] { context, mDexPath });
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Method localMethodSetDynamicContext = localClass.getDeclaredMethod("setDynamicContext", new Class[] { Context.class });
				localMethodSetDynamicContext.setAccessible(true);
				localMethodSetDynamicContext.invoke(instance, new Object[] { dynamicContext });
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Method localMethodOnReceive = localClass.getDeclaredMethod("onReceive", new Class[] { Context.class, Intent.class });
				localMethodOnReceive.setAccessible(true);
				localMethodOnReceive.invoke(instance, new Object[] { context, intent });
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Context createContext(Context hostContext) {
		Context pluginContext = null;
		pluginContext = PluginContextWrapper.constructContextWrapper(hostContext, mResource, mClassLoader, "");
		return pluginContext;
	}
}
