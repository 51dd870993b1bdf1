/*
 * Declares every call a game can make on the platform: start-up, login and session, several
 * payment flows, bundles, gifts, VIP subscriptions, settings and debug switches. Most calls take a
 * Context and report through a CallbackListener or one of the MiscCallbackListener or
 * PageCallbackListener interfaces, and many also return an int. Several pairs differ only in case,
 * such as Init and init or UniPayAsyn and uniPayAsyn, so an implementation must define each
 * spelling as its own method.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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
import com.sdk.commplatform.framework.util.SdkResources;

import java.util.List;

/**
 * The contract between the host's facade and the SDK loaded at run time: the facade implements it
 * and forwards each call to the loaded main class, which implements it too.
 */
public interface CommplatformInterface {
	/**
	 * Starts the SDK for a numeric game id; the outcome comes back as an Integer code through the
	 * listener.
	 */
	void Init(int gameid, AppInfo mAppInfo, CallbackListener<Integer> callbackListener);
	/**
	 * Activity-based start-up: it returns an int at once and reports completion separately through
	 * OnInitCompleteListener.
	 */
	int init(Activity activity, AppInfo mAppInfo, OnInitCompleteListener listener);
	void InitGameShell(int gameid, AppInfo mAppInfo, CallbackListener<Integer> callbackListener);
	void destroy();
	int getAppId();
	String getAppName();
	String getSDKVersion();
	/**
	 * Both login forms report only an int code through OnLoginProcessListener; session details are
	 * read through getSessionId and getLoginUin.
	 */
	void Login(Context ctx, MiscCallbackListener.OnLoginProcessListener listener);
	void loginEx(Context ctx, MiscCallbackListener.OnLoginProcessListener listener);
	void Logout(int gameid, Context ctx);
	LoginStatus getLoginStatus();
	boolean isLogined();
	String getSessionId();
	void setOnSessionInvalidListener(MiscCallbackListener.OnSessionInvalidListener listener);
	String getLoginUin();
	/**
	 * Pay calls come in several shapes. UniPay and the Asyn pair take a BuyInfo and report an int
	 * code, UniPayExt takes a Payment and reports a PayResult, and uniPayExt2 also reports the
	 * created OrderInfo through a separate listener.
	 */
	int UniPay(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener);
	int UniPayExt(Payment payment, Context ctx, CallbackListener<PayResult> listener);
	int uniPayExt2(Payment payment, Context ctx, CallbackListener<OrderInfo> orderListener, CallbackListener<PayResult> resultListener);
	int uniPayAsyn(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener);
	int UniPayAsyn(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener);
	/**
	 * Both lookups take a trade number: this one answers a Boolean, the next one a PayResultInfo.
	 */
	void checkPaySuccess(String out_trade_no, Context ctx, CallbackListener<Boolean> listener);
	void SearchPayResultInfo(String out_trade_no, Context ctx, CallbackListener<PayResultInfo> listener);
	void pause(PageCallbackListener.OnPauseCompleteListener listener);
	/**
	 * Takes separate listeners for the resume and exit outcomes, each receiving an Integer code.
	 */
	void gameResumeOrExit(Context context, CallbackListener<Integer> resumeListener, CallbackListener<Integer> exitListener);
	int uniPayForCoin(String mPropName, int mPropCount, String callbackInfo, Context ctx);
	void getVirtualBalance(Context ctx, CallbackListener<Double> listener);
	int userFeedback(Context ctx);
	void checkVersion(String appKey, String appVersion, Activity activity);
	int enterSetting(SetEnum setId, Context ctx);
	int checkAppSubscription(Context ctx, CallbackListener<Integer> listener);
	int buyApp(Context ctx, CallbackListener<Integer> listener);
	/**
	 * Bundle and gift queries deliver typed lists such as BundleList or MyBundleList; each list
	 * class is a plain ArrayList of its element type, and the paged ones take a page number.
	 */
	int getBundleInfo(Context ctx, CallbackListener<BundleList<BundleInfo>> listener);
	int subscribeBundle(Context ctx, String productId, String callbackInfo, CallbackListener<Integer> listener);
	int getMyBundle(Context ctx, int pageNumber, CallbackListener<MyBundleList<MyBundleInfo>> listener);
	int getMyGift(Context ctx, int pageNumber, CallbackListener<MyGiftList<MyGiftInfo>> listener);
	int enterUserSetting(int gameId, Context ctx);
	/**
	 * Two debug switches: one takes an int mode, and the context form also takes a log report
	 * strategy and a log level.
	 */
	void setDebugMode(int mode);
	void SetDebugMode(Context context, boolean isDebug, int logReportStrategy, int logLevel);
	void setScreenOrientation(int gameOrientation);
	void setRestartWhenSwitchAccount(boolean restart);
	boolean isRestartWhenSwitchAccount();
	void setOnSwitchAccountListener(MiscCallbackListener.OnSwitchAccountListener listener);
	int GuestRegist(Context ctx, String loadingTitle, MiscCallbackListener.OnLoginProcessListener listener);
	/**
	 * These setters give the implementation the SDK file path and the SdkResources it works with.
	 */
	void setDexPath(String mPath);
	void setResource(SdkResources mResource);
	int getSkuDetails(Context context, CallbackListener<List<SkuDetail>> listener);
	int queryPayment(QueryPayment payment, Context context, CallbackListener<PaymentState> listener);
	void ClientInit(int gameid, AppInfo mAppInfo, String userinfo, CallbackListener<Integer> callbackListener);
	void ClientLogin(Context ctx, MiscCallbackListener.OnLoginProcessListener listener);
	void LoginService(Context context, CallbackListener<LoginInfo> listener);
	int getProfile(Context context, CallbackListener<Bundle> listener);
	int queryBills(Context context);
	int enterUserSetting(Context ctx);
	void setProfileUpdateListener(CallbackListener<UserProfile> listener);
	/**
	 * Gift calls filter by state, model and paging arguments and return each gift as a Bundle
	 * inside a GiftList.
	 */
	int getGiftList(Context ctx, int state, String model, int limit, int online, CallbackListener<GiftList<Bundle>> listener);
	int getGift(Context ctx, String giftID, String model, CallbackListener<String> listener);
	int getMyGifts(Context ctx, int state, int page, CallbackListener<GiftList<Bundle>> listener);
	int subVIP(Context ctx, CallbackListener<Integer> listener);
	int unSubVIP(Context ctx, CallbackListener<Integer> listener);
	int validApp(Context ctx, String unionID, String appKey, String gaID, CallbackListener<Integer> listener);
	/**
	 * The result Bundle uses the names in ClientLogin4HiGameEnum as its keys and comes with an int
	 * code.
	 */
	void ClientLogin4HiGame(Context ctx, Bundle bundle, MiscCallbackListener.OnClientLoginProcessListener listener);
	int subscribePkg(Context ctx, Bundle bundle, CallbackListener<Bundle> listener);
	void querySubscription(Context ctx, Bundle bundle, CallbackListener<Bundle> listener);
	void getChannelInfo(Context ctx, Bundle bundle);
}
