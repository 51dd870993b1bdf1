/*
 * Tests the payment ledger table through PaymentTableAdapter: insert, query all, query by trade
 * number and delete all. It also checks that MainActivity's unity2commplatform removes a row when
 * handed a deleteorder JSON command. The table is cleared first so the counts depend only on this
 * test.
 */
package com.hw.complatform.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calnotor.arflyfight.MainActivity;
import com.sdk.commplatform.entry.Payment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTableAdapterTest {

	private static Payment payment(String tradeNo, String productId) {
		Payment payment = new Payment();
		payment.setTradeNo(tradeNo);
		payment.setProductId(productId);
		payment.setSubject("Arrows");
		payment.setDesc("10 arrows");
		payment.setAmount(0.99);
		payment.setCurrency("USD");
		payment.setNote("note-" + tradeNo);
		payment.setThirdAppId("1001");
		return payment;
	}

	@Test
	public void ledgerKeepsPaymentsUntilUnityDeletesTheOrder() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Context context = activity;
		PaymentTableAdapter.delete(context);
		PaymentTableAdapter.insert(context, payment("T1", "arrows_10"));
		PaymentTableAdapter.insert(context, payment("T2", "bow_gold"));

		ArrayList<Payment> payments = PaymentTableAdapter.query(context);
		assertEquals(2, payments.size());
		// Rows come back in insertion order, so T1 is first.
		assertEquals("T1", payments.get(0).getTradeNo());
		Payment found = PaymentTableAdapter.queryByOrderId(context, "T2");
		assertEquals("bow_gold", found.getProductId());
		assertEquals("10 arrows", found.getDesc());
		// A delta of 0 requires the stored amount to come back exactly as 0.99.
		assertEquals(0.99, found.getAmount(), 0);
		assertEquals("note-T2", found.getNote());

		// The command names the order by "tradeno"; only the matching row is removed.
		activity.unity2commplatform("{\"command\":\"deleteorder\",\"tradeno\":\"T1\"}");
		assertNull(PaymentTableAdapter.queryByOrderId(context, "T1"));
		assertEquals(1, PaymentTableAdapter.query(context).size());
		// delete returns the number of rows removed, one here after T1 is gone.
		assertEquals(1, PaymentTableAdapter.delete(context));
	}
}
