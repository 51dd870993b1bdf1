package com.sdk.commplatform.dynamic.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.CommplatformInterface;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.OnInitCompleteListener;
import com.sdk.commplatform.PageCallbackListener;
import com.sdk.commplatform.ProxyActivity;
import com.sdk.commplatform.ProxyService;
import com.sdk.commplatform.dynamic.android.config.PlatformTools;
import com.sdk.commplatform.dynamic.android.config.SDKChannelConfig;
import com.sdk.commplatform.dynamic.android.config.SDKSharePreference;
import com.sdk.commplatform.dynamic.android.database.ActiveRecordTableAdapter;
import com.sdk.commplatform.dynamic.android.database.RecordDataExTableAdapter;
import com.sdk.commplatform.dynamic.android.utils.DataReportUtils;
import com.sdk.commplatform.dynamic.android.utils.JniUtilsWrapper;
import com.sdk.commplatform.dynamic.android.utils.NetworkUtils;
import com.sdk.commplatform.dynamic.java.http.HttpCallback;
import com.sdk.commplatform.dynamic.android.ui.PlatformScreen;
import com.sdk.commplatform.dynamic.android.update.updateapp.DownloadService;
import com.sdk.commplatform.dynamic.java.http.login.data.AppFile;
import com.sdk.commplatform.dynamic.java.http.login.data.ExtSDKInfo;
import com.sdk.commplatform.dynamic.java.http.login.data.InitInfo;
import com.sdk.commplatform.dynamic.java.http.pay.data.CreatePayResultModel;
import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordDataExReqModel;
import com.sdk.commplatform.dynamic.java.log.Logger;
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
import com.sdk.commplatform.framework.util.SdkUtils;
import com.sdk.partner.FacadeSdk;
import com.sdk.platform.server.LicenceServer;
import com.sdk.platform.server.PlatformServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SDK's main class, which the host's facade loads by name and forwards every call to. It
 * talks to the payment platform, keeps the SDK's settings and records, and runs the SDK's timers.
 */
public class Commplatform implements CommplatformInterface {
    private static final String TAG = "NdCommplatform";
    /** The products of buying the app and of VIP. */
    static final String APP_PRODUCT = "app", VIP_PRODUCT = "vip";

    /** The context and activity the game started the SDK from. */
    static Context context;
    static Activity activity;
    static Context appContext;
    static CallbackListener<Integer> initCallback;
    static long initStartTime;
    static boolean loginInProgress;
    static boolean isThirdPaying;
    /** The SDK file's resources, as the host hands them over. */
    public static SdkResources sdkResources;

    final ArrayList<ExtSDKInfo> extSdkInfoList = new ArrayList<ExtSDKInfo>();
    InitInfo initInfo;
    private String dexPath;
    private AppInfo appInfo;
    private boolean initialized;
    private Timer timer;
    /** The signed-in user, or null. */
    private LoginInfo user;
    private MiscCallbackListener.OnSessionInvalidListener sessionInvalidListener;
    private MiscCallbackListener.OnSwitchAccountListener switchAccountListener;
    private CallbackListener<UserProfile> profileUpdateListener;
    private boolean restartWhenSwitchAccount;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /** The ads the SDK shows, as the ad service gave them. */
    String ads = "";
    private static PageCallbackListener.OnPauseCompleteListener pauseListener;

    public Commplatform() {
    }

    @Override
    public void setResource(SdkResources mResource) {
        sdkResources = mResource;
    }

    @Override
    public void setDexPath(String mPath) {
        dexPath = mPath;
    }

    SdkResources getSdkResources() {
        return sdkResources;
    }

    /** The context when it is an activity, else the activity the game started the SDK from. */
    Activity getActivity(Context ctx) {
        return ctx instanceof Activity ? (Activity) ctx : activity;
    }

    FacadeSdk getfacadeSdk(Context ctx) {
        return FacadeSdk.getInstance(ctx);
    }

    // ---- init

