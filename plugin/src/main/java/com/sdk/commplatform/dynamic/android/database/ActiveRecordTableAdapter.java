/*
 * Appends activity times to the ActiveRecord table, reads them all back in insertion order, and
 * empties the table.
 */
package com.sdk.commplatform.dynamic.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * When the app was active: one record for each start, kept until they are submitted.
 */
public class ActiveRecordTableAdapter {
    public static long insert(Context context, long time) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        // Returns the new row's _id, or -1 if SQLite could not insert it.
        return SdkDatabase.get(context).insert("ActiveRecord", null, values);
    }

    public static List<Long> query(Context context) {
        List<Long> times = new ArrayList<Long>();
        // Ordering by _id keeps insertion order; try-with-resources closes the cursor even when
        // reading throws.
        try (Cursor cursor = SdkDatabase.get(context).query("ActiveRecord", null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                times.add(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
            }
        }
        return times;
    }

    public static int clearActiveRecord(Context context) {
        // A null where clause deletes every row.
        return SdkDatabase.get(context).delete("ActiveRecord", null, null);
    }
}
