/*
 * Runs a target Service class from the static ProxyService.mClassLoader inside this host service,
 * relaying every lifecycle callback to it through reflection. Whichever of onStartCommand, onBind
 * or onRebind first receives an intent reads the target class name from it. initService creates
 * the plugin context, and launchTargetService builds the target and passes it this service, the
 * SDK file path and that context. Resolved callbacks are stored in mServiceLifecircleMethods,
 * onStartCommand at launch and the rest after their first successful call. Exceptions never leave
 * the callbacks; they are printed and, when gaUtils is set, reported.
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

public class ProxyService extends Service{

	private static final String TAG = "ProxyService";

	public static final String EXTRA_CLASS = "extra.class";
	public static final String EXTRA_DEX_PATH = "extra.dex.path";
	public static final String EXTRA_BUNDLE = "extra.bundle";
	public static final String FROM = "extra.from";

	public static final int FROM_EXTERNAL = 1;
	public static final int FROM_INTERNAL = 0;

	private String mClass;
	private String mDexPath;
	private Bundle mBundle;

	private Service mRemoteService;
	private Class<?> localClass;
	private Object instance;

	/**
	 * Maps a callback name to its resolved Method. The first Method stored for a name is kept, and
	 * lookups of unknown names return null.
	 */
	private HashMap<String, Method> mServiceLifecircleMethods = new HashMap<String, Method>();

	/**
	 * These statics belong to ProxyService alone, shared by all its instances and distinct from
	 * the like-named fields of ProxyCheckPayService and ProxyConnectionRcv. The class only reads
	 * them.
	 */
	public static Resources mResource;
	public static ClassLoader mClassLoader;
	private Context dynamicContext;
	public static GAUtilsInterface gaUtils;

	/**
	 * Instantiates the target through its public no-argument constructor. Every failure, including
	 * a null loader, is only printed and leaves localClass and instance unchanged.
	 */
	private void getLocalClass(String classname) {
		try {
			localClass = mClassLoader.loadClass(classname);
			Constructor<?> localConstructor = localClass.getConstructor(new Class[] {});
			instance = localConstructor.newInstance(new Object[] {});
			setRemoteService(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each injection step has its own try block, so the target still gets setDynamicContext when
	 * setService is missing. getDeclaredMethod looks only at methods declared on the target class
	 * itself, and setAccessible opens private ones.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressWarnings("rawtypes")
	protected void launchTargetService(String className) {
		Log.d(TAG, "launchTargetService");
		try {
			getLocalClass(className);
			Log.d(TAG, "instance = " + instance);
			Method localMethodSetProxy = null;
			try {
				localMethodSetProxy = localClass.getDeclaredMethod("setService", new Class[] { Service.class, String.class });
				localMethodSetProxy.setAccessible(true);
				localMethodSetProxy.invoke(instance, new Object[] { this, mDexPath });
			} catch (Exception e) {
				submitCaughtException(
						this.getApplicationContext(), e, true
				);
				e.printStackTrace();
			}

			try {
				Method localMethodSetDynamicContext = localClass.getDeclaredMethod("setDynamicContext", new Class[] { Context.class });
				localMethodSetDynamicContext.setAccessible(true);
				localMethodSetDynamicContext.invoke(instance, new Object[] { dynamicContext });
			} catch (Exception e) {
				submitCaughtException(
						this.getApplicationContext(), e, true
				);
				e.printStackTrace();
			}

			Method localMethodOnStartComond = null;
			try {
				localMethodOnStartComond = localClass.getDeclaredMethod("onStartCommand", new Class[] { Intent.class, int.class, int.class });
				localMethodOnStartComond.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With a failed lookup the Method is null and putMethod ignores it, so onStartCommand
			// later answers START_NOT_STICKY.
			putMethod("onStartCommand", localMethodOnStartComond);
		} catch (Exception e) {
			submitCaughtException(
					this.getApplicationContext(), e, true
			);
			e.printStackTrace();
		}

	}

	protected void setRemoteService(Object objService) {
		Log.d(TAG, "setRemoteService");
		try {
			mRemoteService = (Service) objService;
		} catch (ClassCastException e) {
			submitCaughtException(
					this.getApplicationContext(), e, true
			);
			e.printStackTrace();
		}
	}


	/**
	 * Initialization needs an intent, so a null one skips it, but a target loaded earlier is still
	 * called with the null intent. With nothing cached, or if the call throws, START_NOT_STICKY is
	 * returned.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
	if (intent != null) {
	    super.onStartCommand(intent, flags, startId);
	    initService(intent);
	}

	int ret = Service.START_NOT_STICKY;

	Method localMethodStartCommond = getMethod("onStartCommand");
	if (localMethodStartCommond != null) {
	    try {
			Log.d(TAG, "mRemoteService:" + mRemoteService);
	        ret = (Integer) localMethodStartCommond.invoke(mRemoteService, new Object[] { intent, flags, startId });
	    } catch (Exception e) {
	    	submitCaughtException(
					this.getApplicationContext(), e, true
					);
	        e.printStackTrace();
	    }
	}
	return ret;
}

	/**
	 * Combines the host context with the static resources and loader via PluginContextWrapper.
	 * setDynamicContext hands the result to the target.
	 */
	private Context createContext(Context hostContext) {
		Context pluginContext = null;
		pluginContext = PluginContextWrapper.constructContextWrapper(hostContext, mResource, mClassLoader, "");
		return pluginContext;
	}


	/**
	 * A rebind may be the first intent a new instance receives, so initService comes first. The
	 * method is cached only after an error-free call, and a lookup that fails is tried again on
	 * the next rebind.
	 */
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		initService(intent);
		Method localMethodOnRebind = getMethod("onRebind");
		if (localMethodOnRebind != null) {
			try {
				localMethodOnRebind.invoke(mRemoteService, new Object[] { intent });
			} catch (Exception e) {
				submitCaughtException(
						this.getApplicationContext(), e, true
				);
				e.printStackTrace();
			}
		} else {
			try {
				Method localMethodOncreate = localClass.getDeclaredMethod("onRebind", new Class[] { Intent.class });
				localMethodOncreate.setAccessible(true);
				localMethodOncreate.invoke(instance, new Object[] { intent });

				putMethod("onRebind", localMethodOncreate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The target's Boolean replaces the base result, which stays if the call fails. Since
	 * initService is not called here, an unloaded target means a lookup on a null localClass that
	 * is printed and ignored.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		boolean ret = super.onUnbind(intent);
		Log.d(TAG, "onUnbind");
		Method localMethodOnUnbind = getMethod("onUnbind");
		if (localMethodOnUnbind != null) {
			try {
				ret = (Boolean) localMethodOnUnbind.invoke(mRemoteService, new Object[] { intent });
			} catch (Exception e) {
				submitCaughtException(
						this.getApplicationContext(), e, true
				);
				e.printStackTrace();
			}
		} else {
			try {
				Method localMethodOncreate = localClass.getDeclaredMethod("onUnbind", new Class[] { Intent.class });
				localMethodOncreate.setAccessible(true);
				ret = (Boolean) localMethodOncreate.invoke(instance, new Object[] { intent });

				putMethod("onUnbind", localMethodOncreate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		Method localMethodOnDestroy = getMethod("onDestroy");
		if (localMethodOnDestroy != null) {
			try {
				localMethodOnDestroy.invoke(mRemoteService, new Object[] {});
			} catch (Exception e) {
				submitCaughtException(
						this.getApplicationContext(), e, true
				);
				e.printStackTrace();
			}
		} else {
			try {
				Method localMethodOncreate = localClass.getDeclaredMethod("onDestroy", new Class[] {});
				localMethodOncreate.setAccessible(true);
				localMethodOncreate.invoke(instance, new Object[] {});

				putMethod("onDestroy", localMethodOncreate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On the system's own call no intent has arrived yet and localClass is null, so the fallback
	 * lookup throws and caches nothing. initService calls onCreate again after launching, and only
	 * then does the target's onCreate run and get cached.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		Method localMethodOnCreate = getMethod("onCreate");
		if (localMethodOnCreate != null) {
			try {
				localMethodOnCreate.invoke(mRemoteService, new Object[] {});
			} catch (Exception e) {
				submitCaughtException(
						this.getApplicationContext(), e, true
				);
				e.printStackTrace();
			}
		} else {
			try {
				Method localMethodOncreate = localClass.getDeclaredMethod("onCreate", new Class[] {});
				localMethodOncreate.setAccessible(true);
				localMethodOncreate.invoke(instance, new Object[] {});

				putMethod("onCreate", localMethodOncreate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Guarded by the class and instance fields, so once a target loads, later intents cannot swap
	 * it. An intent without the class name extra launches nothing and leaves the next one to try.
	 */
	private void initService(Intent intent) {
		if (localClass == null || instance == null) {
			mClass = intent.getStringExtra(EXTRA_CLASS);
			Log.d(TAG, "mClass="+mClass+" mDexPath="+mDexPath);
			if (ProxyService.mClassLoader == null) {
				try {
					Commplatform.getInstance().startCotext(getApplicationContext());
				} catch (Exception e) {
					submitCaughtException(
							this.getApplicationContext(), e, true
					);
					e.printStackTrace();
				}
			}
			// The SDK file path is known only once startCotext has run
			mDexPath = SdkUtils.getSDKFilePath();
			dynamicContext = createContext(this);
			if (mClass != null) {
				launchTargetService(mClass);
				// The system called onCreate before the target was loaded; the target gets it now
				onCreate();
			}
		}
	}

	/**
	 * Both paths end in return null on failure, so binding before a target loads yields no binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		initService(intent);
		Method localMethod = getMethod("onBind");
		if (localMethod != null) {
			try {
				IBinder binder = (IBinder) localMethod.invoke(mRemoteService, new Object[] { intent });
				Log.d(TAG,"onBind != null");
				return binder;
			} catch (Exception e) {
				submitCaughtException(
						this.getApplicationContext(), e, true
				);
				e.printStackTrace();
			}
		} else {
			try {
				Method localMethodonBind = localClass.getDeclaredMethod("onBind", new Class[] { Intent.class });
				localMethodonBind.setAccessible(true);
				Object result = localMethodonBind.invoke(instance, new Object[] { intent });

				IBinder binder = null;
				if (result != null) {
					binder = (IBinder) result;
				}
				putMethod("onBind", localMethodonBind);
				return binder;
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		return null;
	}

	/**
	 * Silent when gaUtils is unset, which is why each caller also prints the stack trace.
	 */
	private void submitCaughtException(Context context, Exception e, Boolean isMainThread) {
		if (gaUtils != null) {
			gaUtils.SubmitCaughtException(
					context, e, true
			);
			e.printStackTrace();
		}
	}

	/**
	 * Ignores null and never overwrites a name, so the first cached Method for a callback lasts as
	 * long as this service object.
	 */
	private void putMethod(String methodname, Method method) {
	    if (mServiceLifecircleMethods != null) {
	    	if (method != null && !mServiceLifecircleMethods.containsKey(methodname)) {
	    		mServiceLifecircleMethods.put(methodname, method);
	    	}
	    }

	}
	private Method getMethod(String methodname) {
	    if (mServiceLifecircleMethods != null) {
	    	if(mServiceLifecircleMethods.containsKey(methodname)) {
	    		return mServiceLifecircleMethods.get(methodname);
	    	}
	    }
	    return null;

	}
}