    /**
     * Loads the channel configuration and asks the platform for the app's settings; InitSuccessTask
     * then finishes init and tells the game. -9990: the SDK cannot run here (no channel
     * configuration); -9991: the platform did not accept the app.
     */
    @Override
    public void Init(int gameid, AppInfo mAppInfo, CallbackListener<Integer> callbackListener) {
        appInfo = mAppInfo;
        initCallback = callbackListener;
        context = mAppInfo.ctx;
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initStartTime = System.currentTimeMillis();
        if (SDKChannelConfig.getInstance().loadSystemConfig(context) != 0) {
            Logger.e(TAG, "init: no channel configuration");
            callbackListener.callback(-9990, -5);
            return;
        }
        InitInfo info = PlatformServer.init(String.valueOf(mAppInfo.getAppId()), mAppInfo.getAppKey());
        if (info == null) {
            DataReportUtils.submitInterfaceEvent("gameSDKAPI", "init", "fail", 0L);
            callbackListener.callback(-9991, -5);
            return;
        }
        initInfo = info;
        new InitSuccessTask(this).run();
    }

    @Override
    public int init(Activity activity, AppInfo mAppInfo, final OnInitCompleteListener listener) {
        mAppInfo.ctx = activity;
        Init(mAppInfo.getAppId(), mAppInfo, new CallbackListener<Integer>() {
            @Override
            public void callback(int code, Integer data) {
                listener.finishInitProcess(code);
            }
        });
        return 0;
    }

    @Override
    public void InitGameShell(int gameid, AppInfo mAppInfo, CallbackListener<Integer> callbackListener) {
        Init(gameid, mAppInfo, callbackListener);
    }

    @Override
    public void ClientInit(int gameid, AppInfo mAppInfo, String userinfo, CallbackListener<Integer> callbackListener) {
        Init(gameid, mAppInfo, callbackListener);
    }

    static void startAuthTokenTimer(Commplatform commplatform, int periodMs) {
        commplatform.schedule(new RefreshThread(commplatform), periodMs);
    }

    static void onInitData(Commplatform commplatform, InitInfo info) {
        commplatform.initInfo = info;
    }

    /** The ads changed: they are fetched from the ad service and cached. */
    static void updateAds(Commplatform commplatform, InitInfo info, String networkType) {
        commplatform.ads = PlatformServer.ads();
        SDKSharePreference.setAds(context, commplatform.ads);
        Logger.d(TAG, "ads updated for " + info.adTimeStamp + " on " + networkType);
    }

    /** Init is over: the partner SDKs the platform lists are started. */
    static void onInitEnd(Commplatform commplatform, String networkType) {
        Logger.d(TAG, "init end, network " + networkType);
        new Thread(new PartnerSdkInit(commplatform)).start();
    }

    /** Init is reported: this start of the app counts as an active record. */
    void onInitReported() {
        ActiveRecordTableAdapter.insert(appContext, System.currentTimeMillis());
    }

    /** The active-record timer: every tracePeriod minutes ActiveRecordTimerTask submits them. */
    void afterInitReported() {
        int period = 60000 * Math.max(1, initInfo.tracePeriod);
        timer().schedule(new ActiveRecordTimerTask(this), period, period);
    }

    /** Uploads the stored call records every queryIntervals minutes. */
    void startRecordDataTimer() {
        schedule(this::uploadRecords, 60000 * Math.max(1, initInfo.queryIntervals));
    }

    void saveSmsCodeList(String smsCode) {
        SDKSharePreference.setSmsCodeList(context, smsCode);
    }

    void completeInit() {
        initialized = true;
    }

    void loadCachedAds() {
        ads = SDKSharePreference.getAds(context);
    }

    void onInitCallbackEnd() {
        DataReportUtils.submitInterfaceEvent("gameSDKAPI", "init", "end", System.currentTimeMillis() - initStartTime);
    }

    // ---- timers and records

    private synchronized Timer timer() {
        if (timer == null) {
            timer = new Timer("gamesdk", true);
        }
        return timer;
    }

    private void schedule(final Runnable job, long periodMs) {
        timer().schedule(new Task(job), periodMs, periodMs);
    }

    /** A timer task that runs a job. */
    private static class Task extends TimerTask {
        private final Runnable job;

        Task(Runnable job) {
            this.job = job;
        }

        @Override
        public void run() {
            job.run();
        }
    }

