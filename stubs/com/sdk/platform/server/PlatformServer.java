/*
 * Stand-in for the payment platform's server (a service, not rebuilt), answering the SDK plugin's
 * calls in this process. Init answers with the app's settings (no app update, no partner SDKs).
 * Billing answers unpaid unless a test's own call marks a payment paid; sign-in answers that no
 * user is signed in unless a test's own call signs one in. It takes record uploads and keeps them.
 */
package com.sdk.platform.server;

import com.huawei.higame.impl.LoginListener;
import com.sdk.commplatform.dynamic.java.http.login.callback.SessionRefreshCallback;
import com.sdk.commplatform.dynamic.java.http.login.data.InitInfo;
import com.sdk.commplatform.dynamic.java.http.recorddata.callback.RecordDataCallback;
import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordModelEx;
import com.sdk.commplatform.entry.LoginInfo;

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

    public static synchronized void reset() {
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
