/*
 * Result of a package info request: a bare failure, or the BundleList on success.
 */
package com.sdk.commplatform.dynamic.java.http.pkg.callback;

import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface GetPkgInfoCallback extends HttpCallback {
    void getPkgInfoFail();

    void getPkgInfoSuccess(BundleList bundleList);
}
