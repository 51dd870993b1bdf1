/*
 * Serves both GetGiftListCallback and GetSubGiftListCallback. Every failure, cancel and error
 * callback leads into getGiftListFailed, and both success callbacks lead into getGiftListSuccess,
 * so each outcome posts exactly one GiftListFailure or GiftListSuccess.
 */
package com.sdk.commplatform.dynamic.android;

import android.content.Context;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.java.http.gift.callback.GetGiftListCallback;
import com.sdk.commplatform.dynamic.java.http.gift.callback.GetSubGiftListCallback;
import com.sdk.commplatform.entry.GiftList;

/**
 * Answers a gift list request, the game's gifts or the player's own: each outcome is posted with
 * runOnUiThread, so the listener runs on the UI thread of the activity that getActivity returns
 * for context. Every failure gives (-1, null).
 */
class GiftListRequestCallback implements GetGiftListCallback, GetSubGiftListCallback {
    GiftListRequestCallback(Commplatform commplatform, Context context, CallbackListener callback) {
        this.commplatform = commplatform;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getGiftListFailed() {
        // Posted whatever kind of context was given, unlike BundleInfoCallback, so
        // getActivity(context) must return an activity here.
        commplatform.getActivity(context).runOnUiThread(new GiftListFailure(this));
    }

    @Override
    public void getGiftListSuccess(GiftList giftList) {
        // Only the success Runnable gets the list.
        commplatform.getActivity(context).runOnUiThread(new GiftListSuccess(this, giftList));
    }

    @Override
    public void getSubGiftListFailed() {
        // Sub-list results take the same path as the main list, so the listener cannot tell them
        // apart.
        getGiftListFailed();
    }

    @Override
    public void getSubGiftListSuccess(GiftList giftList) {
        getGiftListSuccess(giftList);
    }

    @Override
    public void onCanceled(Object source) {
        getGiftListFailed();
    }

    @Override
    public boolean onCommonInterfaceError(Object source, int errorCode, String desc) {
        getGiftListFailed();
        return true;
    }

    @Override
    public void onConnectError(Object source, int errorCode) {
        getGiftListFailed();
    }

    @Override
    public void onHttpError(Object source, int errorCode) {
        getGiftListFailed();
    }

    @Override
    public void onRequestTimeout(Object source) {
        getGiftListFailed();
    }

    /**
     * context picks the activity, and callback is the listener that both Runnables call.
     */
    final Context context;
    final Commplatform commplatform;
    final CallbackListener callback;
}
