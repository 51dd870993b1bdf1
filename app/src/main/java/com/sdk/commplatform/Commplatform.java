/*
 * Puts one fixed API in front of an SDK implementation that is loaded at run time from a separate
 * dex file. On first need, startCotext loads native libraries and builds a class loader over the
 * path SdkUtils reports. It then creates the main delegate and an analytics helper by reflection
 * and copies the loader, resources and helper into the static fields of the proxy activity,
 * services and receivers. Most public methods try startCotext when `sdk` is null, then forward the
 * call if `sdk` exists, or else return a default. All state is static, so every caller shares one
 * delegate.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.OrderInfo;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SetEnum;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;
import com.sdk.commplatform.framework.hack.AndroidHack;
import com.sdk.commplatform.framework.hack.SysHacks;
import com.sdk.commplatform.framework.util.GAUtilsInterface;
import com.sdk.commplatform.framework.util.MultiResources;
import com.sdk.commplatform.framework.util.SdkClassLoader;
import com.sdk.commplatform.framework.util.SdkResources;
import com.sdk.commplatform.framework.util.SdkUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the same interface as the loaded delegate, so callers keep one API whether or not
 * loading worked. Methods that return a value fall back to -1, null, false or LoginStatus.NotLogin
 * when no delegate exists.
 */
public class Commplatform implements CommplatformInterface {
	private static String TAG = Commplatform.class.getSimpleName();
	/**
	 * Created eagerly when the class loads. Because the fields below are static, any Commplatform
	 * object, not only this one, reads and writes the same delegate.
	 */
	private static Commplatform instance = new Commplatform();
	/**
	 * Stays null until startCotext creates DYNAMIC_MAIN_CLASS; the null test on it decides whether
	 * a method first tries to load and then whether it forwards.
	 */
	private static CommplatformInterface sdk;
	/**
	 * Can stay null on its own if its class fails to load. The helpers in this class check it
	 * before use, but the proxies receive it as it is, possibly null.
	 */
	private static GAUtilsInterface gaUtils;
	/**
	 * Name handed to SdkUtils.init in updateDynamicAPK.
	 */
	private static String SDK_FILENAME = "gamesdk";
	/**
	 * Holds the loader from the last successful SdkClassLoader.getClassLoader call in startCotext.
	 */
	private static ClassLoader mClassLoader = null;
	
	/**
	 * Fully qualified names resolved through the dynamic loader; the classes must implement
	 * CommplatformInterface and GAUtilsInterface respectively, or the cast in startCotext throws
	 * and is only logged.
	 */
	private static final String DYNAMIC_MAIN_CLASS = "com.sdk.commplatform.dynamic.android.Commplatform";
	private static final String DYNAMIC_GA_CLASS = "com.sdk.commplatform.dynamic.android.utils.GAUtils";
	private static AssetManager assetManager;
	/**
	 * Shared list of asset paths; loadResource appends to it and nothing in this class clears it,
	 * so a second call adds the same two paths again.
	 */
	private static final ArrayList<String> dynamicFilePath = new ArrayList<String>();

	/**
	 * Starts true and is set false by loadSo on the first native link failure; nothing here sets
	 * it back. It is package-visible so other classes in the package can read it.
	 */
	static boolean isLoad = true;

	public static Commplatform getInstance() { return instance; }

	/**
	 * Only forwards the context, the file name and an empty string to SdkUtils.init; an
	 * IOException from it reaches startCotext, which logs it and carries on.
	 */
	private void updateDynamicAPK(Context context) throws IOException {
		SdkUtils.init(context, SDK_FILENAME, "");
	}

	/**
	 * Queues the plugin path first and the host APK's sourceDir second, then rebuilds resources
	 * from both. The application context must be an Application or the cast throws.
	 */
	private void loadResource(Context context, String path){
		Application application = (Application) context.getApplicationContext();
        dynamicFilePath.add(path);
        dynamicFilePath.add(context.getApplicationInfo().sourceDir);
		
		newResouce(application);
	}
	
