/*
 * Works line for line like ProxyServicePlusA as a separate Service class. Because of that, its
 * static mClassLoader, mResource and gaUtils are set apart from that class's. It loads a target
 * Service named by the intent's EXTRA_CLASS extra through mClassLoader and gives it this proxy,
 * mDexPath and a context built from the shared resources. It then forwards each lifecycle callback
 * to the target by reflection. Methods found once are cached in mServiceLifecircleMethods, and
 * caught failures are printed and, when gaUtils is set, reported.
 */
package com.sdk.commplatform;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.sdk.commplatform.framework.util.GAUtilsInterface;
import com.sdk.commplatform.framework.util.PluginContextWrapper;
import com.sdk.commplatform.framework.util.SdkUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ProxyServicePlusB extends Service {

	private String mClass;
	private String mDexPath;
	private Context dynamicContext;

	/**
	 * Both fields remain null until getLocalClass works. While either is null, initService repeats
	 * loading on each start or bind.
	 */
	private Class<?> localClass;
	private Object instance;
	/**
	 * Holds the cast form of instance; cached lifecycle Methods are invoked on it.
	 */
	private Service mRemoteService;

	private Bundle mBundle;

	public static final String EXTRA_DEX_PATH = "extra.dex.path";
	public static final String EXTRA_CLASS = "extra.class";
	public static final String FROM = "extra.from";
	public static final String EXTRA_BUNDLE = "extra.bundle";

	public static final int FROM_EXTERNAL = 1;
	public static final int FROM_INTERNAL = 0;

	/**
	 * Shared by every instance of this class. When the loader is null, initService first calls
	 * Commplatform startCotext.
	 */
	public static ClassLoader mClassLoader;
	public static Resources mResource;

	public static GAUtilsInterface gaUtils = null;

	/**
	 * Maps a lifecycle method name to its Method; written only through putMethod and read through
	 * getMethod.
	 */
	private HashMap<String, Method> mServiceLifecircleMethods = new HashMap<String, Method>();

	private static final String TAG = "ProxyServicePlusB";

	/**
	 * Requires a public constructor without arguments. Errors are printed only. localClass can end
	 * up set with instance still null if construction throws after loading succeeds.
	 */
	private void getLocalClass(String className) {
		try {
			localClass = mClassLoader.loadClass(className);
			Constructor<?> localConstructor = localClass
					.getConstructor(new Class[] {});
			instance = localConstructor.newInstance(new Object[] {});
			setRemoteService(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the target its proxy Service, mDexPath and dynamicContext through its setService and
	 * setDynamicContext, ahead of the onCreate that initService sends next. The steps fail
	 * independently. Only methods declared directly on the target class are found.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void launchTargetService(String className) {
		Log.d(TAG, "launchTargetService");

		try {
			getLocalClass(className);
			Log.d(TAG, "instance = " + instance);

			// setService
			try {
				Method localMethodSetService = localClass.getDeclaredMethod(
						"setService", Service.class, String.class);
				localMethodSetService.setAccessible(true);
				localMethodSetService.invoke(instance, this, mDexPath);
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}

			try {
				// setDynamicContext
				Method localMethodSetDynamicContext = localClass
						.getDeclaredMethod("setDynamicContext", Context.class);
				localMethodSetDynamicContext.setAccessible(true);
				localMethodSetDynamicContext.invoke(instance, dynamicContext);
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}

			// This is the only eager cache entry. A failed lookup leaves null, which putMethod
			// ignores, and onStartCommand then falls back to START_NOT_STICKY.
			Method localMethodOnStartCommand = null;
			try {
				localMethodOnStartCommand = localClass.getDeclaredMethod(
						"onStartCommand", Intent.class, int.class, int.class);
				localMethodOnStartCommand.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			putMethod("onStartCommand", localMethodOnStartCommand);
		} catch (Exception e) {
			submitCaughtException(getApplicationContext(), e, true);
			e.printStackTrace();
		}
	}

	/**
	 * On a failed cast, mRemoteService keeps its earlier value.
	 */
	protected void setRemoteService(Object instance) {
		Log.d(TAG, "setRemoteService");
		try {
			mRemoteService = (Service) instance;
		} catch (ClassCastException e) {
			submitCaughtException(getApplicationContext(), e, true);
			e.printStackTrace();
		}
	}

	/**
	 * A null intent bypasses initService, yet the cached target method still receives it. Yields
	 * the target's int result, or START_NOT_STICKY if nothing is cached or the call throws.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		if (intent != null) {
			super.onStartCommand(intent, flags, startId);

			initService(intent);
		}

		Method localMethodOnStart = getMethod("onStartCommand");
		if (localMethodOnStart != null) {
			try {
				Log.d(TAG, "mRemoteService:" + mRemoteService);
				return (Integer) localMethodOnStart.invoke(mRemoteService,
						intent, flags, startId);
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}
			return Service.START_NOT_STICKY;
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Produces the context given to the target's setDynamicContext, built from mResource and
	 * mClassLoader.
	 */
	private Context createContext(Context context) {
		String pkgName = "";
		Context newContext = PluginContextWrapper.constructContextWrapper(
				context, mResource, mClassLoader, pkgName);
		return newContext;
	}

	/**
	 * On a cache miss, onRebind is looked up on the target and stored only after the call
	 * completes. If the target lacks it, every rebind repeats the search. The other lifecycle
	 * forwards below behave alike.
	 */
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);

		initService(intent);

		Method localMethodOnRebind = getMethod("onRebind");
		if (localMethodOnRebind != null) {
			try {
				localMethodOnRebind.invoke(mRemoteService, intent);
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}
		} else {
			try {
				localMethodOnRebind = localClass.getDeclaredMethod("onRebind",
						new Class[] { Intent.class });
				localMethodOnRebind.setAccessible(true);
				localMethodOnRebind.invoke(instance, intent);
				putMethod("onRebind", localMethodOnRebind);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The default from Service stands unless the target's Boolean result arrives. No initService
	 * call is made here.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		boolean result = super.onUnbind(intent);

		Log.d(TAG, "onUnbind");
		Method localMethodOnUnbind = getMethod("onUnbind");
		if (localMethodOnUnbind != null) {
			try {
				result = (Boolean) localMethodOnUnbind.invoke(mRemoteService,
						intent);
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}
		} else {
			try {
				localMethodOnUnbind = localClass.getDeclaredMethod("onUnbind",
						new Class[] { Intent.class });
				localMethodOnUnbind.setAccessible(true);
				result = (Boolean) localMethodOnUnbind.invoke(instance, intent);
				putMethod("onUnbind", localMethodOnUnbind);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * When nothing was loaded, localClass is null and the failing lookup is caught, so only the
	 * proxy is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy");
		// 寻找class中的相关函数并且执行
		Method localMethodOnDestroy = getMethod("onDestroy");
		if (localMethodOnDestroy != null) {
			try {
				localMethodOnDestroy.invoke(mRemoteService);
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}
		} else {
			try {
				localMethodOnDestroy = localClass.getDeclaredMethod("onDestroy");
				localMethodOnDestroy.setAccessible(true);
				localMethodOnDestroy.invoke(instance);
				putMethod("onDestroy", localMethodOnDestroy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The system's own call arrives before loading, so localClass is null and only a stack trace
	 * results. After loading, initService invokes this again for the target.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "onCreate");

		Method localMethodOnCreate = getMethod("onCreate");
		if (localMethodOnCreate != null) {
			try {
				localMethodOnCreate.invoke(mRemoteService);
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}
		} else {
			try {
				localMethodOnCreate = localClass.getDeclaredMethod("onCreate");
				localMethodOnCreate.setAccessible(true);
				localMethodOnCreate.invoke(instance);
				putMethod("onCreate", localMethodOnCreate);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Acts only while the target is missing. Once it is loaded, the EXTRA_CLASS of later intents
	 * is not read.
	 */
	private void initService(Intent intent) {
		if (localClass == null || instance == null) {
			mClass = intent.getStringExtra(EXTRA_CLASS);
			Log.d(TAG, "mClass=" + mClass + " mDexPath=" + mDexPath);
			if (mClassLoader == null) {
				try {
					Commplatform.getInstance().startCotext(
							getApplicationContext());
				} catch (Exception e) {
					submitCaughtException(getApplicationContext(), e, true);
					e.printStackTrace();
				}
			}

			// The SDK file path is known only once startCotext has run
			mDexPath = SdkUtils.getSDKFilePath();
			dynamicContext = createContext(this);

			// A missing EXTRA_CLASS leaves nothing loaded, so loading is retried on the next start
			// or bind.
			if (mClass != null) {
				launchTargetService(mClass);
				// The system called onCreate before the target was loaded; the target gets it now
				onCreate();
			}
		}
	}

	/**
	 * Hands back the target's binder. Hands back null if the target gives null, the call fails, or
	 * no target exists.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");

		initService(intent);

		Method localMethodOnRebind = getMethod("onBind");
		if (localMethodOnRebind != null) {
			try {
				IBinder binder = (IBinder) localMethodOnRebind.invoke(
						mRemoteService, intent);
				Log.d(TAG, "onBind != null");
				return binder;
			} catch (Exception e) {
				submitCaughtException(getApplicationContext(), e, true);
				e.printStackTrace();
			}
			return null;
		} else {
			try {
				localMethodOnRebind = localClass.getDeclaredMethod("onBind",
						new Class[] { Intent.class });
				localMethodOnRebind.setAccessible(true);
				Object localObject = localMethodOnRebind.invoke(instance,
						intent);
				IBinder result = null;
				if (localObject != null) {
					result = (IBinder) localObject;
				}
				putMethod("onBind", localMethodOnRebind);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reports only when gaUtils is non-null, always passing true in place of isNeedUI. The callers
	 * print the trace either way.
	 */
	private void submitCaughtException(Context context, Exception e,
			Boolean isNeedUI) {
		if (gaUtils != null) {
			gaUtils.SubmitCaughtException(context, e, true);
			e.printStackTrace();
		}
	}

	/**
	 * Ignores null Methods and never replaces an existing entry, so the first stored Method for a
	 * name wins.
	 */
	private void putMethod(String name, Method method) {
		if (mServiceLifecircleMethods == null) {
			return;
		}
		if (method != null) {
			if (!mServiceLifecircleMethods.containsKey(name)) {
				mServiceLifecircleMethods.put(name, method);
			}
		}
	}

	/**
	 * A null result means the name was never stored, which prompts the caller to search the target
	 * by reflection.
	 */
	private Method getMethod(String name) {
		if (mServiceLifecircleMethods == null) {
			return null;
		}

		if (mServiceLifecircleMethods.containsKey(name)) {
			Method localMethod = mServiceLifecircleMethods.get(name);
			return localMethod;
		}
		return null;
	}
}
