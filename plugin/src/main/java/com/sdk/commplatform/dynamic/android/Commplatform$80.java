package com.sdk.commplatform.dynamic.android;

import android.content.Context;

import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.java.http.gift.callback.GetGiftListCallback;
import com.sdk.commplatform.entry.GiftList;

/**
 * Each outcome is handled by its own Runnable posted with runOnUiThread, so that handling runs on
 * the UI thread of the activity that getActivity returns for context.
 */
class Commplatform$80 implements GetGiftListCallback {
    Commplatform$80(Commplatform commplatform1, Context context1, CallbackListener callbacklistener) {
        commplatform = commplatform1;
        context = context1;
        callback = callbacklistener;
    }

    @Override
    public void getGiftListFailed() {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$80$7(this));
    }

    @Override
    public void getGiftListSuccess(GiftList giftlist) {
        // Only the success Runnable gets the list. The others carry just this instance.
        commplatform.getActivity(context).runOnUiThread(new Commplatform$80$6(this, giftlist));
    }

    @Override
    public void onCanceled(Object obj) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$80$5(this));
    }

    @Override
    public boolean onCommonInterfaceError(Object obj, int i, String s) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$80$4(this));
        return true;
    }

    @Override
    public void onConnectError(Object obj, int i) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$80$3(this));
    }

    @Override
    public void onHttpError(Object obj, int i) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$80$2(this));
    }

    @Override
    public void onRequestTimeout(Object obj) {
        commplatform.getActivity(context).runOnUiThread(new Commplatform$80$1(this));
    }

    final Context context;
    final Commplatform commplatform;
    final CallbackListener callback;
}