    /** Sends the stored call records; RecordUploadCallback deletes those the platform took. */
    void uploadRecords() {
        RecordDataExReqModel model = RecordDataExTableAdapter.query(appContext);
        if (!model.recordList.isEmpty()) {
            PlatformServer.uploadRecords(model.recordList, new RecordUploadCallback(this, model));
        }
    }

    /** Sends the stored call records also when the SDK is not started, as after a boot. */
    public static void sendStoredRecords(Context ctx) {
        if (appContext == null) {
            appContext = ctx.getApplicationContext();
        }
        new Commplatform().uploadRecords();
    }

    void submitActiveRecord() {
        PlatformServer.submitActiveRecords(ActiveRecordTableAdapter.query(appContext));
    }

    /** Stores a pay record and sends it with the others at once. */
    void insertAndSendRecord(String resultCode, String recordParam) {
        RecordDataExTableAdapter.insert(appContext, recordParam, "0", resultCode);
        uploadRecords();
    }

    PayResult createPayResult(String cpParam) {
        return new PayResult();
    }

    /** The session ended: the user is signed out, and the game hears so. */
    void onSessionRefreshFailed() {
        boolean wasSignedIn = user != null;
        user = null;
        if (wasSignedIn && sessionInvalidListener != null) {
            sessionInvalidListener.onSessionInvalid();
        }
    }

    void onSessionRefreshed(String session, int expires) {
        LoginInfo current = user;
        if (current != null) {
            user = new LoginInfo(session, current.getUserId(), expires, current.getAccount(), current.getVipStatus(),
                    current.getVipType(), current.getVipPkgName());
        }
        JniUtilsWrapper.saveAuthToken(PlatformTools.getJniDbDir(appContext), session);
    }

    @Override
    public void destroy() {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        initialized = false;
    }

    // ---- payment

    @Override
    public int getSkuDetails(Context context, CallbackListener<List<SkuDetail>> listener) {
        List<SkuDetail> skuDetails = SDKChannelConfig.loadPriceTimer(context);
        listener.callback(skuDetails != null ? 0 : -1, skuDetails);
        return 0;
    }

    /**
     * Opens an order for the payment (the order listener hears of it), then pays it: the result
     * reaches the result listener through ThirdPayResultListener, -18003 when it is not paid. -1 when
     * the SDK is not initialised or the platform takes no order.
     */
    @Override
    public int uniPayExt2(Payment payment, Context ctx, CallbackListener<OrderInfo> orderListener,
            CallbackListener<PayResult> resultListener) {
        if (!initialized || !PlatformServer.createOrder(getSessionId(), payment.getTradeNo(), payment.getProductId(),
                payment.getAmount())) {
            return -1;
        }
        if (orderListener != null) {
            orderListener.callback(0, new OrderInfo());
        }
        isThirdPaying = true;
        boolean paid = PlatformServer.payState(payment.getTradeNo()) == PlatformServer.PAID;
        new ThirdPayResultListener(this, payment.getTradeNo(), payResult(payment.getNote()), ctx, resultListener, null, "-18003")
                .callback(paid ? 0 : -1, payment.getTradeNo());
        return 0;
    }

    @Override
    public int UniPayExt(Payment payment, Context ctx, CallbackListener<PayResult> listener) {
        return uniPayExt2(payment, ctx, null, listener);
    }

    private static CreatePayResultModel payResult(String cpParam) {
        CreatePayResultModel model = new CreatePayResultModel();
        model.cpParam = cpParam;
        return model;
    }

    /**
     * Opens an order for the serial as uniPayExt2 does and pays it through the partner SDK, whose
     * answer marks it at the platform; ThirdPayResultListener tells the listener, -18003 when it is not
     * paid. -1 when the SDK is not initialised or the platform takes no order.
     */
    @Override
    public int UniPay(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener) {
        if (!initialized || !PlatformServer.createOrder(getSessionId(), info.getSerial(), info.getProductId(),
                info.getPrice() * info.getCount())) {
            return -1;
        }
        final ThirdPayResultListener done = new ThirdPayResultListener(this, info.getSerial(), payResult(info.getSerial()), ctx, null,
                listener, "-18003");
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("serial", info.getSerial());
        para.put("productId", info.getProductId());
        para.put("price", info.getPrice() * info.getCount());
        isThirdPaying = true;
        getfacadeSdk(ctx).invokeAPI(FacadeSdk.API_PAY, "ydmm", para, (code, message) -> {
            if (code == 0) {
                PlatformServer.partnerPaid(info.getSerial());
            }
            done.callback(code == 0 ? 0 : -1, message);
        });
        return 0;
    }

