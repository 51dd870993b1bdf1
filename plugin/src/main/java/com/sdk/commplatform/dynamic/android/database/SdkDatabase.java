/*
 * Opens one shared SQLite database for the adapters in this package and creates its four tables on
 * first use; each adapter calls get for every operation.
 */
package com.sdk.commplatform.dynamic.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: partner SDKs (ExtSDK), pay records sent at once (RecordData), call records
 * the record timer uploads (RecordDataEx) and active records (ActiveRecord).
 */
class SdkDatabase extends SQLiteOpenHelper {
    private static SdkDatabase instance;

    private SdkDatabase(Context context) {
        // Version 1: onCreate runs only when gamesdk.db does not exist yet, so table changes reach
        // existing installs only if this number rises.
        super(context, "gamesdk.db", null, 1);
    }

    /**
     * Synchronized so two threads cannot build two helpers; keeping the application context means
     * the static field holds no activity, and getWritableDatabase returns the same open database
     * after the first call.
     */
    static synchronized SQLiteDatabase get(Context context) {
        if (instance == null) {
            instance = new SdkDatabase(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ExtSDK (_id INTEGER PRIMARY KEY AUTOINCREMENT, providerId TEXT, pid TEXT, appid TEXT, appSecret TEXT)");
        db.execSQL("CREATE TABLE RecordData (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, elapsed TEXT, status TEXT)");
        db.execSQL("CREATE TABLE RecordDataEx (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, elapsed TEXT, status TEXT)");
        db.execSQL("CREATE TABLE ActiveRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
