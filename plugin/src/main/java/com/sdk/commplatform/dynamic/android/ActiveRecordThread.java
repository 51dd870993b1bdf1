/*
 * Does the active-record upload on its own thread: it submits through the Commplatform it was
 * given, then clears the stored active records with the shared app context.
 */
package com.sdk.commplatform.dynamic.android;

import com.sdk.commplatform.dynamic.android.database.ActiveRecordTableAdapter;

class ActiveRecordThread implements Runnable {
    @Override
    public void run() {
        // Clearing runs after submitActiveRecord returns, whatever that call achieved.
        commplatform.submitActiveRecord();
        ActiveRecordTableAdapter.clearActiveRecord(
                Commplatform.appContext);
    }

    final Commplatform commplatform;


    ActiveRecordThread(Commplatform commplatform) {
        this.commplatform = commplatform;
    }
}
