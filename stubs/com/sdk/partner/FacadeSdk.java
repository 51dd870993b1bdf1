/*
 * Stand-in for the partner billing SDKs (ydmm, migu, xwkj: services, not rebuilt) behind their
 * common facade. It answers at once: init (api 1) succeeds, and a payment (api 2) is unpaid unless
 * a test's own call has marked the partner's payments paid. It keeps every call it gets.
 */
package com.sdk.partner;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacadeSdk {
    public static final int API_INIT = 1;
    public static final int API_PAY = 2;

    /** A partner SDK's answer: 0 for success. */
    public interface Callback {
        void onResult(int code, String message);
    }

    private static final FacadeSdk instance = new FacadeSdk();
    private final List<String> calls = new ArrayList<String>();
    private boolean paying;

    public static FacadeSdk getInstance(Context context) {
        return instance;
    }

    public void invokeAPI(int api, String sdkName, HashMap<String, Object> params, Callback callback) {
        boolean paid;
        synchronized (this) {
            calls.add(api + " " + sdkName);
            paid = paying;
        }
        if (api == API_INIT) {
            callback.onResult(0, sdkName + " ready");
        } else if (api == API_PAY && paid) {
            callback.onResult(0, "paid");
        } else {
            callback.onResult(-1, api == API_PAY ? "unpaid" : "unknown api " + api);
        }
    }

    /** A test's own call: the partners' payments go through from now on. */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** The calls made so far, as "api sdkName". */
    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }
}
