/*
 * Hands one call record's action, elapsed time and status to RecordDataExTableAdapter as a new
 * row, passing the context and the three strings through unchanged.
 */
package com.sdk.commplatform.dynamic.android.config;

import android.content.Context;

import com.sdk.commplatform.dynamic.android.database.RecordDataExTableAdapter;

/**
 * Stores a record of a platform call (its action, time taken and status) for the record timer to
 * upload.
 */
public class RecordDataUtil {
    public static void reportData(Context context, Object extra, String action, String elapsedMs, String status) {
        RecordDataExTableAdapter.insert(context, action, elapsedMs, status);
    }
}
