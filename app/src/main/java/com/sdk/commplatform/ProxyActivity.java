/*
 * Stands in for an activity of the loaded SDK. onCreate ensures the SDK class loader exists,
 * creates and wires the target, and every later lifecycle callback is relayed through invoke. The
 * statics are shared by all instances and are not assigned here: onCreate calls startCotext while
 * the loader is null and then relies on it being set. Until they are set, the resource and loader
 * overrides fall back to the activity's own.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.sdk.commplatform.framework.util.GAUtilsInterface;
import com.sdk.commplatform.framework.util.PluginContextWrapper;
import com.sdk.commplatform.framework.util.SdkUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hosts an SDK screen: it creates the SDK class that its intent's "extra.class" names, hands it
 * this activity, the SDK file path and the SDK context, and forwards the lifecycle calls to it by
 * reflection. It serves the SDK's resources and class loader, so the screen's layouts, strings and
 * views resolve.
 */
public class ProxyActivity extends Activity {
	private static final String TAG = "ProxyActivity";

	/**
	 * While null, getResources and getAssets fall back to the activity's own.
	 */
	public static Resources mResource;
	/**
	 * While null, getClassLoader falls back to the activity's loader, and onCreate calls
	 * startCotext to obtain one.
	 */
	public static ClassLoader mClassLoader;
	/**
	 * Optional crash reporter; when it is null, caught exceptions are only printed.
	 */
	public static GAUtilsInterface gaUtils;

	/**
	 * The SDK screen object. It stays null if creating it failed, and invoke then does nothing.
	 */
	private Object instance;
	/**
	 * Methods are cached by name only, so each name must map to one parameter list per target.
	 */
	private HashMap<String, Method> mActivityLifecircleMethods = new HashMap<String, Method>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String className = getIntent().getStringExtra(ProxyService.EXTRA_CLASS);
		Log.d(TAG, "onCreate " + className);
		// If start-up fails, mClassLoader stays null, loadClass below throws a
		// NullPointerException that is caught and reported, and instance stays null.
		if (mClassLoader == null) {
			try {
				Commplatform.getInstance().startCotext(getApplicationContext());
			} catch (Exception e) {
				submitCaughtException(e);
			}
		}
		try {
			instance = mClassLoader.loadClass(className).getConstructor().newInstance();
			// setActivity and setDynamicContext run before the target's onCreate, so its onCreate
			// can already use them.
			invoke("setActivity", new Class[] { Activity.class, String.class }, this, SdkUtils.getSDKFilePath());
			invoke("setDynamicContext", new Class[] { Context.class },
					PluginContextWrapper.constructContextWrapper(this, mResource, mClassLoader, ""));
		} catch (Exception e) {
			submitCaughtException(e);
		}
		// This sits outside the try, so it still runs when only the context wrapper step threw; if
		// no target was created, invoke returns at once.
		invoke("onCreate", new Class[] { Bundle.class }, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle override calls super first, as Android requires, and then relays the call
		// with the same arguments.
		invoke("onStart", new Class[] {});
	}

	@Override
	protected void onResume() {
		super.onResume();
		invoke("onResume", new Class[] {});
	}

	@Override
	protected void onPause() {
		super.onPause();
		invoke("onPause", new Class[] {});
	}

	@Override
	protected void onStop() {
		super.onStop();
		invoke("onStop", new Class[] {});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		invoke("onDestroy", new Class[] {});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		invoke("onActivityResult", new Class[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
	}

	/**
	 * Serving the SDK's Resources here lets layouts and strings from the SDK file resolve when the
	 * target inflates through this activity.
	 */
	@Override
	public Resources getResources() {
		return mResource != null ? mResource : super.getResources();
	}

	@Override
	public AssetManager getAssets() {
		return mResource != null ? mResource.getAssets() : super.getAssets();
	}

	@Override
	public ClassLoader getClassLoader() {
		return mClassLoader != null ? mClassLoader : super.getClassLoader();
	}

	/**
	 * Calls a method that the target class declares itself; each is looked up once. A target
	 * without the method is skipped.
	 */
	private void invoke(String name, Class<?>[] types, Object... args) {
		if (instance == null) {
			return;
		}
		try {
			Method method = mActivityLifecircleMethods.get(name);
			if (method == null) {
				// getDeclaredMethod finds only methods the target's own class declares, not
				// inherited ones; setAccessible lets private ones be called.
				method = instance.getClass().getDeclaredMethod(name, types);
				method.setAccessible(true);
				mActivityLifecircleMethods.put(name, method);
			}
			method.invoke(instance, args);
		} catch (NoSuchMethodException e) {
			Log.d(TAG, "target has no " + name);
		} catch (Exception e) {
			submitCaughtException(e);
		}
	}

	private void submitCaughtException(Exception e) {
		if (gaUtils != null) {
			gaUtils.SubmitCaughtException(getApplicationContext(), e, true);
		}
		e.printStackTrace();
	}
}
