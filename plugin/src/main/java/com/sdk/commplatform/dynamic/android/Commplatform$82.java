package com.sdk.commplatform.dynamic.android;

import android.content.Context;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.java.http.gift.callback.GetSubGiftListCallback;
import com.sdk.commplatform.entry.GiftList;

/**
 * Each outcome is handled by its own Runnable posted with runOnUiThread, so that handling runs on
 * the UI thread of the activity that getActivity returns for context.
 */
class Commplatform$82 implements GetSubGiftListCallback {
    Commplatform$82(Commplatform commplatform1, Context context1, CallbackListener callbacklistener) {
        commplatform = commplatform1;
        context = context1;
        callback = callbacklistener;
    }

    @Override
    public void getSubGiftListFailed() {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$82$7(this));
    }

    @Override
    public void getSubGiftListSuccess(GiftList giftlist) {
        // Only the success Runnable gets the list. The others carry just this instance.
        commplatform.getActivity(context).runOnUiThread(new Commplatform$82$6(this, giftlist));
    }

    @Override
    public void onCanceled(Object obj) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$82$5(this));
    }

    @Override
    public boolean onCommonInterfaceError(Object obj, int i, String s) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$82$4(this));
        return true;
    }

    @Override
    public void onConnectError(Object obj, int i) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$82$3(this));
    }

    @Override
    public void onHttpError(Object obj, int i) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$82$2(this));
    }

    @Override
    public void onRequestTimeout(Object obj) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$82$1(this));
    }

    final Context context;
    final Commplatform commplatform;
    final CallbackListener callback;
}
