/*
 * Result of uploading stored records: a code and a description on failure, the platform's result
 * text on success.
 */
package com.sdk.commplatform.dynamic.java.http.recorddata.callback;

import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface RecordDataCallback extends HttpCallback {
    void recordDataFailed(int errorCode, String desc);

    void recordDataSuccess(String result);
}