	/**
	 * Builds a fresh AssetManager holding every queued path and wraps it in MultiResources. It
	 * runs SysHacks.defineAndVerify and only then injects the result into the application through
	 * AndroidHack.
	 */
	private void newResouce(Application application) {
        try {
        	assetManager = AssetManager.class.newInstance();
    		// addAssetPath is not part of the public AssetManager API, so it is looked up and
    		// called reflectively, once for each entry in order.
    		final Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
    		for (final String assetPath : dynamicFilePath) {
    			Log.d(TAG, "resource mpath = " + assetPath);
    			addAssetPath.invoke(assetManager, assetPath);
    		}
    		
            // Display metrics and configuration are taken from the host application, so the
            // combined resources resolve density and qualifiers the same way the host does.
            MultiResources resources = new MultiResources(assetManager,application.getResources().getDisplayMetrics(),application.getResources().getConfiguration());
            SysHacks.defineAndVerify();
            AndroidHack.injectResources(application, resources);
			
        } catch (Exception e) {
        	Log.e(TAG, "AssetManager.class.newInstance exception ", e);
        }

    }

	/**
	 * Loads the dynamic SDK. The steps run in this order: update or locate the file, load native
	 * libraries, build the class loader, hand the loader to the proxies, create the delegate and
	 * the analytics helper, report update results, then share resources. It can run more than
	 * once, because callers retry whenever sdk is still null.
	 */
	public void startCotext(Context context) { 
		Log.i(TAG, "startCotext");
		try {
			// An update failure does not stop loading; the code goes on with whatever path
			// SdkUtils.getSDKFilePath returns.
			updateDynamicAPK(context);
		} catch (IOException e) {
			Log.d(TAG, "exception" + e.getMessage());
		}
		
		// Context.getDir creates the private directory if it is missing; here the path is only
		// logged.
		String optimizedDirectory = context.getDir("dex", 0).getAbsolutePath();
		String mpath = SdkUtils.getSDKFilePath();
		// Native libraries are loaded before the class loader is built. A failure there only
		// clears isLoad, and loading of the dex continues.
		loadSo(context, mpath);
		Log.d(TAG, mpath);
		Log.d(TAG, optimizedDirectory);

		ClassLoader classLoader = SdkClassLoader.getClassLoader(context, mpath);
		mClassLoader = classLoader;
		Log.d(TAG, "mClassLoader = " + mClassLoader);
		
		// Each proxy component keeps its own static copy of the loader; all of them get the same
		// instance the delegate is created from.
		ProxyActivity.mClassLoader = classLoader;
		ProxyService.mClassLoader = classLoader;
		ProxyCheckPayService.mClassLoader = classLoader;
		ProxyUSSDService.mClassLoader = classLoader;
		ProxyServicePlusA.mClassLoader = classLoader;
		ProxyServicePlusB.mClassLoader = classLoader;
		ProxyServicePlusC.mClassLoader = classLoader;
		ProxyBootCompleteRcv.mClassLoader = classLoader;
		ProxyConnectionRcv.mClassLoader = classLoader;
		
		// Any failure, whether the class is missing, the constructor throws or the cast fails, is
		// logged and leaves sdk null.
		try {
			Class<?> clazz = classLoader.loadClass(DYNAMIC_MAIN_CLASS);
			sdk = (CommplatformInterface) clazz.newInstance();
		} catch (Exception e) {
			Log.d(TAG, "exception:" + e.getMessage());
		}
		
		// The analytics helper is loaded in a separate try, so either class can fail without
		// blocking the other.
		try {
			Class<?> clazz = classLoader.loadClass(DYNAMIC_GA_CLASS);
			gaUtils = (GAUtilsInterface) clazz.newInstance();
		} catch (Exception e) {
			Log.d(TAG, "exception:" + e.getMessage());
		}
		
		// Runs after gaUtils is set so submitEvent can send it. The buffered update text is sent
		// as the code and "success" or "failed" as the message; an empty or null buffer sends
		// nothing.
		if(SdkUtils.installPkgBuffer != null && SdkUtils.installPkgBuffer.length() != 0) {
			submitEvent("sdkupdate_loadfrominstallpkg_result", 
					SdkUtils.installPkgBuffer.toString(), 
					(SdkUtils.isUpdateFromInstallPkgSuccess ? "success" : "failed"));
		}
		if(SdkUtils.downloadBuffer != null && SdkUtils.downloadBuffer.length() != 0) {
			submitEvent("sdkupdate_loadfromdownload_result", 
					SdkUtils.downloadBuffer.toString(), 
					(SdkUtils.isUpdateFromDownloadSuccess ? "success" : "failed"));
		}
		
		// Built from the same mpath as the loader. If the main class failed above, sdk is null
		// here, so this call throws a NullPointerException, the proxy resource fields stay unset,
		// and the calling method's catch block handles it.
		SdkResources mSdkResources = SdkResources.getResources(context, mpath);
		sdk.setResource(mSdkResources);
		sdk.setDexPath(mpath);
		// Every proxy gets the same Resources object; the two receivers get resources but no
		// analytics helper.
		ProxyActivity.mResource = mSdkResources.getResources();
		ProxyActivity.gaUtils = gaUtils;
		ProxyService.mResource = mSdkResources.getResources();
		ProxyService.gaUtils = gaUtils;
		ProxyCheckPayService.mResource = mSdkResources.getResources();
		ProxyCheckPayService.gaUtils = gaUtils;
		ProxyUSSDService.mResource = mSdkResources.getResources();
		ProxyUSSDService.gaUtils = gaUtils;
		ProxyServicePlusA.mResource = mSdkResources.getResources();
		ProxyServicePlusA.gaUtils = gaUtils;
		ProxyServicePlusB.mResource = mSdkResources.getResources();
		ProxyServicePlusB.gaUtils = gaUtils;
		ProxyServicePlusC.mResource = mSdkResources.getResources();
		ProxyServicePlusC.gaUtils = gaUtils;
		ProxyBootCompleteRcv.mResource = mSdkResources.getResources();
		ProxyConnectionRcv.mResource = mSdkResources.getResources();
	}
	
