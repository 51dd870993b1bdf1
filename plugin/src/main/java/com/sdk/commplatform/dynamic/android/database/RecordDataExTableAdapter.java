/*
 * Keeps call records as rows of RecordDataEx. insert appends one row. query packs all rows into
 * one RecordDataExReqModel, and deleteById removes a single record by the _id that query put into
 * its RecordModelEx. That _id lets a caller delete exactly the records it uploaded and keep any
 * added since.
 */
package com.sdk.commplatform.dynamic.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordDataExReqModel;
import com.sdk.commplatform.dynamic.java.http.recorddata.data.RecordModelEx;

/**
 * Records of the SDK's platform calls, kept until the record timer has uploaded them.
 */
public class RecordDataExTableAdapter {
    public static long insert(Context context, String action, String elapsed, String status) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("elapsed", elapsed);
        values.put("status", status);
        return SdkDatabase.get(context).insert("RecordDataEx", null, values);
    }

    /** Every stored record, oldest first, as one upload request. */
    public static RecordDataExReqModel query(Context context) {
        RecordDataExReqModel model = new RecordDataExReqModel();
        try (Cursor cursor = SdkDatabase.get(context).query("RecordDataEx", null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Each record carries its row _id first, then action, elapsed and status as the
                // stored strings.
                model.recordList.add(new RecordModelEx(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("action")),
                        cursor.getString(cursor.getColumnIndexOrThrow("elapsed")),
                        cursor.getString(cursor.getColumnIndexOrThrow("status"))));
            }
        }
        return model;
    }

    public static int deleteById(Context context, long id) {
        // The id is bound as a parameter, not written into the SQL; an id with no matching row
        // deletes nothing and returns 0.
        return SdkDatabase.get(context).delete("RecordDataEx", "_id = ?", new String[] { String.valueOf(id) });
    }
}
