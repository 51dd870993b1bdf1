/*
 * Drives the account flows under Robolectric against PlatformServer, whose signIn decides which
 * user a login finds. Each test starts with a reset server, a facade that is initialised and
 * logged out, and an empty heard list. Every callback appends a line to heard, so one string
 * comparison checks both the codes and their order. The last two tests act on a freshly built
 * plugin Commplatform rather than the facade.
 */
package com.sdk.commplatform.dynamic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.calnotor.arflyfight.MainActivity;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.platform.server.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private final com.sdk.commplatform.Commplatform facade = com.sdk.commplatform.Commplatform.getInstance();
	private final List<String> heard = new ArrayList<String>();
	private Activity activity;

	@Before
	public void start() {
		PlatformServer.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Init and Logout run before heard is cleared, so their callbacks never appear in a test's
		// expected list.
		facade.Init(0, appInfo(), record("init"));
		facade.Logout(0, activity);
		heard.clear();
	}

	private AppInfo appInfo() {
		AppInfo info = new AppInfo();
		info.setAppId(1001);
		info.setAppKey("archery-app-key");
		info.setCtx(activity);
		return info;
	}

	private <T> CallbackListener<T> record(final String name) {
		return new CallbackListener<T>() {
			@Override
			public void callback(int code, T data) {
				// Only a Bundle result adds its userID; any other result adds nothing, which is
				// why "LoginService -1" has nothing after the code.
				heard.add(name + " " + code + (data instanceof Bundle ? " " + ((Bundle) data).getString("userID") : ""));
			}
		};
	}

	private MiscCallbackListener.OnLoginProcessListener login(final String name) {
		return code -> heard.add(name + " " + code);
	}

	@Test
	public void theOtherInitFormsCompleteLikeInit() {
		facade.init(activity, appInfo(), code -> heard.add("init(Activity) " + code));
		facade.InitGameShell(0, appInfo(), record("InitGameShell"));
		facade.ClientInit(0, appInfo(), "player", record("ClientInit"));
		// The callbacks arrive during the calls themselves, in call order, each with code 0.
		assertEquals("[init(Activity) 0, InitGameShell 0, ClientInit 0]", heard.toString());
	}

	@Test
	public void loginSignsInOnlyTheUserThePlatformHasSignedIn() {
		// With no user signed in on the server, Login answers -1 and leaves the status at
		// NotLogin.
		facade.Login(activity, login("Login"));
		assertFalse(facade.isLogined());
		assertEquals(LoginStatus.NotLogin, facade.getLoginStatus());

		PlatformServer.signIn("u1", "alice");
		facade.loginEx(activity, login("loginEx"));
		assertTrue(facade.isLogined());
		assertEquals(LoginStatus.AccountLogin, facade.getLoginStatus());
		assertEquals("u1", facade.getLoginUin());
		// The first session after a reset is session-1; a refresh in a later test gives session-2.
		assertEquals("session-1", facade.getSessionId());
		facade.ClientLogin(activity, login("ClientLogin"));
		assertEquals(0, facade.GuestRegist(activity, "Loading", login("GuestRegist")));
		assertEquals("[Login -1, loginEx 0, ClientLogin 0, GuestRegist 0]", heard.toString());

		facade.Logout(0, activity);
		assertFalse(facade.isLogined());
		// Logout clears the session id to null, not to "".
		assertNull(facade.getSessionId());
	}

	@Test
	public void loginServiceAndClientLogin4HiGameAnswerWithTheSignedInUser() {
		facade.LoginService(activity, record("LoginService"));
		facade.ClientLogin4HiGame(activity, new Bundle(), (code, result) -> heard.add("HiGame " + code + " " + result));
		PlatformServer.signIn("u1", "alice");
		facade.ClientLogin4HiGame(activity, new Bundle(), (code, result) -> heard.add("HiGame " + code + " "
				+ result.getString("userID") + " " + result.getString("account") + " " + result.getString("serviceToken")
				+ " " + result.getString("pkgId")));
		// Before sign-in, HiGame gets -1 and a null result. After sign-in, the Bundle carries the
		// user, the account and the session id as serviceToken. pkgId is "", which leaves the
		// trailing space.
		assertEquals("[LoginService -1, HiGame -1 null, HiGame 0 u1 alice session-1 ]", heard.toString());
	}

	@Test
	public void theProfileIsTheSignedInUsersAndEachSignInUpdatesIt() {
		// When signed out, getProfile returns -1 directly and never calls its listener.
		assertEquals(-1, facade.getProfile(activity, record("profile")));
		facade.setProfileUpdateListener(record("update"));
		PlatformServer.signIn("u1", "alice");
		facade.Login(activity, login("Login"));
		assertEquals(0, facade.getProfile(activity, new CallbackListener<Bundle>() {
			@Override
			public void callback(int code, Bundle profile) {
				heard.add("profile " + profile.getString("userId") + " " + profile.getString("account"));
			}
		}));
		// The update listener fires with 0 before Login's own callback. Its data is not a Bundle,
		// since no userID follows. The profile uses the key userId, unlike the userID in login
		// results.
		assertEquals("[update 0, Login 0, profile u1 alice]", heard.toString());
	}

	@Test
	public void theSdkVersionAndTheChannelComeFromTheirFiles() {
		assertEquals("1.0.1", facade.getSDKVersion());
		Bundle channel = new Bundle();
		facade.getChannelInfo(activity, channel);
		// appType is read with getInt and the others as strings: channel archery01, app id 1001,
		// app type 1.
		assertEquals("archery01 1001 1", channel.getString("channel") + " " + channel.getString("appId") + " "
				+ channel.getInt("appType"));
	}

	/** A plugin of its own, initialised, with the platform's user signed in. */
	private Commplatform signedInPlugin() {
		Commplatform plugin = new Commplatform();
		plugin.Init(0, appInfo(), record("init"));
		PlatformServer.signIn("u1", "alice");
		plugin.Login(activity, login("Login"));
		// Clearing heard here keeps the init and login callbacks out of the lists the tests
		// compare.
		heard.clear();
		return plugin;
	}

	@Test
	public void aRefreshKeepsTheSessionAliveAndAFailedOneEndsIt() {
		Commplatform plugin = signedInPlugin();
		plugin.setOnSessionInvalidListener(() -> heard.add("session invalid"));
		// run() is called directly, so the refresh happens synchronously on the test thread.
		new RefreshThread(plugin).run();
		assertEquals("session-2", plugin.getSessionId());

		// After the reset the server no longer has the session, so the next refresh fails, logs
		// the plugin out and fires the invalid listener once.
		PlatformServer.reset();
		new RefreshThread(plugin).run();
		assertFalse(plugin.isLogined());
		assertEquals("[session invalid]", heard.toString());
	}

	@Test
	public void theGameCenterAnswerSignsInCancelsOrFallsBackToTheStoredAccount() {
		Commplatform plugin = signedInPlugin();
		new GameCenterLoginListener(plugin, login("success"), activity, 0).loginResult(0, "alice", "alice", 60, "t");
		new GameCenterLoginListener(plugin, login("cancel"), activity, 0).loginResult(1, null, null, 0, null);
		// The cancel toast is posted to the main looper; idling the looper shows it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sign-in was cancelled.", ShadowToast.getTextOfLatestToast());
		// Result 2 falls back to the stored account. This succeeds while the server still has the
		// user, and gives -1 once the server is reset.
		new GameCenterLoginListener(plugin, login("fallback, stored account"), activity, 0).loginResult(2, null, null, 0, null);
		PlatformServer.reset();
		new GameCenterLoginListener(plugin, login("fallback, signed out"), activity, 0).loginResult(2, null, null, 0, null);
		assertEquals("[success 0, cancel -12, fallback, stored account 0, fallback, signed out -1]", heard.toString());
	}
}