	/**
	 * Loads five libraries in a fixed order. The first UnsatisfiedLinkError skips every later
	 * library, clears isLoad and is logged; only that error type is caught here.
	 */
	private void loadSo(Context context, String mpath) {
		try {
			Log.i(TAG, "System.loadLibrary(GameSDK)");
			Log.i(TAG, "System.loadLibrary test");
			System.loadLibrary("sqlite");
			Log.i(TAG, "System.loadLibrary test1");
			System.loadLibrary("nability");
			Log.i(TAG, "System.loadLibrary test2");
			System.loadLibrary("dbhelper");
			Log.i(TAG, "System.loadLibrary test3");
			System.loadLibrary("statcore");
			Log.i(TAG, "System.loadLibrary test4");
			System.loadLibrary("GameSDK");
		} catch (UnsatisfiedLinkError e) {
			isLoad = false;
			Log.e(TAG, "Load so file failed.", e);
			Log.d(TAG, "Load failed message = " + e.getMessage());
		}
	}

	/**
	 * Loads only when mAppInfo is non-null. A load failure is reported and the listener is called
	 * with -9990 and -5 before returning.
	 */
	@Override
	public void Init(int gameid, AppInfo mAppInfo, CallbackListener<Integer> callbackListener) {
		if (sdk == null && mAppInfo != null) {
			try {
				startCotext(mAppInfo.ctx);  
			} catch (Exception e) {
				Log.d(TAG, "Init Exception:" + e.toString());
				submitCaughtException(mAppInfo.ctx, e , true);
				e.printStackTrace();
				if (callbackListener != null) {
					callbackListener.callback(-9990, -5);
				}
				return;
			}
		}
		// A null AppInfo or an empty app key ends here and calls the listener with no null check,
		// so a listener is required on this path; initReport runs only with a non-empty key.
		if (mAppInfo == null || TextUtils.isEmpty(mAppInfo.getAppKey())) {
			callbackListener.callback(-9990, -5);
			return;
		}
		initReport(mAppInfo.ctx, mAppInfo.getAppKey());
		
		if (sdk != null) {
			sdk.Init(gameid, mAppInfo, callbackListener);
			Log.i(TAG, "Init");
		}
	}
	
	/**
	 * Loads with the activity, and on failure calls finishInitProcess(1) and returns -1. mAppInfo
	 * must be non-null because initReport reads mAppInfo.ctx, which is the context used for
	 * reporting rather than the activity.
	 */
	@Override
	public int init(Activity activity, AppInfo mAppInfo, OnInitCompleteListener listener) {
		int result = -1;
		if (sdk == null) {
			try {
				startCotext(activity); 
			} catch (Exception e) {
				Log.d(TAG, "init Exception:" + e.toString());
				submitCaughtException(activity, e , true);
				e.printStackTrace();
				if (listener != null) {
					listener.finishInitProcess(1);
				}
				return result;
			}
		}
		
		initReport(mAppInfo.ctx, mAppInfo.getAppKey());
		if (sdk != null) {
			result = sdk.init(activity, mAppInfo, listener);
			Log.i(TAG, "init res = " + result);
		}
		
		return result;
	}

