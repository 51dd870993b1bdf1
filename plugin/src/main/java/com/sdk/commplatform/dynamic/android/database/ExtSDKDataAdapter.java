/*
 * Stores the partner SDKs' details (provider ID, pid, app ID and secret) as rows of the ExtSDK
 * table and rebuilds ExtSDKInfo objects from those rows in insertion order. insert only appends,
 * and the table has no unique column, so replacing the list needs delete before the new inserts.
 */
package com.sdk.commplatform.dynamic.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sdk.commplatform.dynamic.java.http.login.data.ExtSDKInfo;

import java.util.ArrayList;

/**
 * The partner SDKs the platform listed at the last init.
 */
public class ExtSDKDataAdapter {
    public static long insert(Context context, ExtSDKInfo info) {
        ContentValues values = new ContentValues();
        values.put("providerId", info.providerId);
        values.put("pid", info.pid);
        values.put("appid", info.appid);
        values.put("appSecret", info.appSecret);
        // Returns the new row's _id, or -1 on failure.
        return SdkDatabase.get(context).insert("ExtSDK", null, values);
    }

    public static ArrayList<ExtSDKInfo> query(Context context) {
        ArrayList<ExtSDKInfo> list = new ArrayList<ExtSDKInfo>();
        // Columns are looked up by name, so a missing column throws IllegalArgumentException
        // instead of filling the wrong field.
        try (Cursor cursor = SdkDatabase.get(context).query("ExtSDK", null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ExtSDKInfo info = new ExtSDKInfo();
                info.providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerId"));
                info.pid = cursor.getString(cursor.getColumnIndexOrThrow("pid"));
                info.appid = cursor.getString(cursor.getColumnIndexOrThrow("appid"));
                info.appSecret = cursor.getString(cursor.getColumnIndexOrThrow("appSecret"));
                list.add(info);
            }
        }
        return list;
    }

    public static int delete(Context context) {
        return SdkDatabase.get(context).delete("ExtSDK", null, null);
    }
}
