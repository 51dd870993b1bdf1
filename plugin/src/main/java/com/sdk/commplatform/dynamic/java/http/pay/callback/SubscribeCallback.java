/*
 * Payment result: one method whose resultCode selects the outcome, alongside HttpCallback's shared
 * failures.
 */
package com.sdk.commplatform.dynamic.java.http.pay.callback;

import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface SubscribeCallback extends HttpCallback {
    /** 9903 bought, 9905 to be paid through the partner SDK with para, 9995 refused, others failed */
    void subscribeResult(int resultCode, String para);
}
