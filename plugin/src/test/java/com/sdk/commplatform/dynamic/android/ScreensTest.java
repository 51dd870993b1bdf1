/*
 * Checks the pages the facade opens in ProxyActivity, the settings, account, feedback and pause
 * pages, plus the version toast. Each facade call starts ProxyActivity from the game activity;
 * opened() takes that started intent from Robolectric's shadow and builds the page from it, so a
 * test must trigger a page before calling it. View ids are looked up by name in the resources of
 * the dynamic Commplatform's package. Setup initialises the facade and signs it out, so the
 * account page starts without a user.
 */
package com.sdk.commplatform.dynamic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotor.arflyfight.MainActivity;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.PageCallbackListener;
import com.sdk.commplatform.ProxyActivity;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.SetEnum;
import com.sdk.platform.server.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Shared singleton; start() re-initialises it and logs out before every test.
	 */
	private final com.sdk.commplatform.Commplatform facade = com.sdk.commplatform.Commplatform.getInstance();
	private Activity activity;

	@Before
	public void start() {
		PlatformServer.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppInfo info = new AppInfo();
		info.setAppId(1001);
		info.setAppKey("archery-app-key");
		info.setCtx(activity);
		facade.Init(0, info, new CallbackListener<Integer>() {
			@Override
			public void callback(int code, Integer data) {
			}
		});
		facade.Logout(0, activity);
	}

	/** The page the facade asked for, opened in ProxyActivity. */
	private ActivityController<ProxyActivity> opened() {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call needs
		// its own started page.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProxyActivity.class.getName(), intent.getComponent().getClassName());
		// setup() creates, starts and resumes the page with the facade's intent, so the page reads
		// what the facade put there.
		return Robolectric.buildActivity(ProxyActivity.class, intent).setup();
	}

	private static String text(Activity page, String id) {
		// The id is resolved by name at run time; an unknown name yields no view and fails here.
		return ((TextView) page.findViewById(page.getResources().getIdentifier(id, "id", Commplatform.class.getPackage().getName())))
				.getText().toString();
	}

	private static <T> T view(Activity page, String id) {
		// The cast is unchecked, so a wrong T fails only where the caller uses the view.
		@SuppressWarnings("unchecked")
		T view = (T) page.findViewById(page.getResources().getIdentifier(id, "id", Commplatform.class.getPackage().getName()));
		return view;
	}

	@Test
	public void aSettingsPageOpensWithItsTitleAndSettingInTheGamesOrientation() {
		// The orientation must be set before EnterSetting; the page takes it on when created.
		facade.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(0, facade.EnterSetting(SetEnum.PAYMENT, activity));
		ProxyActivity page = opened().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		assertEquals("Settings", text(page, "screen_title"));
		assertEquals("Payment settings", text(page, "screen_message"));
		assertEquals("Back", text(page, "screen_button"));
	}

	@Test
	public void theAccountPageNeedsASignedInUser() {
		// Without a signed-in user the account page is refused with -1.
		assertEquals(-1, facade.enterUserSetting(activity));
		PlatformServer.signIn("u1", "alice");
		facade.Login(activity, code -> { });
		assertEquals(0, facade.enterUserSetting(1001, activity));
		assertEquals("Your account", text(opened().get(), "screen_title"));
	}

	@Test
	public void feedbackIsSentToThePlatform() {
		assertEquals(0, facade.userFeedback(activity));
		// The input and button are found by id name; clicking the button sends what was typed.
		ProxyActivity page = opened().get();
		((EditText) view(page, "screen_input")).setText("More bows, please");
		((Button) view(page, "screen_button")).performClick();
		// Sending finishes the page, and the server keeps the typed text.
		assertTrue(page.isFinishing());
		assertEquals("[More bows, please]", PlatformServer.feedback().toString());
	}

	@Test
	public void leavingThePausePageTellsTheGame() {
		final List<String> heard = new ArrayList<String>();
		facade.pause(new PageCallbackListener.OnPauseCompleteListener() {
			@Override
			public Context getContext() {
				return activity;
			}

			@Override
			public void onComplete() {
				heard.add("resumed");
			}
		});
		ActivityController<ProxyActivity> page = opened();
		assertEquals("Game paused", text(page.get(), "screen_title"));
		((Button) view(page.get(), "screen_button")).performClick();
		// The listener's onComplete is checked only after the page has been clicked and fully torn
		// down.
		page.pause().stop().destroy();
		assertEquals("[resumed]", heard.toString());
	}

	@Test
	public void checkVersionSaysWhenTheAppIsTheLatest() {
		facade.checkVersion("archery-app-key", "1.0", activity);
		// The toast is posted to the main looper, so it exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());
	}
}
