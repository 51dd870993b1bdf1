/*
 * Runs MainActivity's payment bridge through unity2commplatform, with PlatformServer deciding
 * which trade numbers count as paid and PaymentTableAdapter holding the local order rows. Each
 * reply is read from UnityPlayer.messages without its 'commplatform handleCommPlatformMsg '
 * prefix. Setup resets the server, empties the payment table and clears the messages, so no orders
 * or replies leak between tests.
 */
package com.calnotor.arflyfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.hw.complatform.database.PaymentTableAdapter;
import com.sdk.commplatform.dynamic.android.config.SDKChannelConfig;
import com.sdk.platform.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String INIT = "{\"command\":\"init\",\"appid\":1001,\"appkey\":\"archery-app-key\",\"debugflag\":false}";
	private MainActivity activity;

	@Before
	public void start() {
		PlatformServer.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Emptied through the new activity's context, so rows saved by an earlier test cannot show
		// up in a queryorder.
		PaymentTableAdapter.delete(activity);
		UnityPlayer.messages.clear();
	}

	private void unity(String json) {
		activity.unity2commplatform(json);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String pay(String productId, String tradeNo) {
		return "{\"command\":\"pay\",\"productid\":\"" + productId + "\",\"note\":\"n-" + tradeNo + "\",\"tradeno\":\"" + tradeNo + "\"}";
	}

	private static String last() {
		// Needs at least one message: with none, get(-1) throws, so it is only called after a
		// reply is expected.
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).substring("commplatform handleCommPlatformMsg ".length());
	}

	@Test
	public void payBeforeInitIsRefused() {
		unity(pay("arrows_10", "T1"));
		assertEquals(1, UnityPlayer.messages.size());
		assertEquals("{\"command\":\"errorback\",\"msg\":\"noinit\"}", last());
	}

	@Test
	public void messageThatIsNotJsonGetsNoReply() {
		unity("pay now");
		// Neither free text nor JSON without a command field gets any reply, not even errorback.
		unity("{\"productid\":\"p1\"}");
		assertEquals(0, UnityPlayer.messages.size());
	}

	@Test
	public void initLoadsTheSdkAndSendsTheShippedProducts() {
		unity(INIT);
		assertEquals("{\"skudetails\":[{\"productid\":\"arrows_10\",\"price\":\"$0.99\"},{\"productid\":\"bow_gold\",\"price\":\"$4.99\"}],"
				+ "\"command\":\"getskudetails\"}", last());
	}

	@Test
	public void initWithoutAnAppKeyClosesTheGame() {
		// An empty appkey makes init finish the activity and report nothing to Unity.
		unity("{\"command\":\"init\",\"appid\":1001,\"appkey\":\"\",\"debugflag\":false}");
		assertTrue(activity.isFinishing());
		assertEquals(0, UnityPlayer.messages.size());
	}

	@Test
	public void aProductListThatCannotBeReadGivesUnityAnEmptyList() throws Exception {
		File pt = new File(SDKChannelConfig.EXTERNAL_PT_PATH);
		pt.getParentFile().mkdirs();
		// A file at EXTERNAL_PT_PATH is read in place of the shipped product list; content that
		// cannot be read as one still gives a reply, with an empty skudetails array.
		Files.write(pt.toPath(), "00ff".getBytes());
		try {
			unity(INIT);
			assertEquals("{\"skudetails\":[],\"command\":\"getskudetails\"}", last());
		} finally {
			// Removed in finally so later tests read the shipped list again.
			pt.delete();
		}
	}

	@Test
	public void anUnpaidPaymentFailsAndItsRowIsDropped() {
		unity(INIT);
		unity(pay("arrows_10", "T2"));
		// Without markPaid the reply keeps the product, trade number and note but has result
		// -18003, and the order row is deleted.
		assertEquals("{\"command\":\"payback\",\"result\":-18003,\"productid\":\"arrows_10\",\"tradeno\":\"T2\",\"note\":\"n-T2\"}", last());
		assertNull(PaymentTableAdapter.queryByOrderId(activity, "T2"));

		unity(pay("sword", "T3"));
		// A product id missing from the list is refused with noproduct.
		assertEquals("{\"command\":\"errorback\",\"msg\":\"noproduct\"}", last());
	}

	@Test
	public void aPaidPaymentSucceedsAndItsRowStaysUntilTheOrderIsQueried() {
		unity(INIT);
		// The trade number is marked paid before the request, so the payment answers with result
		// 0.
		PlatformServer.markPaid("T4");
		unity(pay("bow_gold", "T4"));
		assertEquals("{\"command\":\"payback\",\"result\":0,\"productid\":\"bow_gold\",\"tradeno\":\"T4\",\"note\":\"n-T4\"}", last());
		assertNotNull(PaymentTableAdapter.queryByOrderId(activity, "T4"));

		// queryorder reports each kept row as querypayback and then deletes it, so a second query
		// would find nothing.
		unity("{\"command\":\"queryorder\"}");
		assertEquals("{\"command\":\"querypayback\",\"result\":0,\"productid\":\"bow_gold\",\"tradeno\":\"T4\",\"note\":\"n-T4\"}", last());
		assertNull(PaymentTableAdapter.queryByOrderId(activity, "T4"));
	}

	@Test
	public void queryorderDropsOrdersThePlatformDoesNotKnowWithoutTellingUnity() {
		unity(INIT);
		com.sdk.commplatform.entry.Payment lost = new com.sdk.commplatform.entry.Payment();
		lost.setTradeNo("T5");
		lost.setProductId("arrows_10");
		// A row inserted directly, for a trade number the server never saw, is removed by
		// queryorder without any message.
		PaymentTableAdapter.insert(activity, lost);
		int before = UnityPlayer.messages.size();
		unity("{\"command\":\"queryorder\"}");
		assertEquals(before, UnityPlayer.messages.size());
		assertEquals(0, PaymentTableAdapter.query(activity).size());
	}

	@Test
	public void exitAsksThePlayerAndLeavesOnlyWhenChosen() {
		unity(INIT);
		unity("{\"command\":\"exit\"}");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
		// The negative button keeps the activity running; the positive one finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		unity("{\"command\":\"exit\"}");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyingTheActivityStopsTheSdkTimers() throws Exception {
		unity(INIT);
		assertTrue(timerRuns());
		// Destroying a second, freshly built activity is enough to end the 'gamesdk' thread that
		// was running after init.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		// The thread may take a moment to exit, so this polls up to 100 times 20 ms, two seconds,
		// before the final check.
		for (int i = 0; i < 100 && timerRuns(); i++) {
			Thread.sleep(20);
		}
		assertFalse(timerRuns());
	}

	private static boolean timerRuns() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("gamesdk") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
