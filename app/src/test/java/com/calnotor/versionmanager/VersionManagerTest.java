/*
 * Checks VersionManager.UpdateApp against a local HTTP server: /latest redirects to the APK, which
 * is saved into the app's external Downloads folder, and an ACTION_VIEW intent for that file is
 * then started. The download runs off the main thread, so the test polls, idling the main looper
 * each round, until the intent appears. The failure case stops the server first and expects one
 * log line and no started activity.
 */
package com.calnotor.versionmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.calnotor.arflyfight.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
	private final byte[] apk = new byte[3000];
	private HttpServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		// VersionManager keeps the activity Unity runs in from its first use: in this process
		// each test has an activity of its own
		VersionManager.mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		app = RuntimeEnvironment.getApplication();
		// Each byte holds its index cut to a byte, so the saved file can be compared byte for byte
		// with what was served.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/latest", exchange -> {
			exchange.getResponseHeaders().add("Location", url("/files/superAR.apk"));
			// Length -1 sends no body, only the Location header the client has to follow.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/files/superAR.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(apk);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private Intent waitForInstaller() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Idling lets work posted to the main looper start the installer; 500 rounds of 20 ms
			// allow ten seconds before giving up with null.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void updateFollowsRedirectWritesApkCountsProgressAndStartsInstaller() throws Exception {
		File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "superAR.apk");
		// Two runs check that a second update writes the same file again and that progress ends at
		// 1.0 each time.
		for (int run = 0; run < 2; run++) {
			VersionManager.UpdateApp(url("/latest"));
			Intent installer = waitForInstaller();

			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals(Uri.fromFile(file), installer.getData());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			assertEquals(1.0f, VersionManager.UpdateProcessing(), 0f);
		}
	}

	@Test
	public void failedDownloadIsLoggedAndStartsNothing() throws Exception {
		server.stop(0);
		VersionManager.UpdateApp(url("/latest"));
		// Waits up to ten seconds for the first log under the 'UpdateAPP' tag; exactly one is then
		// expected.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("UpdateAPP").isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(1, ShadowLog.getLogsForTag("UpdateAPP").size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
