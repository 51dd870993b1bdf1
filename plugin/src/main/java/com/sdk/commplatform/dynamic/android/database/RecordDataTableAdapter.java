/*
 * Empties the RecordData table, removing every stored pay record in one call.
 */
package com.sdk.commplatform.dynamic.android.database;

import android.content.Context;

/**
 * Pay records, each kept until the platform has taken it.
 */
public class RecordDataTableAdapter {
    public static int delete(Context context) {
        return SdkDatabase.get(context).delete("RecordData", null, null);
    }
}
