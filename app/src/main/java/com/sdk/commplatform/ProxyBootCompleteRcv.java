/*
 * On each broadcast it ensures the SDK class loader exists, builds a fresh instance of the SDK
 * receiver class, and calls its setService, setDynamicContext and onReceive in that order by
 * reflection. The static mResource and mClassLoader are not assigned here; while the loader is
 * null it calls startCotext and then relies on the fields being set. Every failure is printed and
 * swallowed, so no exception leaves onReceive.
 */
package com.sdk.commplatform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.sdk.commplatform.framework.util.PluginContextWrapper;
import com.sdk.commplatform.framework.util.SdkUtils;

import java.lang.reflect.Method;

/**
 * Hands BOOT_COMPLETED to the SDK's boot receiver, loading the SDK first when it is not loaded.
 */
public class ProxyBootCompleteRcv extends BroadcastReceiver {
	private static final String TAG = "ProxyBootCompleteRcv";

	/**
	 * The target class inside the SDK file, loaded through mClassLoader.
	 */
	private String mClass = "com.sdk.commplatform.dynamic.android.receiver.BootCompleteReceiver";

	public static Resources mResource;
	public static ClassLoader mClassLoader;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		if (mClassLoader == null) {
			try {
				Commplatform.getInstance().startCotext(context.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String dexPath = SdkUtils.getSDKFilePath();
		Context dynamicContext = PluginContextWrapper.constructContextWrapper(context.getApplicationContext(), mResource, mClassLoader, "");
		try {
			// A new instance is made per broadcast, so the target object keeps nothing between
			// broadcasts.
			Class<?> localClass = mClassLoader.loadClass(mClass);
			Object instance = localClass.getConstructor().newInstance();
			Method setService = localClass.getDeclaredMethod("setService", Context.class, String.class);
			setService.setAccessible(true);
			setService.invoke(instance, context, dexPath);
			Method setDynamicContext = localClass.getDeclaredMethod("setDynamicContext", Context.class);
			setDynamicContext.setAccessible(true);
			setDynamicContext.invoke(instance, dynamicContext);
			Method onReceive = localClass.getDeclaredMethod("onReceive", Context.class, Intent.class);
			onReceive.setAccessible(true);
			onReceive.invoke(instance, context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
