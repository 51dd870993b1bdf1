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
	private final com.sdk.commplatform.Commplatform facade = com.sdk.commplatform.Commplatform.getInstance();
	private final List<String> heard = new ArrayList<String>();
	private Activity activity;

	@Before
	public void start() {
		PlatformServer.reset();
		FacadeSdk.getInstance(null).setPaying(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppInfo info = new AppInfo();
		info.setAppId(1001);
		info.setAppKey("archery-app-key");
		info.setCtx(activity);
		facade.Init(0, info, record("init"));
		heard.clear();
	}

	@After
	public void stop() {
		FacadeSdk.getInstance(null).setPaying(false);
	}

	private <T> CallbackListener<T> record(final String name) {
		return new CallbackListener<T>() {
			@Override
			public void callback(int code, T data) {
				heard.add(name + " " + code + (data instanceof Bundle ? " " + ((Bundle) data).getBoolean("subscribed")
						: data != null ? " " + data : ""));
			}
		};
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void signIn() {
		PlatformServer.signIn("u1", "alice");
		facade.Login(activity, code -> { });
	}

	private static Payment payment(String tradeNo) {
		Payment payment = new Payment();
		payment.setTradeNo(tradeNo);
		payment.setProductId("arrows_10");
		payment.setSubject("Arrows");
		payment.setAmount(0.99);
		payment.setCurrency("USD");
		return payment;
	}

	@Test
	public void payFormsAnswerUnpaidUntilThePaymentIsPaid() {
		Payment badCurrency = payment("T1");
		badCurrency.setCurrency("USDT");
		assertEquals(-5, facade.UniPayExt(badCurrency, activity, record("bad")));

		assertEquals(0, facade.UniPayExt(payment("T1"), activity, record("UniPayExt")));
		PlatformServer.markPaid("T2");
		facade.UniPayExt(payment("T2"), activity, record("UniPayExt"));
		assertEquals(-1, facade.UniPayExt(payment("T2"), activity, record("again")));
		facade.checkPaySuccess("T2", activity, record("checkPaySuccess"));
		facade.SearchPayResultInfo("T9", activity, record("SearchPayResultInfo"));

		BuyInfo buy = new BuyInfo("S1", "arrows_10", 0.99, 2);
		assertEquals(0, facade.UniPay(buy, activity, code -> heard.add("UniPay " + code)));
		FacadeSdk.getInstance(activity).setPaying(true);
		facade.uniPayAsyn(buy, activity, code -> heard.add("uniPayAsyn " + code));
		idle();
		assertEquals("[UniPayExt -18003, UniPayExt 0 com.sdk.commplatform.entry.PayResult"
				+ heard.get(1).substring(heard.get(1).indexOf('@')) + ", checkPaySuccess 0 true, SearchPayResultInfo -19032, "
				+ "UniPay -18003, uniPayAsyn 0]", heard.toString());
		assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coinsAndBalanceBelongToTheSignedInUser() {
		facade.getVirtualBalance(activity, record("balance"));
		assertEquals(-1, facade.uniPayForCoin("arrow", 3, "", activity));
		signIn();
		PlatformServer.setCoins(5);
		assertEquals(0, facade.uniPayForCoin("arrow", 3, "", activity));
		assertEquals(-1, facade.uniPayForCoin("arrow", 3, "", activity));
		facade.getVirtualBalance(activity, record("balance"));
		assertEquals("[balance -1, balance 0 2.0]", heard.toString());

		PlatformServer.markPaid("T3");
		assertEquals(0, facade.uniPayExt2(payment("T3"), activity, record("order"), record("paid")));
		assertEquals(0, facade.queryBills(activity));
		AlertDialog bills = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("T3", bills.getListView().getAdapter().getItem(0));
	}

	@Test
	public void bundlesAreListedAndBoughtThroughThePartnerSdk() {
		facade.getBundleInfo(activity, record("getBundleInfo"));
		assertEquals(2, PlatformServer.bundles().size());
		assertTrue(heard.get(0).startsWith("getBundleInfo 0 ["));

		facade.getMyBundle(activity, 1, record("getMyBundle"));
		signIn();
		facade.subscribeBundle(activity, "starter_pack", "", record("subscribeBundle"));
		idle();
		FacadeSdk.getInstance(activity).setPaying(true);
		facade.subscribeBundle(activity, "starter_pack", "", record("subscribeBundle"));
		idle();
		facade.getMyBundle(activity, 1, new CallbackListener<com.sdk.commplatform.entry.MyBundleList<com.sdk.commplatform.entry.MyBundleInfo>>() {
			@Override
			public void callback(int code, com.sdk.commplatform.entry.MyBundleList<com.sdk.commplatform.entry.MyBundleInfo> mine) {
				heard.add("mine " + mine.get(0).getProductId());
			}
		});
		assertEquals("[getMyBundle -1, subscribeBundle -1 -28004, subscribeBundle 0 0, mine starter_pack]",
				heard.subList(1, heard.size()).toString());
	}

	@Test
	public void subscriptionResultCodesReachTheListener() {
		facade.buyApp(activity, record("buyApp signed out"));
		idle();
		assertEquals("The purchase was refused.", ShadowToast.getTextOfLatestToast());
		signIn();
		PlatformServer.markPaid(Commplatform.APP_PRODUCT);
		facade.buyApp(activity, record("buyApp"));
		idle();
		facade.checkAppSubscription(activity, record("checkAppSubscription"));
		Bundle pkg = new Bundle();
		pkg.putString("pkgId", "pro_pack");
		facade.querySubscription(activity, pkg, record("querySubscription"));
		PlatformServer.markPaid("pro_pack");
		facade.subscribePkg(activity, pkg, record("subscribePkg"));
		idle();
		facade.querySubscription(activity, pkg, record("querySubscription"));
		new Commplatform$44$2(new Commplatform$44(new Commplatform(), activity, record("other")), 1234, "").run();
		idle();
		assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
		assertEquals("[buyApp signed out -1 -28004, buyApp 0 0, checkAppSubscription 0 1, querySubscription 0 false, "
				+ "subscribePkg 0 false, querySubscription 0 true, other -1 -28004]", heard.toString());
	}

	@Test
	public void aRequestWithoutANetworkShowsTheFailureToastAndFails() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		signIn();
		facade.subVIP(activity, record("subVIP"));
		facade.getGiftList(activity, 1, "", 10, 1, record("getGiftList"));
		facade.getBundleInfo(activity, record("getBundleInfo"));
		idle();
		assertEquals("The request failed. Please check the network and try again.", ShadowToast.getTextOfLatestToast());
		assertEquals("[subVIP -1, getGiftList -1, getBundleInfo -1]", heard.toString());
	}

	@Test
	public void giftsAreListedClaimedAndHeld() {
		facade.getGiftList(activity, 1, "", 10, 1, record("open"));
		facade.getGiftList(activity, 2, "", 10, 1, record("ended"));
		facade.getGift(activity, "gift_arrows", "", record("getGift signed out"));
		facade.getMyGifts(activity, 1, 1, record("getMyGifts signed out"));
		facade.getMyGift(activity, 1, record("getMyGift signed out"));
		signIn();
		facade.getGift(activity, "gift_arrows", "", record("getGift"));
		facade.getGift(activity, "gift_bow", "", record("getGift ended"));
		facade.getMyGifts(activity, 1, 1, new CallbackListener<com.sdk.commplatform.entry.GiftList<Bundle>>() {
			@Override
			public void callback(int code, com.sdk.commplatform.entry.GiftList<Bundle> gifts) {
				heard.add("getMyGifts " + code + " " + gifts.get(0).getString("code"));
			}
		});
		facade.getMyGift(activity, 1, new CallbackListener<com.sdk.commplatform.entry.MyGiftList<com.sdk.commplatform.entry.MyGiftInfo>>() {
			@Override
			public void callback(int code, com.sdk.commplatform.entry.MyGiftList<com.sdk.commplatform.entry.MyGiftInfo> gifts) {
				heard.add("getMyGift " + code + " " + gifts.get(0).getGiftId());
			}
		});
		idle();
		assertEquals("open 0 [Bundle[{giftId=gift_arrows, name=Free arrows, state=1}]]", heard.get(0));
		assertEquals("[ended 0 [Bundle[{giftId=gift_bow, name=Bow skin, state=2}]], getGift signed out -1, getMyGifts signed out -1, "
				+ "getMyGift signed out -1, getGift 0 GIFT_ARROWS-1, getGift ended -1, getMyGifts 0 GIFT_ARROWS-1, getMyGift 0 gift_arrows]",
				heard.subList(1, heard.size()).toString());
	}

	@Test
	public void endingVipAsksThePlayer() {
		assertEquals(-1, facade.unSubVIP(activity, record("no VIP")));
		signIn();
		PlatformServer.markPaid(Commplatform.VIP_PRODUCT);
		facade.subVIP(activity, record("subVIP"));
		idle();
		facade.unSubVIP(activity, record("keep"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Your VIP subscription stays active.", ShadowToast.getTextOfLatestToast());
		facade.unSubVIP(activity, record("end"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Your VIP subscription is cancelled.", ShadowToast.getTextOfLatestToast());
		assertFalse(PlatformServer.isSubscribed(Commplatform.VIP_PRODUCT));
		assertEquals("[subVIP 0 0, keep -12, end 0]", heard.toString());
	}

	@Test
	public void theLicenceServerRefusesTheApp() {
		assertEquals(0, facade.validApp(activity, "union", "archery-app-key", "ga", record("validApp")));
		assertEquals("[validApp " + LicenceServer.REFUSED + " " + LicenceServer.REFUSED + "]", heard.toString());
	}
}
