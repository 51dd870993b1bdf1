/*
 * Same shape for a sub gift list: a failure without details, or the GiftList on success.
 */
package com.sdk.commplatform.dynamic.java.http.gift.callback;

import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface GetSubGiftListCallback extends HttpCallback {
    void getSubGiftListFailed();

    void getSubGiftListSuccess(GiftList giftList);
}
