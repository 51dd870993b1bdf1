/*
 * Stand-in for the payment platform's server (a service, not rebuilt), answering the SDK plugin's
 * calls in this process. Init answers with the app's settings (no app update, no partner SDKs).
 * Billing answers unpaid unless a test's own call marks a payment paid; sign-in answers that no
 * user is signed in unless a test's own call signs one in. It takes record uploads and keeps them.
 */
package com.sdk.platform.server;

import com.sdk.commplatform.dynamic.java.http.login.callback.SessionRefreshCallback;
import com.sdk.commplatform.dynamic.java.http.login.data.InitInfo;
import com.sdk.commplatform.dynamic.java.http.recorddata.callback.RecordDataCallback;
import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordModelEx;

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

    // ---- a test's own calls

    /** The payment with this trade number is paid, now or when it is made. */
    public static synchronized void markPaid(String tradeNo) {
        paid.add(tradeNo);
    }

    public static synchronized void reset() {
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

    /** No user is signed in, so no session can be refreshed. */
    public static void refreshSession(String sessionId, SessionRefreshCallback callback) {
        callback.sessionRefreshFailure(-1);
    }
}
