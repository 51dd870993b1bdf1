package com.sdk.commplatform.dynamic.android.database;

import android.content.ContentValues;
import android.content.Context;

/**
 * Pay records, each kept until the platform has taken it.
 */
public class RecordDataTableAdapter {
    public static long insert(Context context, String action, String status) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("status", status);
        return SdkDatabase.get(context).insert("RecordData", null, values);
    }

    public static int deleteById(Context context, long id) {
        return SdkDatabase.get(context).delete("RecordData", "_id = ?", new String[] { String.valueOf(id) });
    }

    public static int delete(Context context) {
        return SdkDatabase.get(context).delete("RecordData", null, null);
    }
}