    @Override
    public int uniPayAsyn(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener) {
        return UniPay(info, ctx, listener);
    }

    @Override
    public int UniPayAsyn(BuyInfo info, Context ctx, MiscCallbackListener.OnPayProcessListener listener) {
        return UniPay(info, ctx, listener);
    }

    /** Pays for count of a prop with the user's coins, one coin each: 0 paid, -1 not. */
    @Override
    public int uniPayForCoin(String mPropName, int mPropCount, String callbackInfo, Context ctx) {
        return PlatformServer.payCoins(getSessionId(), mPropCount) ? 0 : -1;
    }

    @Override
    public void checkPaySuccess(String out_trade_no, Context ctx, CallbackListener<Boolean> listener) {
        listener.callback(0, PlatformServer.payState(out_trade_no) == PlatformServer.PAID);
    }

    /** -19032 for an order the platform does not know. */
    @Override
    public void SearchPayResultInfo(String out_trade_no, Context ctx, CallbackListener<PayResultInfo> listener) {
        int state = PlatformServer.payState(out_trade_no);
        if (state == PlatformServer.UNKNOWN) {
            listener.callback(-19032, null);
        } else {
            listener.callback(0, new PayResultInfo(out_trade_no, state == PlatformServer.PAID));
        }
    }

    /** -1 without a signed-in user. */
    @Override
    public void getVirtualBalance(Context ctx, CallbackListener<Double> listener) {
        Double balance = PlatformServer.balance(getSessionId());
        listener.callback(balance != null ? 0 : -1, balance);
    }

