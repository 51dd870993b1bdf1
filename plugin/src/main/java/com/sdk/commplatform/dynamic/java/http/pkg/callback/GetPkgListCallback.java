/*
 * Result of a package list request: a bare failure, or the MyBundleList on success.
 */
package com.sdk.commplatform.dynamic.java.http.pkg.callback;

import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface GetPkgListCallback extends HttpCallback {
    void getPkgListFail();

    void getPkgListSuccess(MyBundleList myBundleList);
}
