/*
 * Deletes uploaded extended records from the local table once the server accepts the batch held in
 * model. Deletion goes by each RecordModelEx's id, so model has to be the batch that was actually
 * sent. No handler here touches the table except on success.
 */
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
class RecordUploadCallback implements RecordDataCallback {
    RecordUploadCallback(Commplatform commplatform, RecordDataExReqModel model) {
        this.commplatform = commplatform;
        this.model = model;
    }

    @Override
    public void onCanceled(Object source) {
    }

    @Override
    public boolean onCommonInterfaceError(Object source, int errorCode, String desc) {
        // Returns false, where the other callbacks in this package return true from this handler.
        return false;
    }

    @Override
    public void onConnectError(Object source, int errorCode) {
    }

    @Override
    public void onHttpError(Object source, int errorCode) {
    }

    @Override
    public void onRequestTimeout(Object source) {
    }

    @Override
    public void recordDataFailed(int errorCode, String desc) {
    }

    @Override
    public void recordDataSuccess(String result) {
        // Records were uploaded, so drop them from the local table
        Iterator iterator = model.recordList.iterator();
        // The loop ends only when the iterator is exhausted, so an empty recordList returns at
        // once with nothing deleted.
        do {
            if (!iterator.hasNext()) {
                return;
            }
            // Only rows from this request's recordList are deleted, by id, so rows added after the
            // batch was built are kept.
            RecordModelEx record = (RecordModelEx) iterator.next();
            // Null entries in the batch are skipped.
            if (record != null) {
                // Each delete uses Commplatform.appContext, not any context tied to the request.
                RecordDataExTableAdapter.deleteById(Commplatform.appContext, record.getId());
            }
        } while (true);
    }

    final Commplatform commplatform;
    final RecordDataExReqModel model;
}
