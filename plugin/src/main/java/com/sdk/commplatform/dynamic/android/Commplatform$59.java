package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.android.database.RecordDataExTableAdapter;
import com.sdk.commplatform.dynamic.java.http.recorddata.callback.RecordDataCallback;
import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordDataExReqModel;
import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordModelEx;

import java.util.Iterator;

/**
 * Callback for uploading a batch of extended records. Every failure path does nothing, so those
 * rows stay in the local table.
 */
class Commplatform$59 implements RecordDataCallback {
    Commplatform$59(Commplatform commplatform1, RecordDataExReqModel recorddataexreqmodel) {
        commplatform = commplatform1;
        model = recorddataexreqmodel;
    }

    @Override
    public void onCanceled(Object obj) {
    }

    @Override
    public boolean onCommonInterfaceError(Object obj, int i, String s) {
        return false;
    }

    @Override
    public void onConnectError(Object obj, int i) {
    }

    @Override
    public void onHttpError(Object obj, int i) {
    }

    @Override
    public void onRequestTimeout(Object obj) {
    }

    @Override
    public void recordDataFailed(int i, String s) {
    }

    @Override
    public void recordDataSuccess(String s) {
        // Records were uploaded, so drop them from the local table
        Iterator iterator = model.recordList.iterator();
        do {
            if (!iterator.hasNext()) {
                return;
            }
            // Only rows from this request's recordList are deleted, by id, so rows added after the
            // batch was built are kept.
            RecordModelEx ndaccountrecordinfo = (RecordModelEx) iterator.next();
            // Null entries in the batch are skipped.
            if (ndaccountrecordinfo != null) {
                RecordDataExTableAdapter.deleteById(Commplatform.appContext, ndaccountrecordinfo.getId());
            }
        } while (true);
    }

    final Commplatform commplatform;
    final RecordDataExReqModel model;
}
