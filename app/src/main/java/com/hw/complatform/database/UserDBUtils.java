/*
 * Opens the app's user.db SQLite database lazily through one static SQLiteOpenHelper and offers
 * thin insert, query and delete wrappers over it. The helper is built from the application
 * context, so an activity context passed in is never held. onCreate builds the PaymentTable schema
 * the first time the file is made.
 */
package com.hw.complatform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户数据库：一个进程共用一个数据库，保存支付记录表 PaymentTable
 */
public final class UserDBUtils
{
	private static final String DB_NAME = "user.db";
	private static final int DB_VERSION = 1;

	private static SQLiteOpenHelper helper;

	/**
	 * Synchronized so two threads never build two helpers; after the first open,
	 * getWritableDatabase hands back the helper's cached database.
	 */
	private static synchronized SQLiteDatabase getDatabase(Context context)
	{
		if (helper == null)
		{
			helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION)
			{
				@Override
				public void onCreate(SQLiteDatabase db)
				{
					// desc is quoted because DESC is an SQL keyword. The columns match the fields
					// of Payment one to one.
					db.execSQL("CREATE TABLE PaymentTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, tradeNo TEXT, "
							+ "productId TEXT, subject TEXT, \"desc\" TEXT, amount REAL, currency TEXT, note TEXT, "
							+ "thirdAppId TEXT, thirdAppName TEXT, thirdAppPkgname TEXT, notifyURL TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
				{
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public static long insert(Context context, String table, ContentValues values)
	{
		return getDatabase(context).insert(table, null, values);
	}

	/** The cursor stays open; the caller closes it. */
	public static Cursor query(Context context, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		return getDatabase(context).query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public static int delete(Context context, String table, String whereClause, String[] whereArgs)
	{
		return getDatabase(context).delete(table, whereClause, whereArgs);
	}
}
