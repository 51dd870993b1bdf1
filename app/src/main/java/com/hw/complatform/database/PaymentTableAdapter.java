/*
 * Keeps payment orders in the PaymentTable database table and reads them back, matching rows by
 * trade number. insert copies each Payment field into a column, and both query methods rebuild
 * Payment objects from cursor rows through parserOrder, so the column names there must match those
 * written in insert. All database access goes through UserDBUtils, and the class holds no state of
 * its own.
 */
package com.hw.complatform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sdk.commplatform.entry.Payment;

import java.util.ArrayList;

/**
 * 支付记录表的添加、查询与删除
 */
public class PaymentTableAdapter
{
	private static final String TAG = "PamentTableAdapter";

	public static long insert(Context context, Payment payment)
	{
		// payment must not be null, because toString is called here before any column is written.
		Log.d(TAG, "insert record:" + payment.toString());
		ContentValues value = new ContentValues();
		/**
		 * 订单号
		 */
		value.put("tradeNo", payment.getTradeNo());
		/**
		 * 道具ID
		 */
		value.put("productId", payment.getProductId());
		/**
		 * 商品的标题/交易标题
		 */
		value.put("subject", payment.getSubject());
		/**
		 * 对一笔交易的具体描述信息
		 */
		value.put("desc", payment.getDesc());
		/**
		 * 交易金额
		 */
		value.put("amount", payment.getAmount());
		/**
		 * 货币信息
		 */
		value.put("currency", payment.getCurrency());
		/**
		 * 透传个性化参数
		 */
		value.put("note", payment.getNote());
		/**
		 * 第三方游戏ID
		 */
		value.put("thirdAppId", payment.getThirdAppId());
		/**
		 * 第三方游戏名称
		 */
		value.put("thirdAppName",payment.getThirdAppName());
		/**
		 * 第三方游戏包名
		 */
		value.put("thirdAppPkgname",payment.getThirdAppPkgname());
		/**
		 * 凭证URL 商户回调地址
		 */
		value.put("notifyURL", payment.getNotifyURL());

		return UserDBUtils.insert(context,"PaymentTable", value);
	}

	public static Payment queryByOrderId(Context context, String orderId)
	{
		Cursor cursor = null;
		Payment payment = null;

		try
		{
			// Rows are sorted by _id, so when several rows share a trade number the loop below
			// keeps overwriting payment and the last row in that order is returned.
			cursor = UserDBUtils.query(context, "PaymentTable", null, "tradeNo"
					+ " = ?", new String[]
			{ orderId }, null, null, "_id");
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					payment = parserOrder(cursor);

					cursor.moveToNext();
				}

			}

		}
		catch (Exception e)
		{
			// Errors are swallowed, so the caller gets null or the last row parsed before the
			// failure.
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return payment;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must position it first; amount
	 * is read back as a double, and every other column as a string.
	 */
	private static Payment parserOrder(Cursor cursor)
	{
		Payment payment = new Payment();
		payment.setTradeNo(cursor.getString(cursor
				.getColumnIndex("tradeNo")));
		payment.setProductId(cursor.getString(cursor
				.getColumnIndex("productId")));
		payment.setSubject(cursor.getString(cursor
				.getColumnIndex("subject")));
		payment.setDesc(cursor.getString(cursor
				.getColumnIndex("desc")));
		payment.setAmount(cursor.getDouble(cursor
				.getColumnIndex("amount")));
		payment.setCurrency(cursor.getString(cursor
				.getColumnIndex("currency")));
		payment.setNote(cursor.getString(cursor
				.getColumnIndex("note")));
		payment.setThirdAppId(cursor.getString(cursor
				.getColumnIndex("thirdAppId")));
		payment.setThirdAppName(cursor.getString(cursor
				.getColumnIndex("thirdAppName")));
		payment.setThirdAppPkgname(cursor.getString(cursor
				.getColumnIndex("thirdAppPkgname")));
		payment.setNotifyURL(cursor.getString(cursor
				.getColumnIndex("notifyURL")));

		return payment;

	}

	public static ArrayList<Payment> query(Context context)
	{
		Cursor cursor = null;
		ArrayList<Payment> list = new ArrayList<Payment>();

		try
		{
			// With no selection, every row is read in _id order.
			cursor = UserDBUtils.query(context, "PaymentTable", null, null, null,
					null, null, "_id");
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					list.add(parserOrder(cursor));
					cursor.moveToNext();
				}

			}

		}
		catch (Exception e)
		{
			// On failure the list holds only the rows parsed so far, possibly none, but it is
			// never null.
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	public static long deleteByOrderId(Context context, String orderId)
	{
		Log.d(TAG, "deleteByPaymentId: " + orderId);
		// Removes every row whose tradeNo equals orderId, so duplicate orders are deleted
		// together.
		return UserDBUtils.delete(context,"PaymentTable", "tradeNo" + "= ?",
				new String[]{ orderId });
	}

	public static long delete(Context context)
	{
		Log.d(TAG, "delete");
		// Passes no selection, so this targets the whole table rather than a single order.
		return UserDBUtils.delete(context, "PaymentTable", null,
				null);
	}
}