	/**
	 * Follows Init but loads without checking mAppInfo for null and does not validate the app key,
	 * so mAppInfo must be non-null.
	 */
	@Override
	public void InitGameShell(int gameid, AppInfo mAppInfo, CallbackListener<Integer> callbackListener) {
		if (sdk == null) {
			try {
				startCotext(mAppInfo.ctx);  
			} catch (Exception e) {
				Log.d(TAG, "Init Exception:" + e.toString());
				submitCaughtException(mAppInfo.ctx, e , true);
				e.printStackTrace();
				if (callbackListener != null) {
					callbackListener.callback(-9990, -5);
				}
				return;
			}
		}
		
		initReport(mAppInfo.ctx, mAppInfo.getAppKey());
		if (sdk != null) {
			sdk.InitGameShell(gameid, mAppInfo, callbackListener);
			Log.i(TAG, "Init");
		}
	}
	
	/**
	 * Drops the event when the analytics helper did not load.
	 */
	private void submitEvent(String eventId, String errorCode, String errorMessage) {
		if(gaUtils != null) {
			gaUtils.SubmitEvent(eventId, errorCode, errorMessage);
		}
	}
	
	/**
	 * Reports only when the analytics helper exists; otherwise nothing is reported or printed
	 * here, and callers print the trace themselves.
	 */
	private void submitCaughtException(Context ctx, Exception ex, Boolean afterCrash) {
		if(gaUtils != null) {
			gaUtils.SubmitCaughtException(ctx, ex, true);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the report config stored with the SDK file and sends it only when it is non-empty and
	 * gaUtils exists. Example: config {a=1}, key "K" gives app_key=K. If the manifest has no
	 * meta-data, info.metaData is null, getString throws, the exception is logged, and InitReport
	 * still runs with only app_key added.
	 */
	private void initReport(Context ctx, String appKey) {
		Map<String, Object> configs = SdkUtils.readReportConfig(SdkUtils.getSDKFilePath());
		if(configs != null && !configs.isEmpty()) {
			if(gaUtils != null) {
				configs.put("app_key", appKey);
				try {  
					if(ctx.getPackageManager() != null) {
						ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
						
						String edataKey = info.metaData.getString("SDKedataKey");
						Log.d(TAG, "sdk medataKey = " + edataKey);
						configs.put("edata_app_key", edataKey);
					}
				} catch (Exception e) {
					Log.e(TAG, "get edataKey exception ", e);
				}
				gaUtils.InitReport(ctx, configs);
			}
		}
	}

	@Override
	public void destroy() {
		if (sdk != null) {
			sdk.destroy();
			Log.i(TAG, "destroy");
		}
	}

	@Override
	public int getAppId() {
		int result = -1;
		if (sdk != null) {
			result = sdk.getAppId();
			Log.i(TAG, "getAppId = " + result);
		}
		return result;
	}

	@Override
	public String getAppName() {
		String result = null;
		if (sdk != null) {
			result = sdk.getAppName();
			Log.i(TAG, "getAppName = " + result);
		}
		return result;
	}

	@Override
	public String getSDKVersion() {
		String version = null;
		if (sdk != null) {
			version = sdk.getSDKVersion();
			Log.i(TAG, "getSDKVersion = " + version);
		}
		return version;
	}

	@Override
	public void Login(Context ctx, MiscCallbackListener.OnLoginProcessListener listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.Login(ctx, listener);
			Log.i(TAG, "Login");
		}
	}
	
	@Override
	public void loginEx(Context ctx, MiscCallbackListener.OnLoginProcessListener listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.loginEx(ctx, listener);
			Log.i(TAG, "loginEx");
		}
	}

