/*
 * Exercises the Commplatform facade's payment, coin, bundle, gift, subscription and VIP calls
 * against the in-process PlatformServer under Robolectric. Every test starts from a reset server,
 * a partner SDK that is not paying, and a facade that has been initialised and then logged out, so
 * each test signs in itself when it needs a user. Callbacks are checked through the shared heard
 * list: the listener factories append one "name code data" entry per callback, and a single
 * assertion on heard.toString() pins both the codes and the order they arrived. Work posted to the
 * main looper runs only on idle(), so tests idle before reading the results of queued jobs.
 */
package com.sdk.commplatform.dynamic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.calnotor.arflyfight.MainActivity;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.partner.FacadeSdk;
import com.sdk.platform.server.LicenceServer;
import com.sdk.platform.server.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommerceJobsTest {
	/**
	 * A singleton shared by every test, so start() must return it to a known state each time.
	 */
	private final com.sdk.commplatform.Commplatform facade = com.sdk.commplatform.Commplatform.getInstance();
	/**
	 * Callback log read by the assertions; start() clears it last so the init and logout callbacks
	 * never appear in it.
	 */
	private final List<String> heard = new ArrayList<String>();
	private Activity activity;

	@Before
	public void start() {
		// Returns the fake server to its starting state so trades marked paid in another test are
		// not seen here.
		PlatformServer.reset();
		// While paying is false, purchases routed to the partner SDK come back unpaid: UniPay
		// answers -18003 and subscribeBundle -28004 until a test turns it on.
		FacadeSdk.getInstance(null).setPaying(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppInfo info = new AppInfo();
		info.setAppId(1001);
		info.setAppKey("archery-app-key");
		info.setCtx(activity);
		// Init takes an AppInfo whose context is the live activity; the Logout right after makes
		// every test begin signed out.
		facade.Init(0, info, record("init"));
		facade.Logout(0, activity);
		heard.clear();
	}

	@After
	public void stop() {
		// The partner flag lives in a shared instance, so it is cleared here as well in case a
		// test fails after setting it.
		FacadeSdk.getInstance(null).setPaying(false);
	}

	/**
	 * Builds a listener that logs the name, the code and the data: a Bundle is reduced to its
	 * "subscribed" flag, which is false when the key is absent, other data uses its toString, and
	 * null adds nothing. For example, code -1 with the Integer -28004 gives "subscribeBundle -1
	 * -28004".
	 */
	private <T> CallbackListener<T> record(final String name) {
		return new CallbackListener<T>() {
			@Override
			public void callback(int code, T data) {
				heard.add(name + " " + code + (data instanceof Bundle ? " " + ((Bundle) data).getBoolean("subscribed")
						: data != null ? " " + data : ""));
			}
		};
	}

	/**
	 * For callbacks whose data has no stable text, only the name and code are logged.
	 */
	private <T> CallbackListener<T> code(final String name) {
		return new CallbackListener<T>() {
			@Override
			public void callback(int code, T data) {
				heard.add(name + " " + code);
			}
		};
	}

	private CallbackListener<Bundle> vipStatus() {
		return new CallbackListener<Bundle>() {
			@Override
			public void callback(int code, Bundle profile) {
				// Assumes a non-null profile; the logged value is 1 after subVIP and 0 after
				// cancelling in endingVipAsksThePlayer.
				heard.add("vipStatus " + profile.getInt("vipStatus"));
			}
		};
	}

	private static void idle() {
		// Runs every task queued on the main looper, which is where the queued jobs deliver their
		// callbacks and toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void signIn() {
		// The server knowing the user is not enough: the facade acts for a user only after Login,
		// as the coin test shows with -1 before it and 0 after.
		PlatformServer.signIn("u1", "alice");
		facade.Login(activity, code -> { });
	}

	private static Payment payment(String tradeNo) {
		Payment payment = new Payment();
		payment.setTradeNo(tradeNo);
		// A well-formed USD order for arrows_10; tests change only the trade number or, for the
		// rejection case, the currency.
		payment.setProductId("arrows_10");
		payment.setSubject("Arrows");
		payment.setAmount(0.99);
		payment.setCurrency("USD");
		return payment;
	}

	private static QueryPayment query(String tradeNo) {
		QueryPayment query = new QueryPayment();
		query.setTradeNo(tradeNo);
		return query;
	}

	@Test
	public void payFormsAnswerUnpaidUntilThePaymentIsPaid() {
		Payment badCurrency = payment("T1");
		// A currency of "USDT" is refused with -5 straight from the call, and no callback is
		// logged for it.
		badCurrency.setCurrency("USDT");
		assertEquals(-5, facade.UniPayExt(badCurrency, activity, record("bad")));

		// T1 was never marked paid, so the call returns 0 but the listener hears -18003.
		assertEquals(0, facade.UniPayExt(payment("T1"), activity, record("UniPayExt")));
		// Marking T2 paid makes its callback carry code 0 and a PayResult.
		PlatformServer.markPaid("T2");
		facade.UniPayExt(payment("T2"), activity, record("UniPayExt"));
		// A second order with the same paid trade number is refused with -1 and, as the expected
		// log shows, reaches no listener.
		assertEquals(-1, facade.UniPayExt(payment("T2"), activity, record("again")));
		facade.checkPaySuccess("T2", activity, record("checkPaySuccess"));
		// An unknown trade number is answered with -19032.
		facade.SearchPayResultInfo("T9", activity, record("SearchPayResultInfo"));

		assertEquals(0, facade.UniPay(new BuyInfo("S1", "arrows_10", 0.99, 2), activity, code -> heard.add("UniPay " + code)));
		// From here the partner SDK completes purchases, so uniPayAsyn reports 0 where UniPay
		// above reported -18003.
		FacadeSdk.getInstance(activity).setPaying(true);
		facade.uniPayAsyn(new BuyInfo("S2", "arrows_10", 0.99, 2), activity, code -> heard.add("uniPayAsyn " + code));
		// uniPayAsyn delivers its result through the main looper, so its entry appears only after
		// idling.
		idle();
		// A trade paid through the partner SDK also counts as paid for checkPaySuccess and
		// queryPayment.
		facade.checkPaySuccess("S2", activity, record("partner paid"));
		facade.queryPayment(query("S2"), activity, code("queryPayment"));
		facade.queryPayment(query("S1"), activity, code("queryPayment unpaid"));
		// The PayResult is logged in Object.toString form, class name then '@' and a hash, so the
		// expected text copies the hash part from the second recorded entry.
		assertEquals("[UniPayExt -18003, UniPayExt 0 com.sdk.commplatform.entry.PayResult"
				+ heard.get(1).substring(heard.get(1).indexOf('@')) + ", checkPaySuccess 0 true, SearchPayResultInfo -19032, "
				+ "UniPay -18003, uniPayAsyn 0, partner paid 0 true, queryPayment 0, queryPayment unpaid -18003]", heard.toString());
		// At least one of the unpaid results above leaves this toast.
		assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coinsBalanceGiftsAndBillsBelongToTheSdksSignedInUser() {
		// The server has alice signed in with 5 coins, but the facade has not logged in yet, so
		// the first balance and coin purchase both fail with -1.
		PlatformServer.signIn("u1", "alice");
		PlatformServer.setCoins(5);
		facade.getVirtualBalance(activity, record("balance"));
		assertEquals(-1, facade.uniPayForCoin("arrow", 3, "", activity));
		facade.Login(activity, code -> { });
		// After Login, spending 3 of the 5 coins succeeds; the second spend of 3 fails because
		// only 2 remain, which the balance then reports as 2.0.
		assertEquals(0, facade.uniPayForCoin("arrow", 3, "", activity));
		assertEquals(-1, facade.uniPayForCoin("arrow", 3, "", activity));
		facade.getVirtualBalance(activity, record("balance"));
		PlatformServer.markPaid("T3");
		// The third argument may be null; a paid trade still returns 0.
		assertEquals(0, facade.uniPayExt2(payment("T3"), activity, null, code("paid")));

		// After Logout every user-bound call, balance, coins, gifts and LoginService, fails with
		// -1 even though the server still has alice signed in.
		facade.Logout(0, activity);
		facade.getVirtualBalance(activity, record("balance"));
		assertEquals(-1, facade.uniPayForCoin("arrow", 1, "", activity));
		facade.getGift(activity, "gift_arrows", "", record("getGift"));
		facade.LoginService(activity, record("platform user"));
		assertEquals("[balance -1, balance 0 2.0, paid 0, balance -1, getGift -1, platform user -1]", heard.toString());

		// Bills belong to the signed-in user: bob's list holds only T4, not alice's paid T3.
		PlatformServer.signIn("u2", "bob");
		facade.Login(activity, code -> { });
		PlatformServer.markPaid("T4");
		facade.uniPayExt2(payment("T4"), activity, null, code("paid"));
		assertEquals(0, facade.queryBills(activity));
		// queryBills returns 0 and shows its list in an AlertDialog, read back through the shadow.
		AlertDialog bills = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, bills.getListView().getAdapter().getCount());
		assertEquals("T4", bills.getListView().getAdapter().getItem(0));
	}

	@Test
	public void bundlesAreListedAndBoughtThroughThePartnerSdk() {
		// getBundleInfo needs no sign-in and answers before any idling, listing both bundles in
		// order.
		facade.getBundleInfo(activity, new CallbackListener<com.sdk.commplatform.entry.BundleList<com.sdk.commplatform.entry.BundleInfo>>() {
			@Override
			public void callback(int code, com.sdk.commplatform.entry.BundleList<com.sdk.commplatform.entry.BundleInfo> bundles) {
				heard.add("getBundleInfo " + code + " " + bundles.get(0).getProductId() + " " + bundles.get(1).getProductId());
			}
		});
		assertEquals("getBundleInfo 0 starter_pack pro_pack", heard.get(0));

		// Without a user, getMyBundle answers -1.
		facade.getMyBundle(activity, 1, record("getMyBundle"));
		signIn();
		// With paying still false the subscription fails with code -1 and data -28004.
		facade.subscribeBundle(activity, "starter_pack", "", record("subscribeBundle"));
		idle();
		FacadeSdk.getInstance(activity).setPaying(true);
		// Once the partner SDK pays, the same subscription answers 0 with data 0 and the bundle
		// then shows in getMyBundle.
		facade.subscribeBundle(activity, "starter_pack", "", record("subscribeBundle"));
		idle();
		facade.getMyBundle(activity, 1, new CallbackListener<com.sdk.commplatform.entry.MyBundleList<com.sdk.commplatform.entry.MyBundleInfo>>() {
			@Override
			public void callback(int code, com.sdk.commplatform.entry.MyBundleList<com.sdk.commplatform.entry.MyBundleInfo> mine) {
				heard.add("mine " + mine.get(0).getProductId());
			}
		});
		// An unknown bundle fails with -28004 even while paying, and querySubscription for it
		// answers 0 with subscribed false.
		facade.subscribeBundle(activity, "no-such-bundle", "", record("not sold"));
		idle();
		Bundle unknown = new Bundle();
		unknown.putString("pkgId", "no-such-bundle");
		facade.querySubscription(activity, unknown, record("querySubscription"));
		// The first entry was checked on its own above, so the comparison starts at the second.
		assertEquals("[getMyBundle -1, subscribeBundle -1 -28004, subscribeBundle 0 0, mine starter_pack, not sold -1 -28004, "
				+ "querySubscription 0 false]", heard.subList(1, heard.size()).toString());
	}

	@Test
	public void subscriptionResultCodesReachTheListener() {
		// Signed out, buyApp fails with -1 and -28004 and shows the refused toast once the looper
		// runs.
		facade.buyApp(activity, record("buyApp signed out"));
		idle();
		assertEquals("The purchase was refused.", ShadowToast.getTextOfLatestToast());
		signIn();
		// Commplatform here is the class in this package; marking its APP_PRODUCT paid lets buyApp
		// answer 0 with data 0.
		PlatformServer.markPaid(Commplatform.APP_PRODUCT);
		facade.buyApp(activity, record("buyApp"));
		idle();
		// checkAppSubscription then answers 0 with data 1.
		facade.checkAppSubscription(activity, record("checkAppSubscription"));
		Bundle pkg = new Bundle();
		pkg.putString("pkgId", "pro_pack");
		// Before pro_pack is paid, querySubscription reports subscribed false; subscribePkg
		// answers 0 with false, and only the query after it reports true.
		facade.querySubscription(activity, pkg, record("querySubscription"));
		PlatformServer.markPaid("pro_pack");
		facade.subscribePkg(activity, pkg, record("subscribePkg"));
		idle();
		facade.querySubscription(activity, pkg, record("querySubscription"));
		// Running the report directly with result 1234 through a fresh Commplatform ends as -1
		// with -28004 and the "did not go through" toast.
		new SubscribeResultReport(new SubscribeResultCallback(new Commplatform(), activity, record("other")), 1234, "").run();
		idle();
		assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
		assertEquals("[buyApp signed out -1 -28004, buyApp 0 0, checkAppSubscription 0 1, querySubscription 0 false, "
				+ "subscribePkg 0 false, querySubscription 0 true, other -1 -28004]", heard.toString());
	}

	@Test
	public void aRequestWithoutANetworkShowsTheFailureToastAndFails() {
		// A null active network makes the SDK treat the device as offline.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		signIn();
		// All three calls fail with -1, including getBundleInfo, which succeeds signed out when
		// online, and the network toast is shown.
		facade.subVIP(activity, record("subVIP"));
		facade.getGiftList(activity, 1, "", 10, 1, record("getGiftList"));
		facade.getBundleInfo(activity, record("getBundleInfo"));
		idle();
		assertEquals("The request failed. Please check the network and try again.", ShadowToast.getTextOfLatestToast());
		assertEquals("[subVIP -1, getGiftList -1, getBundleInfo -1]", heard.toString());
	}

	@Test
	public void giftsAreListedClaimedAndHeld() {
		// A second argument of 1 lists gift_arrows with state 1 and 2 lists gift_bow with state 2;
		// neither listing needs a sign-in.
		facade.getGiftList(activity, 1, "", 10, 1, record("open"));
		facade.getGiftList(activity, 2, "", 10, 1, record("ended"));
		// Claiming a gift and listing one's own gifts all answer -1 while signed out.
		facade.getGift(activity, "gift_arrows", "", record("getGift signed out"));
		facade.getMyGifts(activity, 1, 1, record("getMyGifts signed out"));
		facade.getMyGift(activity, 1, record("getMyGift signed out"));
		signIn();
		// A claimed gift's data is its code, GIFT_ARROWS-1; the ended gift_bow cannot be claimed
		// and answers -1.
		facade.getGift(activity, "gift_arrows", "", record("getGift"));
		facade.getGift(activity, "gift_bow", "", record("getGift ended"));
		// After the claim, getMyGifts returns the claimed code and getMyGift holds one gift.
		facade.getMyGifts(activity, 1, 1, new CallbackListener<com.sdk.commplatform.entry.GiftList<Bundle>>() {
			@Override
			public void callback(int code, com.sdk.commplatform.entry.GiftList<Bundle> gifts) {
				heard.add("getMyGifts " + code + " " + gifts.get(0).getString("code"));
			}
		});
		facade.getMyGift(activity, 1, new CallbackListener<com.sdk.commplatform.entry.MyGiftList<com.sdk.commplatform.entry.MyGiftInfo>>() {
			@Override
			public void callback(int code, com.sdk.commplatform.entry.MyGiftList<com.sdk.commplatform.entry.MyGiftInfo> gifts) {
				heard.add("getMyGift " + code + " " + gifts.size());
			}
		});
		idle();
		assertEquals("open 0 [Bundle[{giftId=gift_arrows, name=Free arrows, state=1}]]", heard.get(0));
		assertEquals("[ended 0 [Bundle[{giftId=gift_bow, name=Bow skin, state=2}]], getGift signed out -1, getMyGifts signed out -1, "
				+ "getMyGift signed out -1, getGift 0 GIFT_ARROWS-1, getGift ended -1, getMyGifts 0 GIFT_ARROWS-1, getMyGift 0 1]",
				heard.subList(1, heard.size()).toString());
	}

	@Test
	public void endingVipAsksThePlayer() {
		// With no VIP, unSubVIP returns -1 and calls no listener.
		assertEquals(-1, facade.unSubVIP(activity, record("no VIP")));
		signIn();
		// Marking the VIP product paid lets subVIP answer 0 0; the profile then shows vipStatus 1
		// and ClientLogin4HiGame reports pkgId "vip".
		PlatformServer.markPaid(Commplatform.VIP_PRODUCT);
		facade.subVIP(activity, record("subVIP"));
		idle();
		facade.getProfile(activity, vipStatus());
		facade.ClientLogin4HiGame(activity, new Bundle(), (code, result) -> heard.add("HiGame " + result.getString("pkgId") + " "
				+ result.getInt("vipStatus")));
		// unSubVIP asks in an AlertDialog; the negative button keeps the subscription, reporting
		// -12 with its toast.
		facade.unSubVIP(activity, record("keep"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Your VIP subscription stays active.", ShadowToast.getTextOfLatestToast());
		// The positive button cancels with 0, after which vipStatus is 0 and unSubVIP returns -1
		// again.
		facade.unSubVIP(activity, record("end"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Your VIP subscription is cancelled.", ShadowToast.getTextOfLatestToast());
		facade.getProfile(activity, vipStatus());
		assertEquals(-1, facade.unSubVIP(activity, record("no VIP")));
		assertEquals("[subVIP 0 0, vipStatus 1, HiGame vip 1, keep -12, end 0, vipStatus 0]", heard.toString());
	}

	@Test
	public void theLicenceServerRefusesTheApp() {
		// validApp returns 0 at once, while the listener receives LicenceServer.REFUSED as both
		// code and data.
		assertEquals(0, facade.validApp(activity, "union", "archery-app-key", "ga", record("validApp")));
		assertEquals("[validApp " + LicenceServer.REFUSED + " " + LicenceServer.REFUSED + "]", heard.toString());
	}
}
