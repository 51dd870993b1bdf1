/*
 * Stand-in for the payment platform's server (a service, not rebuilt), answering the SDK plugin's
 * calls in this process. Init answers with the app's settings (no app update, no partner SDKs).
 * Billing answers unpaid unless a test's own call marks a payment (an order's trade number or a
 * product) paid, and the signed-in user has no coins unless a test's own call gives some;
 * sign-in answers that no user is signed in unless a test's own call signs one in. It sells two
 * bundles and the VIP and app subscriptions, offers two gifts, and takes record uploads and keeps
 * them. A test's own calls can offer an app update, list partner SDKs and change the ads. The ad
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

    private static final Map<String, Integer> orders = new HashMap<String, Integer>();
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

    /** Opens an order for a payment; a trade number can be used once. */
    public static synchronized boolean createOrder(String tradeNo, String productId, double amount) {
        if (tradeNo == null || orders.containsKey(tradeNo) || amount < 0) {
            return false;
        }
        orders.put(tradeNo, UNPAID);
        return true;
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

    /** The signed-in user's coins, or null when nobody is signed in. */
    public static synchronized Double balance() {
        return user != null ? coins : null;
    }

    /** Pays with the signed-in user's coins; false without a user or without enough coins. */
    public static synchronized boolean payCoins(double amount) {
        if (user == null || amount < 0 || coins < amount) {
            return false;
        }
        coins -= amount;
        return true;
    }

    /** The paid orders' trade numbers. */
    public static synchronized List<String> bills() {
        List<String> bills = new ArrayList<String>();
        for (String tradeNo : orders.keySet()) {
            if (paid.contains(tradeNo)) {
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

    /**
     * Buys or subscribes the signed-in user to a product: 9903 when it is paid, 9905 when it is to
     * be paid through the partner SDK (para names the order), 9995 without a signed-in user.
     */
    public static void subscribe(String productId, SubscribeCallback callback) {
        int code;
        synchronized (PlatformServer.class) {
            code = user == null ? 9995 : paid.contains(productId) ? 9903 : 9905;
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

    public static synchronized boolean isSubscribed(String productId) {
        return user != null && subscriptions.contains(productId);
    }

    public static synchronized boolean unsubscribe(String productId) {
        return user != null && subscriptions.remove(productId);
    }

    /** The bundles the signed-in user holds, or null without a user. */
    public static synchronized MyBundleList<MyBundleInfo> myBundles() {
        if (user == null) {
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

    /** The code of an open gift for the signed-in user (the same on each claim), or null. */
    public static synchronized String claimGift(String giftId) {
        if (user == null || gifts(1, 10).stream().noneMatch(g -> g.getString("giftId").equals(giftId))) {
            return null;
        }
        if (!claimedGifts.containsKey(giftId)) {
            claimedGifts.put(giftId, giftId.toUpperCase() + "-" + (claimedGifts.size() + 1));
        }
        return claimedGifts.get(giftId);
    }

    /** The signed-in user's claimed gifts as Bundles, or null without a user. */
    public static synchronized GiftList<Bundle> myGifts() {
        if (user == null) {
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

    /** The signed-in user's claimed gifts, or null without a user. */
    public static synchronized MyGiftList<MyGiftInfo> myGift() {
        if (user == null) {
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

    /** The signed-in user, or null. */
    public static synchronized LoginInfo currentUser() {
        return user;
    }

    /** Signs in the account when it is the signed-in user's, else null. */
    public static synchronized LoginInfo login(String account) {
        return user != null && user.getAccount().equals(account) ? user : null;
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