	@Override
	public void Logout(int gameid, Context ctx) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.Logout(gameid, ctx);
			Log.i(TAG, "Logout");
		}
	}

	@Override
	public LoginStatus getLoginStatus() {
		LoginStatus result = LoginStatus.NotLogin;
		if (sdk != null) {
			result = sdk.getLoginStatus();
			Log.i(TAG, "getLoginStatus = " + result);
		}
		return result;
	}

	@Override
	public boolean isLogined() {
		boolean result = false;
		if (sdk != null) {
			result = sdk.isLogined();
			Log.i(TAG, "isLogined = " + result);
		}
		return result;
	}

	@Override
	public String getSessionId() {
		String result = null;
		if (sdk != null) {
			result = sdk.getSessionId();
			Log.i(TAG, "getSessionId");
		}
		return result;
	}

	@Override
	public void setOnSessionInvalidListener(MiscCallbackListener.OnSessionInvalidListener listener) {
		if (sdk != null) {
			sdk.setOnSessionInvalidListener(listener);
			Log.i(TAG, "setOnSessionInvalidListener");
		}
	}

	@Override
	public String getLoginUin() {
		String result = null;
		if (sdk != null) {
			result = sdk.getLoginUin();
			Log.i(TAG, "getLoginUin = " + result);
		}
		return result;
	}

	@Override
	public int UniPay(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.UniPay(info, ctx, listener);
			Log.i(TAG, "UniPay res = " + result);
			return result;
		}
		return -1;
	}
	
	@Override
	public int UniPayExt(Payment payment, Context ctx, CallbackListener<PayResult> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		
		// payment must be non-null because getAmount is called directly. Only negative amounts are
		// rejected; zero passes.
		if (payment.getAmount() < 0) {
			Log.d(TAG, "unipayext param getAmount err");
			return -5;
		}
		// Each length check is skipped for a null field. Example: currency "USDT" has length 4,
		// which is over 3, so the method returns -5; "USD" passes.
		if (payment.getCurrency() != null 
				&& payment.getCurrency().length() > 3) {
			Log.d(TAG, "unipayext param getCurrency err");
			return -5;
		}
		if (payment.getNote() != null 
				&& payment.getNote().length() > 128) {
			Log.d(TAG, "unipayext param getNote err");
			return -5;
		}
		if (payment.getThirdAppId() != null 
				&& payment.getThirdAppId().length() > 64) {
			Log.d(TAG, "unipayext param getThirdAppId err");
			return -5;
		}
		if (payment.getThirdAppName() != null 
				&& payment.getThirdAppName().length() > 100) {
			Log.d(TAG, "unipayext param getThirdAppName err");
			return -5;
		}
		if (payment.getThirdAppPkgname() != null 
				&& payment.getThirdAppPkgname().length() > 100) {
			Log.d(TAG, "unipayext param getThirdAppPkgname err");
			return -5;
		}
		if (payment.getNotifyURL() != null 
				&& payment.getNotifyURL().length() > 256) {
			Log.d(TAG, "unipayext param getNotifyURL err");
			return -5;
		}
		
		if (sdk != null) {
			int result = sdk.UniPayExt(payment, ctx, listener);
			Log.i(TAG, "UniPayExt res = " + result);
			return result;
		}
		return -1;
	}
	
	@Override
	public int uniPayExt2(Payment payment, Context ctx, CallbackListener<OrderInfo> orderListener, CallbackListener<PayResult> resultListener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		
		// Example: a 41-character tradeNo returns -5. The note limit here is 32 against 128 in
		// UniPayExt, so a 50-character note passes there but fails here. No log line records which
		// check failed.
		if (payment == null
				|| payment.getTradeNo() == null
				|| payment.getTradeNo().length() > 40 
				|| (payment.getProductId() != null && payment.getProductId().length() > 64)
				|| payment.getSubject() == null
				|| payment.getSubject().length() > 100 
				|| (payment.getDesc() != null 
						&& payment.getDesc().length() > 100)
				|| payment.getAmount() < 0 
				|| (payment.getCurrency() != null 
						&& payment.getCurrency().length() > 3)
				|| (payment.getNote() != null 
						&& payment.getNote().length() > 32)
				|| (payment.getThirdAppId() != null 
						&& payment.getThirdAppId().length() > 64)
				|| (payment.getThirdAppName() != null 
						&& payment.getThirdAppName().length() > 100)
				|| (payment.getThirdAppPkgname() != null 
						&& payment.getThirdAppPkgname().length() > 100)
				|| (payment.getNotifyURL() != null 
						&& payment.getNotifyURL().length() > 256)) {
			return -5;
		}
		
		if (sdk != null) {
			int result = sdk.uniPayExt2(payment, ctx, orderListener, resultListener);
			Log.i(TAG, "uniPayExt2 res = " + result);
			return result;
		}
		
		return -1;
	}

	@Override
	public int uniPayAsyn(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.uniPayAsyn(info, ctx, listener);
			Log.i(TAG, "uniPayAsyn res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public int UniPayAsyn(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.UniPayAsyn(info, ctx, listener);
			Log.i(TAG, "UniPayAsyn res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public void checkPaySuccess(String out_trade_no, Context ctx, CallbackListener<Boolean> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.checkPaySuccess(out_trade_no, ctx, listener);
			Log.i(TAG, "checkPaySuccess");
		}
	}

	@Override
	public void SearchPayResultInfo(String out_trade_no, Context ctx, CallbackListener<PayResultInfo> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.SearchPayResultInfo(out_trade_no, ctx, listener);
			Log.i(TAG, "SearchPayResultInfo");
		}
	}

	@Override
	public void pause(PageCallbackListener.OnPauseCompleteListener listener) {
		if (sdk == null) {
			try {
				startCotext(listener.getContext());
			} catch (Exception e) {
				submitCaughtException(listener.getContext(), e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.pause(listener);
			Log.i(TAG, "pause");
		}
	}

	@Override
	public void gameResumeOrExit(Context context, CallbackListener<Integer> resumeListener, CallbackListener<Integer> exitListener) {
		if (sdk == null) {
			try {
				startCotext(context);
			} catch (Exception e) {
				submitCaughtException(context, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.gameResumeOrExit(context, resumeListener, exitListener);
			Log.i(TAG, "exit");
		}
	}

	public int UniPayForCoin(String mPropName, int mPropCount, String callbackInfo, Context ctx) {
		return uniPayForCoin(mPropName, mPropCount, callbackInfo, ctx);
	}
	
	@Override
	public int uniPayForCoin(String mPropName, int mPropCount, String callbackInfo, Context ctx) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.uniPayForCoin(mPropName, mPropCount, callbackInfo, ctx);
			Log.i(TAG, "uniPayForCoin res = " + result);
			return result;
		}
		return -1;
	}
	
	@Override
	public void getVirtualBalance(Context ctx, CallbackListener<Double> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.getVirtualBalance(ctx, listener);
			Log.i(TAG, "getVirtualBalance");
		}
	}

	@Override
	public int userFeedback(Context ctx) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.userFeedback(ctx);
			Log.i(TAG, "userFeedback res = " + result);
			return result;
		}
		return -1;
	}
	
	@Override
	public void checkVersion(String appKey, String appVersion, Activity activity) {
		if (sdk == null) {
			try {
				startCotext(activity);
			} catch (Exception e) {
				submitCaughtException(activity, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.checkVersion(appKey, appVersion, activity);
			Log.i(TAG, "checkVersion");
		}
	}
	
	/**
	 * Capitalised alias for enterSetting.
	 */
	public int EnterSetting(SetEnum setId, Context ctx) {
		return enterSetting(setId, ctx);
	}
	
	@Override
	public int enterSetting(SetEnum setId, Context ctx) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.enterSetting(setId, ctx);
			Log.i(TAG, "enterSetting res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public int checkAppSubscription(Context ctx, CallbackListener<Integer> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.checkAppSubscription(ctx, listener);
			Log.i(TAG, "checkAppSubscription res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public int buyApp(Context ctx, CallbackListener<Integer> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.buyApp(ctx, listener);
			Log.i(TAG, "buyApp res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public int getBundleInfo(Context ctx, CallbackListener<BundleList<BundleInfo>> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.getBundleInfo(ctx, listener);
			Log.i(TAG, "getBundleInfo res = " + result);
			return result;
		}
		
		return -1;
	}

	@Override
	public int subscribeBundle(Context ctx, String productId, String callbackInfo, CallbackListener<Integer> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.subscribeBundle(ctx, productId, callbackInfo, listener);
			Log.i(TAG, "subscribeBundle res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public int getMyBundle(Context ctx, int pageNumber, CallbackListener<MyBundleList<MyBundleInfo>> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.getMyBundle(ctx, pageNumber, listener);
			Log.i(TAG, "getMyBundle res = " + result);
			return result;
		}
		
		return -1;
	}

	@Override
	public int getMyGift(Context ctx, int pageNumber, CallbackListener<MyGiftList<MyGiftInfo>> listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.getMyGift(ctx, pageNumber, listener);
			Log.i(TAG, "getMyGift res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public int enterUserSetting(int gameId, Context ctx) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.enterUserSetting(gameId, ctx);
			Log.i(TAG, "enterUserSetting res = " + result);
			return result;
		}
		return -1;
	}

	/**
	 * Alias for setDebugMode(int). That method never loads, so a mode set before loading is
	 * dropped; the four-argument SetDebugMode below loads first.
	 */
	public void SetDebugMode(int mode) {
		setDebugMode(mode);
	}
	
	@Override
	public void setDebugMode(int mode) {
		if (sdk != null) {
			sdk.setDebugMode(mode);
			Log.i(TAG, "setDebugMode");
		}
	}
	
	@Override
	public void SetDebugMode(Context context, boolean isDebug, int logReportStrategy, int logLevel) {
		if (sdk == null) {
			try {
				startCotext(context);
			} catch (Exception e) {
				submitCaughtException(context, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.SetDebugMode(context, isDebug, logReportStrategy, logLevel);
			Log.i(TAG, "SetDebugMode");
		}
	}

	public void SetScreenOrientation(int gameOrientation) {
		setScreenOrientation(gameOrientation);
	}
	
	@Override
	public void setScreenOrientation(int gameOrientation) {
		if (sdk != null) {
			sdk.setScreenOrientation(gameOrientation);
			Log.i(TAG, "setScreenOrientation");
		}
	}

	@Override
	public void setRestartWhenSwitchAccount(boolean restart) {
		if (sdk != null) {
			sdk.setRestartWhenSwitchAccount(restart);
			Log.i(TAG, "setRestartWhenSwitchAccount");
		}
	}

	@Override
	public boolean isRestartWhenSwitchAccount() {
		Boolean result = false;
		if (sdk != null) {
			result = sdk.isRestartWhenSwitchAccount();
			Log.i(TAG, "isRestartWhenSwitchAccount");
		}
		return result;
	}

	@Override
	public void setOnSwitchAccountListener(MiscCallbackListener.OnSwitchAccountListener listener) {
		if (sdk != null) {
			sdk.setOnSwitchAccountListener(listener);
			Log.i(TAG, "setOnSwitchAccountListener");
		}
	}

	@Override
	public int GuestRegist(Context ctx, String loadingTitle, MiscCallbackListener.OnLoginProcessListener listener) {
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.GuestRegist(ctx, loadingTitle, listener);
			Log.i(TAG, "GuestRegist res = " + result);
			return result;
		}
		return -1;
	}

	@Override
	public void setDexPath(String mPath) {
	}

	@Override
	public void setResource(SdkResources mResource) {
	}

	@Override
	public int getSkuDetails(Context context, CallbackListener<List<SkuDetail>> listener) {

		if (sdk == null) {
			try {
				startCotext(context);
			} catch (Exception e) {
				submitCaughtException(context, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			int result = sdk.getSkuDetails(context, listener);
			Log.i(TAG, "getSkuDetails res = " + result);
			return result;
		}

		return -1;
	}

	@Override
	public int queryPayment(QueryPayment payment, Context context, CallbackListener<PaymentState> listener) {
		if (sdk == null) {
			try {
				startCotext(context);
			} catch (Exception e) {
				submitCaughtException(context, e , true);
				e.printStackTrace();
			}
		}
		// Example: a null payment, a null tradeNo or a 41-character tradeNo all give callback(-1,
		// null) and return -5; a 40-character tradeNo passes.
		if (payment == null || payment.getTradeNo() == null || payment.getTradeNo().length() > 40) {

			if (listener != null) {
				listener.callback(-1,null);
			}

			return -5;
		}
		// With no delegate, this returns -1 without calling the listener.
		int result = -1;
		if (sdk != null) {
			result = sdk.queryPayment(payment, context, listener);
			Log.i(TAG, "getSkuDetails res = " + result);
		}
		return result;
	}

	@Override
	public void ClientInit(int gameid, AppInfo mAppInfo, String userinfo, CallbackListener<Integer> callbackListener) {
		Log.i(TAG, "ClientInit");
		if (sdk == null) {
			try {
				startCotext(mAppInfo.ctx);
			} catch (Exception e) {
				Log.d(TAG, "ClientInit Exception:" + e.toString());
				submitCaughtException(mAppInfo.ctx, e , true);
				e.printStackTrace();
				if (callbackListener != null) {
					callbackListener.callback(-9990, -5);
				}
				return;
			}
		}

		initReport(mAppInfo.ctx, mAppInfo.getAppKey());

		if (sdk != null) {
			Log.i(TAG,"Dynamic ClientInit");
			sdk.ClientInit(gameid, mAppInfo, userinfo, callbackListener);
		}
	}

	@Override
	public void ClientLogin(Context ctx, MiscCallbackListener.OnLoginProcessListener listener) {
		Log.i(TAG, "ClientLogin");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			Log.i(TAG,"Dynamic ClientLogin");
			sdk.ClientLogin(ctx, listener);
		}
	}

	@Override
	public void LoginService(Context context, CallbackListener<LoginInfo> listener) {
		Log.i(TAG, "LoginService");
		if (sdk == null) {
			try {
				startCotext(context);
			} catch (Exception e) {
				submitCaughtException(context, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			Log.i(TAG,"Dynamic LoginService");
			sdk.LoginService(context, listener);
		}
	}

	@Override
	public int getProfile(Context context, CallbackListener<Bundle> listener) {
		if (sdk == null) {
			try {
				startCotext(context);
			} catch (Exception e) {
				submitCaughtException(context, e , true);
				e.printStackTrace();
			}
		}
		
		int result = -1;
		if (sdk != null) {
			result = sdk.getProfile(context, listener);
			Log.i(TAG,"getProfile res = " + result);
		}
		return result;
	}

	@Override
	public int queryBills(Context context) {
		if (sdk == null) {
			try {
				startCotext(context);
			} catch (Exception e) {
				submitCaughtException(context, e , true);
				e.printStackTrace();
			}
		}
		
		int result = -1;
		if (sdk != null) {
			result = sdk.queryBills(context);
			Log.i(TAG,"queryBills res = " + result);
		}
		return result;
	}

	@Override
	public int enterUserSetting(Context ctx) {
		Log.i(TAG, "enterUserSetting(Context ctx)");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.enterUserSetting(ctx);
			Log.i(TAG, "enterUserSetting res = " + result);
		}

		return result;
	}

	@Override
	public void setProfileUpdateListener(CallbackListener<UserProfile> listener) {
		if (sdk != null) {
			sdk.setProfileUpdateListener(listener);
			Log.i(TAG, "setProfileUpdateListener");
		}
	}

	@Override
	public int getGiftList(Context ctx, int state, String model, int limit, int online, CallbackListener<GiftList<Bundle>> listener) {
		Log.i(TAG, "getGiftList");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.getGiftList(ctx, state, model, limit, online, listener);
			Log.i(TAG, "getGiftList res = " + result);
		}

		return result;
	}

	@Override
	public int getGift(Context ctx, String giftID, String model, CallbackListener<String> listener) {
		Log.i(TAG, "getGift");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.getGift(ctx, giftID, model, listener);
			Log.i(TAG, "getGift res = " + result);
		}

		return result;
	}

	@Override
	public int getMyGifts(Context ctx, int state, int page, CallbackListener<GiftList<Bundle>> listener) {
		Log.i(TAG, "getMyGifts");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.getMyGifts(ctx, state, page, listener);
			Log.i(TAG, "getMyGifts res = " + result);
		}

		return result;	}

	@Override
	public int subVIP(Context ctx, CallbackListener<Integer> listener) {
		Log.i(TAG, "subVIP");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.subVIP(ctx, listener);
			Log.i(TAG, "subVIP res = " + result);
		}

		return result;

	}

	@Override
	public int unSubVIP(Context ctx, CallbackListener<Integer> listener) {
		Log.i(TAG, "unSubVIP");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.unSubVIP(ctx, listener);
			Log.i(TAG, "unSubVIP res = " + result);
		}

		return result;
	}

	@Override
	public int validApp(Context ctx, String unionID, String appKey, String gaID, CallbackListener<Integer> listener) {
		Log.i(TAG, "validApp");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.validApp(ctx, unionID, appKey, gaID, listener);
			Log.i(TAG, "validApp res = " + result);
		}

		return result;
	}

	@Override
	public void ClientLogin4HiGame(Context ctx, Bundle bundle, MiscCallbackListener.OnClientLoginProcessListener listener) {
		Log.i(TAG, "ClientLogin4HiGame");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			Log.i(TAG,"Dynamic ClientLogin");
			sdk.ClientLogin4HiGame(ctx, bundle, listener);
		}
	}

	@Override
	public int subscribePkg(Context ctx, Bundle bundle, CallbackListener<Bundle> listener) {
		Log.i(TAG, "subscribePkg");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}

		int result = -1;
		if (sdk != null) {
			result = sdk.subscribePkg(ctx, bundle, listener);
			Log.i(TAG, "subscribePkg res = " + result);
		}

		return result;
	}

	@Override
	public void querySubscription(Context ctx, Bundle bundle, CallbackListener<Bundle> listener) {
		Log.i(TAG, "querySubscription");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.querySubscription(ctx, bundle, listener);
		}
	}

	@Override
	public void getChannelInfo(Context ctx, Bundle bundle) {
		Log.i(TAG, "getChannelInfo");
		if (sdk == null) {
			try {
				startCotext(ctx);
			} catch (Exception e) {
				submitCaughtException(ctx, e , true);
				e.printStackTrace();
			}
		}
		if (sdk != null) {
			sdk.getChannelInfo(ctx, bundle);
		}
	}
}
