/*
 * Result of fetching the gift list: a failure with no details, or the GiftList on success.
 */
package com.sdk.commplatform.dynamic.java.http.gift.callback;

import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.dynamic.java.http.HttpCallback;

public interface GetGiftListCallback extends HttpCallback {
    void getGiftListFailed();

    void getGiftListSuccess(GiftList giftList);
}
