package com.sdk.commplatform.dynamic.android;

import android.content.Context;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.java.http.gift.callback.GetSubGiftListCallback;
import com.sdk.commplatform.entry.GiftList;

/**
 * Each outcome is handled by its own Runnable posted with runOnUiThread, so that handling runs on
 * the UI thread of the activity that getActivity returns for context.
 */
class SubGiftListRequestCallback implements GetSubGiftListCallback {
    SubGiftListRequestCallback(Commplatform commplatform, Context context, CallbackListener callback) {
        this.commplatform = commplatform;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getSubGiftListFailed() {
        commplatform.getActivity(context).runOnUiThread(new SubGiftListFailure(this));
    }

    @Override
    public void getSubGiftListSuccess(GiftList giftList) {
        // Only the success Runnable gets the list. The others carry just this instance.
        commplatform.getActivity(context).runOnUiThread(new SubGiftListSuccess(this, giftList));
    }

    @Override
    public void onCanceled(Object source) {
        commplatform.getActivity(context).runOnUiThread(new SubGiftListCanceled(this));
    }

    @Override
    public boolean onCommonInterfaceError(Object source, int errorCode, String desc) {
        commplatform.getActivity(context).runOnUiThread(new SubGiftListRefused(this));
        return true;
    }

    @Override
    public void onConnectError(Object source, int errorCode) {
        commplatform.getActivity(context).runOnUiThread(new SubGiftListConnectError(this));
    }

    @Override
    public void onHttpError(Object source, int errorCode) {
        commplatform.getActivity(context).runOnUiThread(new SubGiftListHttpError(this));
    }

    @Override
    public void onRequestTimeout(Object source) {
        commplatform.getActivity(context).runOnUiThread(new SubGiftListTimeout(this));
    }

    final Context context;
    final Commplatform commplatform;
    final CallbackListener callback;
}
