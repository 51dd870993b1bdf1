/*
 * Stand-in for the payment platform's server (a service, not rebuilt), answering the SDK plugin's
 * calls in this process. Init answers with the app's settings (no app update, no partner SDKs).
 * Billing answers unpaid unless a test's own call marks a payment (an order's trade number or a
 * product) paid, and the signed-in user has no coins unless a test's own call gives some;
 * sign-in answers that no user is signed in unless a test's own call signs one in; the calls for a
 * user act only for the session of the signed-in user, and a sign-out ends it. It sells two
 * bundles and the VIP and app subscriptions and refuses any other product, offers two gifts, and
 * takes record uploads and keeps them. A test's own calls can offer an app update, list partner SDKs and change the ads. The ad
 * service is played here too: it serves two banners for the current ad time stamp.
 */
package com.sdk.platform.server;

import com.huawei.higame.impl.LoginListener;
import android.os.Bundle;

import com.sdk.commplatform.dynamic.java.http.login.callback.SessionRefreshCallback;
import com.sdk.commplatform.dynamic.java.http.login.data.ExtSDKInfo;
import com.sdk.commplatform.dynamic.java.http.login.data.InitInfo;
import com.sdk.commplatform.dynamic.java.http.recorddata.callback.RecordDataCallback;
import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordModelEx;
import com.sdk.commplatform.dynamic.java.http.pay.callback.SubscribeCallback;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlatformServer {
    /** Order states. */
    public static final int UNKNOWN = 0, UNPAID = 1, PAID = 2;
    /** The products of buying the app and of VIP. */
    public static final String APP = "app", VIP = "vip";
    /** The answer to a purchase of a product the platform does not sell. */
    public static final int NOT_SOLD = 9904;

    private static final Map<String, Integer> orders = new HashMap<String, Integer>();
    /** Each order's user (null when nobody was signed in). */
    private static final Map<String, String> owners = new HashMap<String, String>();
    private static final Set<String> paid = new HashSet<String>();
    private static final List<RecordModelEx> records = new ArrayList<RecordModelEx>();
    private static final List<Long> activeRecords = new ArrayList<Long>();
    private static final Set<String> subscriptions = new HashSet<String>();
    private static final Map<String, String> claimedGifts = new HashMap<String, String>();
    private static final List<ExtSDKInfo> partnerSdks = new ArrayList<ExtSDKInfo>();
    private static final List<String> feedback = new ArrayList<String>();
    private static String updateUrl = "";
    private static String adTimeStamp = "";
    private static double coins;
    private static LoginInfo user;
    private static int sessions;

    // ---- a test's own calls

    /** The payment with this trade number is paid, now or when it is made. */
    public static synchronized void markPaid(String tradeNo) {
        paid.add(tradeNo);
    }

    /** The user with this id and account is signed in (no VIP). */
    public static synchronized void signIn(String userId, String account) {
        user = new LoginInfo(newSession(), userId, 60, account, 0, 0, "");
    }

    /** The signed-in user's coins. */
    public static synchronized void setCoins(double amount) {
        coins = amount;
    }

    /** Init offers the app update at this url (whole file); "" offers none. */
    public static synchronized void offerUpdate(String url) {
        updateUrl = url;
    }

    /** Init lists this partner SDK for the app. */
    public static synchronized void listPartnerSdk(String providerId, String pid, String appid, String appSecret) {
        ExtSDKInfo sdk = new ExtSDKInfo();
        sdk.providerId = providerId;
        sdk.pid = pid;
        sdk.appid = appid;
        sdk.appSecret = appSecret;
        partnerSdks.add(sdk);
    }

    /** The ads change: init gives this time stamp. */
    public static synchronized void setAdTimeStamp(String timeStamp) {
        adTimeStamp = timeStamp;
    }

    /** The feedback players sent. */
    public static synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    public static synchronized void reset() {
        partnerSdks.clear();
        feedback.clear();
        updateUrl = "";
        adTimeStamp = "";
        subscriptions.clear();
        claimedGifts.clear();
        coins = 0;
        user = null;
        sessions = 0;
        orders.clear();
        owners.clear();
        paid.clear();
        records.clear();
        activeRecords.clear();
    }

    /** The records uploaded so far. */
    public static synchronized List<RecordModelEx> uploadedRecords() {
        return new ArrayList<RecordModelEx>(records);
    }

    // ---- the SDK's calls

    /** The app's settings, or null for an app without a key. */
    public static InitInfo init(String appId, String appKey) {
        if (appKey == null || appKey.length() == 0) {
            return null;
        }
        InitInfo info = new InitInfo();
        info.authTokenExpires = 60;
        info.expire = 30;
        info.tracePeriod = 10;
        info.queryIntervals = 5;
        info.maxQueryInterVal = 60;
        info.nonce = Long.toHexString(System.nanoTime());
        info.hostingInfo.hostingUrl = "https://platform.example/hosting/" + appId;
        synchronized (PlatformServer.class) {
            info.appFile.url = updateUrl;
            info.extSDKInfoList.addAll(partnerSdks);
            info.adTimeStamp = adTimeStamp;
        }
        return info;
    }

    /** Whether the session is the signed-in user's. */
    private static boolean isSession(String session) {
        return user != null && user.getToken().equals(session);
    }

    /** Ends the session when it is the signed-in user's. */
    public static synchronized void signOut(String session) {
        if (isSession(session)) {
            user = null;
        }
    }

    /** Opens an order for a payment, for the session's user; a trade number can be used once. */
    public static synchronized boolean createOrder(String session, String tradeNo, String productId, double amount) {
        if (tradeNo == null || orders.containsKey(tradeNo) || amount < 0) {
            return false;
        }
        orders.put(tradeNo, UNPAID);
        owners.put(tradeNo, isSession(session) ? user.getUserId() : null);
        return true;
    }

    /** The partner SDK was paid for the order: it is paid. */
    public static synchronized void partnerPaid(String tradeNo) {
        if (orders.containsKey(tradeNo)) {
            paid.add(tradeNo);
        }
    }

    /** UNKNOWN for a trade number without an order, else whether it is paid. */
    public static synchronized int payState(String tradeNo) {
        if (!orders.containsKey(tradeNo)) {
            return UNKNOWN;
        }
        return paid.contains(tradeNo) ? PAID : UNPAID;
    }

    public static synchronized void uploadRecords(List<RecordModelEx> batch, RecordDataCallback callback) {
        records.addAll(batch);
        callback.recordDataSuccess(String.valueOf(batch.size()));
    }

    public static synchronized void submitActiveRecords(List<Long> times) {
        activeRecords.addAll(times);
    }

    /** The active records submitted so far (their times). */
    public static synchronized List<Long> activeRecords() {
        return new ArrayList<Long>(activeRecords);
    }

    /** The signed-in user's coins, or null for another session. */
    public static synchronized Double balance(String session) {
        return isSession(session) ? coins : null;
    }

    /** Pays with the signed-in user's coins; false for another session or without enough coins. */
    public static synchronized boolean payCoins(String session, double amount) {
        if (!isSession(session) || amount < 0 || coins < amount) {
            return false;
        }
        coins -= amount;
        return true;
    }

    /** The trade numbers of the session user's paid orders. */
    public static synchronized List<String> bills(String session) {
        List<String> bills = new ArrayList<String>();
        for (String tradeNo : orders.keySet()) {
            if (paid.contains(tradeNo) && isSession(session) && user.getUserId().equals(owners.get(tradeNo))) {
                bills.add(tradeNo);
            }
        }
        return bills;
    }

    public static BundleList<BundleInfo> bundles() {
        BundleList<BundleInfo> bundles = new BundleList<BundleInfo>();
        bundles.add(new BundleInfo("starter_pack", "Starter pack", 1.99));
        bundles.add(new BundleInfo("pro_pack", "Pro pack", 9.99));
        return bundles;
    }

    /** Whether the platform sells the product: a bundle, the app or VIP. */
    private static boolean sells(String productId) {
        for (BundleInfo bundle : bundles()) {
            if (bundle.getProductId().equals(productId)) {
                return true;
            }
        }
        return APP.equals(productId) || VIP.equals(productId);
    }

    /**
     * Buys or subscribes the session's user to a product: 9903 when it is paid, 9905 when it is to
     * be paid through the partner SDK (para names the order), 9995 for another session, NOT_SOLD
     * for a product it does not sell.
     */
    public static void subscribe(String session, String productId, SubscribeCallback callback) {
        int code;
        synchronized (PlatformServer.class) {
            code = !isSession(session) ? 9995 : !sells(productId) ? NOT_SOLD : paid.contains(productId) ? 9903 : 9905;
            if (code == 9903) {
                subscriptions.add(productId);
            }
        }
        callback.subscribeResult(code, productId);
    }

    /** The partner SDK was paid for the order: the user holds its product. */
    public static synchronized void confirm(String productId) {
        subscriptions.add(productId);
    }

    public static synchronized boolean isSubscribed(String session, String productId) {
        return isSession(session) && subscriptions.contains(productId);
    }

    public static synchronized boolean unsubscribe(String session, String productId) {
        return isSession(session) && subscriptions.remove(productId);
    }

    /** The bundles the session's user holds, or null for another session. */
    public static synchronized MyBundleList<MyBundleInfo> myBundles(String session) {
        if (!isSession(session)) {
            return null;
        }
        MyBundleList<MyBundleInfo> mine = new MyBundleList<MyBundleInfo>();
        for (BundleInfo bundle : bundles()) {
            if (subscriptions.contains(bundle.getProductId())) {
                mine.add(new MyBundleInfo(bundle.getProductId()));
            }
        }
        return mine;
    }

    /** The gifts on offer in a state (1 open, 2 ended), at most limit of them. */
    public static GiftList<Bundle> gifts(int state, int limit) {
        GiftList<Bundle> gifts = new GiftList<Bundle>();
        String[][] offer = { { "gift_arrows", "Free arrows", "1" }, { "gift_bow", "Bow skin", "2" } };
        for (String[] gift : offer) {
            if (gifts.size() < limit && Integer.parseInt(gift[2]) == state) {
                Bundle bundle = new Bundle();
                bundle.putString("giftId", gift[0]);
                bundle.putString("name", gift[1]);
                bundle.putInt("state", state);
                gifts.add(bundle);
            }
        }
        return gifts;
    }

    /** The code of an open gift for the session's user (the same on each claim), or null. */
    public static synchronized String claimGift(String session, String giftId) {
        if (!isSession(session) || gifts(1, 10).stream().noneMatch(g -> g.getString("giftId").equals(giftId))) {
            return null;
        }
        if (!claimedGifts.containsKey(giftId)) {
            claimedGifts.put(giftId, giftId.toUpperCase() + "-" + (claimedGifts.size() + 1));
        }
        return claimedGifts.get(giftId);
    }

    /** The session user's claimed gifts as Bundles, or null for another session. */
    public static synchronized GiftList<Bundle> myGifts(String session) {
        if (!isSession(session)) {
            return null;
        }
        GiftList<Bundle> mine = new GiftList<Bundle>();
        for (Map.Entry<String, String> gift : claimedGifts.entrySet()) {
            Bundle bundle = new Bundle();
            bundle.putString("giftId", gift.getKey());
            bundle.putString("code", gift.getValue());
            mine.add(bundle);
        }
        return mine;
    }

    /** The session user's claimed gifts, or null for another session. */
    public static synchronized MyGiftList<MyGiftInfo> myGift(String session) {
        if (!isSession(session)) {
            return null;
        }
        MyGiftList<MyGiftInfo> mine = new MyGiftList<MyGiftInfo>();
        for (Map.Entry<String, String> gift : claimedGifts.entrySet()) {
            mine.add(new MyGiftInfo(gift.getKey(), gift.getValue()));
        }
        return mine;
    }

    /** The ad service: the banners for the current time stamp. */
    public static synchronized String ads() {
        return "banner-1@" + adTimeStamp + ",banner-2@" + adTimeStamp;
    }

    /** The app update on offer: its url, or "" when the app is the latest. */
    public static synchronized String latestVersion(String appKey, String appVersion) {
        return updateUrl;
    }

    public static synchronized void sendFeedback(String text) {
        feedback.add(text);
    }

    private static String newSession() {
        return "session-" + (++sessions);
    }

    /** The signed-in user, VIP while they hold the VIP subscription, or null. */
    public static synchronized LoginInfo currentUser() {
        return user == null ? null : new LoginInfo(user.getToken(), user.getUserId(), user.getExpires(), user.getAccount(),
                subscriptions.contains(VIP) ? 1 : 0, user.getVipType(), user.getVipPkgName());
    }

    /** Signs in the account when it is the signed-in user's, else null. */
    public static synchronized LoginInfo login(String account) {
        return user != null && user.getAccount().equals(account) ? currentUser() : null;
    }

    /** The game center app's sign-in: the signed-in user's account, or 2 (not signed in). */
    public static void signInWithGameCenter(LoginListener listener) {
        LoginInfo current = currentUser();
        if (current != null) {
            listener.loginResult(0, current.getAccount(), current.getAccount(), current.getExpires(), current.getToken());
        } else {
            listener.loginResult(2, null, null, 0, null);
        }
    }

    /** A new session for the signed-in user's current one; a failure for any other. */
    public static void refreshSession(String sessionId, SessionRefreshCallback callback) {
        String session = null;
        int expires = 0;
        synchronized (PlatformServer.class) {
            if (user != null && user.getToken().equals(sessionId)) {
                user = new LoginInfo(newSession(), user.getUserId(), user.getExpires(), user.getAccount(), 0, 0, "");
                session = user.getToken();
                expires = (int) user.getExpires();
            }
        }
        if (session != null) {
            callback.sessionRefreshSuccess(session, expires);
        } else {
            callback.sessionRefreshFailure(-1);
        }
    }
}
