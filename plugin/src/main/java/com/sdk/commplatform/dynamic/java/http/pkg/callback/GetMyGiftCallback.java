/*
 * Result of fetching the user's own gifts: a bare failure, or the MyGiftList on success.
 */
package com.sdk.commplatform.dynamic.java.http.pkg.callback;

import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface GetMyGiftCallback extends HttpCallback {
    void getMyGiftFailure();

    void getMyGiftSuccess(MyGiftList myGiftList);
}