    /** Shows the signed-in user's paid orders; -1 without a signed-in user. */
    @Override
    public int queryBills(Context context) {
        if (!isLogined()) {
            return -1;
        }
        List<String> bills = PlatformServer.bills(getSessionId());
        new AlertDialog.Builder(getActivity(context))
                .setTitle(string("bills_title"))
                .setItems(bills.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return 0;
    }

    /** One of the SDK's own strings, by name. */
    private static String string(String name) {
        Resources res = sdkResources.getResources();
        return res.getString(res.getIdentifier(name, "string", Commplatform.class.getPackage().getName()));
    }

    /** A request to the platform goes out only on a network; without one it ends in a connect error. */
    private static boolean online(Context ctx, HttpCallback callback) {
        if ("none".equals(NetworkUtils.getNetworkTypeName(ctx))) {
            callback.onConnectError(null, -1);
            return false;
        }
        return true;
    }

    // ---- bundles, subscriptions and VIP

    @Override
    public int getBundleInfo(Context ctx, CallbackListener<BundleList<BundleInfo>> listener) {
        BundleInfoCallback answer = new BundleInfoCallback(this, listener, System.currentTimeMillis(), ctx);
        if (online(ctx, answer)) {
            answer.getPkgInfoSuccess(PlatformServer.bundles());
        }
        return 0;
    }

    /** Buys a product; the platform's result code reaches the listener through SubscribeResultCallback. */
    private int subscribe(Context ctx, String productId, CallbackListener listener) {
        SubscribeResultCallback answer = new SubscribeResultCallback(this, ctx, listener);
        if (online(ctx, answer)) {
            PlatformServer.subscribe(getSessionId(), productId, answer);
        }
        return 0;
    }

    @Override
    public int subscribeBundle(Context ctx, String productId, String callbackInfo, CallbackListener<Integer> listener) {
        return subscribe(ctx, productId, listener);
    }

    @Override
    public int buyApp(Context ctx, CallbackListener<Integer> listener) {
        return subscribe(ctx, APP_PRODUCT, listener);
    }

    /** Once VIP is bought, its package is stored for ClientLogin4HiGame and the user is VIP. */
    @Override
    public int subVIP(Context ctx, final CallbackListener<Integer> listener) {
        return subscribe(ctx, VIP_PRODUCT, new CallbackListener<Integer>() {
            @Override
            public void callback(int code, Integer data) {
                if (code == 0) {
                    SDKSharePreference.setVipPackageID(context, VIP_PRODUCT);
                    vipChanged(1);
                }
                listener.callback(code, data);
            }
        });
    }

    /** The signed-in user's VIP status follows their subscription. */
    private void vipChanged(int vipStatus) {
        LoginInfo current = user;
        if (current != null) {
            user = new LoginInfo(current.getToken(), current.getUserId(), current.getExpires(), current.getAccount(), vipStatus,
                    current.getVipType(), current.getVipPkgName());
        }
    }

    /** (0, 1) when the signed-in user has bought the app, (0, 0) when not. */
    @Override
    public int checkAppSubscription(Context ctx, CallbackListener<Integer> listener) {
        listener.callback(0, PlatformServer.isSubscribed(getSessionId(), APP_PRODUCT) ? 1 : 0);
        return 0;
    }

    /** Subscribes to the Bundle's "pkgId"; the listener gets the Bundle back when it went through. */
    @Override
    public int subscribePkg(Context ctx, Bundle bundle, CallbackListener<Bundle> listener) {
        return subscribe(ctx, bundle.getString("pkgId"), new PkgAnswer(bundle, listener));
    }

    /** A subscription's result, given as the package's Bundle. */
    private static class PkgAnswer extends CallbackListener<Integer> {
        private final Bundle pkg;
        private final CallbackListener<Bundle> listener;

        PkgAnswer(Bundle pkg, CallbackListener<Bundle> listener) {
            this.pkg = pkg;
            this.listener = listener;
        }

        @Override
        public void callback(int code, Integer data) {
            listener.callback(code, code == 0 ? pkg : null);
        }
    }

    /** Puts "subscribed" into the Bundle: whether the user holds its "pkgId". */
    @Override
    public void querySubscription(Context ctx, Bundle bundle, CallbackListener<Bundle> listener) {
        bundle.putBoolean("subscribed", PlatformServer.isSubscribed(getSessionId(), bundle.getString("pkgId")));
        listener.callback(0, bundle);
    }

    @Override
    public int getMyBundle(Context ctx, int pageNumber, CallbackListener<MyBundleList<MyBundleInfo>> listener) {
        MyBundleListCallback answer = new MyBundleListCallback(this, listener, System.currentTimeMillis());
        if (online(ctx, answer)) {
            MyBundleList<MyBundleInfo> mine = PlatformServer.myBundles(getSessionId());
            if (mine != null) {
                answer.getPkgListSuccess(mine);
            } else {
                answer.getPkgListFail();
            }
        }
        return 0;
    }

    /**
     * Asks the player to confirm; UnsubVipChoice tells the listener: -12 when they keep VIP, 0
     * when it is ended. -1 when the user holds no VIP.
     */
    @Override
    public int unSubVIP(Context ctx, CallbackListener<Integer> listener) {
        if (!PlatformServer.isSubscribed(getSessionId(), VIP_PRODUCT)) {
            return -1;
        }
        final UnsubVipChoice answer = new UnsubVipChoice(this, ctx, listener);
        new AlertDialog.Builder(getActivity(ctx))
                .setMessage(string("vip_unsubscribe_ask"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    PlatformServer.unsubscribe(getSessionId(), VIP_PRODUCT);
                    SDKSharePreference.setVipPackageID(context, "");
                    vipChanged(0);
                    answer.onOK();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> answer.onCancel())
                .setCancelable(false)
                .show();
        return 0;
    }

    // ---- gifts

    @Override
    public int getGiftList(Context ctx, int state, String model, int limit, int online, CallbackListener<GiftList<Bundle>> listener) {
        GiftListRequestCallback answer = new GiftListRequestCallback(this, ctx, listener);
        if (online(ctx, answer)) {
            answer.getGiftListSuccess(PlatformServer.gifts(state, limit));
        }
        return 0;
    }

    @Override
    public int getMyGifts(Context ctx, int state, int page, CallbackListener<GiftList<Bundle>> listener) {
        GiftListRequestCallback answer = new GiftListRequestCallback(this, ctx, listener);
        if (online(ctx, answer)) {
            GiftList<Bundle> mine = PlatformServer.myGifts(getSessionId());
            if (mine != null) {
                answer.getSubGiftListSuccess(mine);
            } else {
                answer.getSubGiftListFailed();
            }
        }
        return 0;
    }

    @Override
    public int getMyGift(Context ctx, int pageNumber, CallbackListener<MyGiftList<MyGiftInfo>> listener) {
        MyGiftListCallback answer = new MyGiftListCallback(this, listener, System.currentTimeMillis());
        if (online(ctx, answer)) {
            MyGiftList<MyGiftInfo> mine = PlatformServer.myGift(getSessionId());
            if (mine != null) {
                answer.getMyGiftSuccess(mine);
            } else {
                answer.getMyGiftFailure();
            }
        }
        return 0;
    }

    /** Claims an open gift: its code, or -1 when it cannot be had. */
    @Override
    public int getGift(Context ctx, String giftID, String model, CallbackListener<String> listener) {
        String code = PlatformServer.claimGift(getSessionId(), giftID);
        listener.callback(code != null ? 0 : -1, code);
        return 0;
    }

    // ---- licence

    /** Asks the licence server; the listener gets its answer (0 when the app is licensed). */
    @Override
    public int validApp(Context ctx, String unionID, String appKey, String gaID, CallbackListener<Integer> listener) {
        int answer = LicenceServer.check(unionID, appKey, gaID);
        listener.callback(answer, answer);
        return 0;
    }

    /** A request failed: the listener gets -1. */
    static void handleFailure(Commplatform commplatform, Context ctx, CallbackListener listener) {
        listener.callback(-1, null);
    }

    /** Pays the order para through the partner SDK: (0, 0) when paid, else (-1, -28004). */
    static void handleSdkResult(Commplatform commplatform, Context ctx, final String para, final CallbackListener listener) {
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("order", para);
        commplatform.getfacadeSdk(ctx).invokeAPI(FacadeSdk.API_PAY, "ydmm", order, (code, message) -> {
            if (code == 0) {
                PlatformServer.confirm(para);
                listener.callback(0, 0);
            } else {
                listener.callback(-1, -28004);
            }
        });
    }

    /** 0 paid, -18003 not paid, -19032 no such order. */
    @Override
    public int queryPayment(QueryPayment payment, Context context, CallbackListener<PaymentState> listener) {
        int state = PlatformServer.payState(payment.getTradeNo());
        if (state == PlatformServer.UNKNOWN) {
            listener.callback(-19032, null);
        } else {
            listener.callback(state == PlatformServer.PAID ? 0 : -18003, new PaymentState(payment.getTradeNo()));
        }
        return 0;
    }

    /** Asks the player whether to leave: leaving runs the exit listener, staying the resume one. */
    @Override
    public void gameResumeOrExit(Context context, final CallbackListener<Integer> resumeListener,
            final CallbackListener<Integer> exitListener) {
        new AlertDialog.Builder(getActivity(context))
                .setMessage(string("exit_message"))
                .setPositiveButton(string("exit_leave"), (dialog, which) -> exitListener.callback(0, 0))
                .setNegativeButton(string("exit_stay"),
                        (dialog, which) -> resumeListener.callback(0, 0))
                .setCancelable(false)
                .show();
    }

    // ---- account

    /**
     * Signs in through the game center app; GameCenterLoginListener takes its answer: its account signs
     * in here, a cancel gives -12, anything else falls back to the stored account.
     */
    @Override
    public void Login(Context ctx, MiscCallbackListener.OnLoginProcessListener listener) {
        loginInProgress = true;
        PlatformServer.signInWithGameCenter(new GameCenterLoginListener(this, listener, ctx, 0));
    }

    @Override
    public void loginEx(Context ctx, MiscCallbackListener.OnLoginProcessListener listener) {
        Login(ctx, listener);
    }

    @Override
    public void ClientLogin(Context ctx, MiscCallbackListener.OnLoginProcessListener listener) {
        Login(ctx, listener);
    }

    /** Signs in like Login, as a new player; the title is what the game shows meanwhile. */
    @Override
    public int GuestRegist(Context ctx, String loadingTitle, MiscCallbackListener.OnLoginProcessListener listener) {
        Logger.d(TAG, "GuestRegist " + loadingTitle);
        Login(ctx, listener);
        return 0;
    }

    /** Signs the account in at the platform: 0 when it did, -1 when the platform refused. */
    static void doAutoLogin(Commplatform commplatform, Context ctx, MiscCallbackListener.OnLoginProcessListener listener,
            String userAccount, int type) {
        LoginInfo info = PlatformServer.login(userAccount);
        if (info != null) {
            commplatform.signedIn(info);
        }
        loginInProgress = false;
        listener.finishLoginProcess(info != null ? 0 : -1);
    }

    /** Signs in with the account stored from an earlier sign-in, or fails with -1 without one. */
    static void loginFallback(Commplatform commplatform, MiscCallbackListener.OnLoginProcessListener listener, int autoLoginType) {
        String account = SDKSharePreference.getAutoLoginAccount(context);
        if (account.length() == 0) {
            loginInProgress = false;
            listener.finishLoginProcess(-1);
        } else {
            doAutoLogin(commplatform, context, listener, account, autoLoginType);
        }
    }

    private void signedIn(LoginInfo info) {
        LoginInfo previous = user;
        user = info;
        SDKSharePreference.setAutoLoginAccount(context, info.getAccount());
        if (previous != null && !previous.getUserId().equals(info.getUserId()) && switchAccountListener != null) {
            switchAccountListener.onSwitchAccount(0);
        }
        if (profileUpdateListener != null) {
            profileUpdateListener.callback(0, new UserProfile());
        }
    }

    /** The signed-in user as the platform knows them; -1 when nobody is signed in there. */
    @Override
    public void LoginService(Context context, CallbackListener<LoginInfo> listener) {
        LoginInfo info = PlatformServer.currentUser();
        if (info != null) {
            signedIn(info);
        }
        listener.callback(info != null ? 0 : -1, info);
    }

    @Override
    public void ClientLogin4HiGame(Context ctx, Bundle bundle, MiscCallbackListener.OnClientLoginProcessListener listener) {
        loginInProgress = true;
        LoginService(ctx, new ClientLoginCallback(this, listener));
    }

    /** Ends the session at the platform too. */
    @Override
    public void Logout(int gameid, Context ctx) {
        PlatformServer.signOut(getSessionId());
        user = null;
    }

    @Override
    public LoginStatus getLoginStatus() {
        return user != null ? LoginStatus.AccountLogin : LoginStatus.NotLogin;
    }

    @Override
    public boolean isLogined() {
        return user != null;
    }

    @Override
    public String getSessionId() {
        LoginInfo current = user;
        return current != null ? current.getToken() : null;
    }

    @Override
    public String getLoginUin() {
        LoginInfo current = user;
        return current != null ? current.getUserId() : null;
    }

    @Override
    public void setOnSessionInvalidListener(MiscCallbackListener.OnSessionInvalidListener listener) {
        sessionInvalidListener = listener;
    }

    @Override
    public void setOnSwitchAccountListener(MiscCallbackListener.OnSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    @Override
    public void setRestartWhenSwitchAccount(boolean restart) {
        restartWhenSwitchAccount = restart;
    }

    @Override
    public boolean isRestartWhenSwitchAccount() {
        return restartWhenSwitchAccount;
    }

    /** The signed-in user's data; -1 when nobody is signed in. */
    @Override
    public int getProfile(Context context, CallbackListener<Bundle> listener) {
        LoginInfo current = user;
        if (current == null) {
            return -1;
        }
        Bundle profile = new Bundle();
        profile.putString("userId", current.getUserId());
        profile.putString("account", current.getAccount());
        profile.putInt("vipStatus", current.getVipStatus());
        profile.putInt("vipType", current.getVipType());
        listener.callback(0, profile);
        return 0;
    }

    /** Told with each sign-in that changes the profile. */
    @Override
    public void setProfileUpdateListener(CallbackListener<UserProfile> listener) {
        profileUpdateListener = listener;
    }

    /** 1 turns the SDK's debug log on, 0 off. */
    @Override
    public void setDebugMode(int mode) {
        Logger.setDebug(mode != 0);
    }

    @Override
    public void SetDebugMode(Context context, boolean isDebug, int logReportStrategy, int logLevel) {
        Logger.setDebug(isDebug);
    }

    /** The orientation the SDK's own screens take. */
    @Override
    public void setScreenOrientation(int gameOrientation) {
        screenOrientation = gameOrientation;
    }

    // ---- platform screens

    /** Opens one of the platform's pages (ui.PlatformScreen) in the host's ProxyActivity, in the SDK's orientation. */
    private int openScreen(Context ctx, String page, String setting) {
        Intent intent = new Intent(ctx, ProxyActivity.class);
        intent.putExtra(ProxyService.EXTRA_CLASS, PlatformScreen.class.getName());
        intent.putExtra(PlatformScreen.PAGE, page);
        intent.putExtra(PlatformScreen.SETTING, setting);
        intent.putExtra(PlatformScreen.ORIENTATION, screenOrientation);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        return 0;
    }

    @Override
    public int enterSetting(SetEnum setId, Context ctx) {
        return openScreen(ctx, PlatformScreen.SETTING, string("setting_" + setId.name()));
    }

    /** The signed-in user's account page; -1 without a signed-in user. */
    @Override
    public int enterUserSetting(int gameId, Context ctx) {
        return isLogined() ? openScreen(ctx, PlatformScreen.USER, null) : -1;
    }

    @Override
    public int enterUserSetting(Context ctx) {
        return enterUserSetting(getAppId(), ctx);
    }

    @Override
    public int userFeedback(Context ctx) {
        return openScreen(ctx, PlatformScreen.FEEDBACK, null);
    }

    /** The pause page; the listener hears when the player leaves it. */
    @Override
    public void pause(PageCallbackListener.OnPauseCompleteListener listener) {
        pauseListener = listener;
        openScreen(listener.getContext(), PlatformScreen.PAUSE, null);
    }

    public static void pauseCompleted() {
        PageCallbackListener.OnPauseCompleteListener listener = pauseListener;
        pauseListener = null;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** Starts the download of an app update the platform offers, or says the app is the latest. */
    @Override
    public void checkVersion(String appKey, String appVersion, Activity activity) {
        String url = PlatformServer.latestVersion(appKey, appVersion);
        if (url.length() == 0) {
            PlatformTools.showToast(activity, string("latest_version"));
        } else {
            AppFile app = new AppFile();
            app.url = url;
            startUpdate(app, activity);
        }
    }

    /**
     * Downloads the app update: the whole file when it has a url, else the patch. Once the file is
     * complete, DownloadService finds it, checks it and opens the installer.
     */
    static void startUpdate(AppFile app, Activity host) {
        boolean whole = app.url != null && !app.url.equals("");
        final DownloadService[] update = new DownloadService[1];
        Handler progress = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == DownloadService.DOWNLOAD_COMPLETE) {
                update[0].startDownload();
            } else if (msg.what == DownloadService.DOWNLOAD_PROCESS) {
                Logger.d(TAG, "app update " + msg.arg1 + "%");
            }
            return true;
        });
        update[0] = new DownloadService(app.url, app.patchURL, 0, host, progress, whole);
        update[0].startDownload();
    }

    // ---- the calls this game does not use yet

    @Override
    public int getAppId() {
        return appInfo == null ? -1 : appInfo.getAppId();
    }

    @Override
    public String getAppName() {
        return appContext == null ? null : appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    /** The SdkVersion of the SDK file in use, from its config.properties. */
    @Override
    public String getSDKVersion() {
        Map<String, Object> config = SdkUtils.readReportConfig(SdkUtils.getSDKFilePath());
        return config != null ? (String) config.get("sdk_version") : null;
    }

    /** The channel configuration's values, under their names. */
    @Override
    public void getChannelInfo(Context ctx, Bundle bundle) {
        SDKChannelConfig config = SDKChannelConfig.getInstance();
        bundle.putString("channel", config.getChannel());
        bundle.putString("subProjectID", config.getSubProjectID());
        bundle.putString("appId", config.getAppId());
        bundle.putInt("appType", config.getAppType());
        bundle.putString("shellType", config.getShellType());
        bundle.putString("currentSdkStaticVersion", config.getCurrentSdkStaticVersion());
        bundle.putString("providerList", config.getProviderList());
        bundle.putString("featureList", config.getFeatureList());
    }
}
