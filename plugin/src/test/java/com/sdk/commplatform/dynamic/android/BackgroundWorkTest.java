/*
 * Checks the plugin's background work under Robolectric: record uploads from timers and receivers,
 * starting partner SDKs, ad caching, downloading and installing an update, reading the channel
 * from the app's own APK, and the web cache service. PlatformServer answers the platform's
 * requests and keeps what is uploaded; the update tests add a local HttpServer. Much of this work
 * runs on other threads, so waitFor polls a condition while draining the main looper. The database
 * and some singletons outlive each test, so setup drains what earlier tests left.
 */
package com.sdk.commplatform.dynamic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calnotor.arflyfight.MainActivity;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.ProxyBootCompleteRcv;
import com.sdk.commplatform.ProxyConnectionRcv;
import com.sdk.commplatform.dynamic.android.config.RecordDataUtil;
import com.sdk.commplatform.dynamic.android.config.SDKChannelConfig;
import com.sdk.commplatform.dynamic.android.config.SDKSharePreference;
import com.sdk.commplatform.dynamic.android.database.ActiveRecordTableAdapter;
import com.sdk.commplatform.dynamic.android.database.RecordDataExTableAdapter;
import com.sdk.commplatform.dynamic.android.update.updateapp.DownloadService;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.partner.FacadeSdk;
import com.sdk.platform.server.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
	private Activity activity;
	private Application app;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the SDK's database lives as long as the process: earlier records go first
		Commplatform.sendStoredRecords(app);
		// Active records are cleared outright, so each test sees only the ones its own init
		// writes.
		ActiveRecordTableAdapter.clearActiveRecord(app);
		PlatformServer.reset();
	}

	private Commplatform init() {
		AppInfo info = new AppInfo();
		info.setAppId(1001);
		info.setAppKey("archery-app-key");
		info.setCtx(activity);
		Commplatform plugin = new Commplatform();
		// The init result is ignored; the tests read its effects from the server, the database and
		// the plugin's fields.
		plugin.Init(0, info, new CallbackListener<Integer>() {
			@Override
			public void callback(int code, Integer data) {
			}
		});
		return plugin;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean finished = false;
		// Up to 250 rounds of 20 ms, about five seconds in all. Each round first runs work posted
		// to the main looper, and finished keeps the last answer for the assertion.
		for (int i = 0; i < 250 && !(finished = done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(finished);
	}

	@Test
	public void theTimersUploadTheStoredRecordsAndTheActiveRecords() throws Exception {
		Commplatform plugin = init();
		plugin.uploadRecords();
		// The record that init stored for its own request is uploaded first, and the upload
		// empties the table.
		assertEquals("/tpf/i/init.action", PlatformServer.uploadedRecords().get(0).action);
		assertTrue(RecordDataExTableAdapter.query(app).recordList.isEmpty());

		// Init leaves exactly one active record. The timer task uploads it on another thread, so
		// the test waits for both the server and the table.
		assertEquals(1, ActiveRecordTableAdapter.query(app).size());
		new ActiveRecordTimerTask(plugin).run();
		waitFor(() -> PlatformServer.activeRecords().size() == 1);
		waitFor(() -> ActiveRecordTableAdapter.query(app).isEmpty());
	}

	@Test
	public void thePartnerSdksThatInitListsAreStarted() throws Exception {
		PlatformServer.listPartnerSdk("100000", "p1", "a1", "s1");
		PlatformServer.listPartnerSdk("100083", "p2", "a2", "s2");
		// FacadeSdk's call log is per app and carries over between tests, so only the calls after
		// before are compared.
		int before = FacadeSdk.getInstance(app).calls().size();
		init();
		waitFor(() -> FacadeSdk.getInstance(app).calls().size() > before);
		// A short pause lets any further call arrive, so the check that only one call followed the
		// two listed SDKs can catch an extra one.
		Thread.sleep(100);
		assertEquals("[1 ydmm]", FacadeSdk.getInstance(app).calls().subList(before, FacadeSdk.getInstance(app).calls().size()).toString());
	}

	@Test
	public void adsAreFetchedWhenTheirTimeStampChangesElseTakenFromTheCache() {
		PlatformServer.setAdTimeStamp("t1");
		// With timestamp t1 the ads are fetched. The second init sees the same timestamp and
		// returns the cache, which was overwritten so the test can tell where the value came from.
		assertEquals("banner-1@t1,banner-2@t1", init().ads);
		SDKSharePreference.setAds(app, "cached");
		assertEquals("cached", init().ads);
	}

	/** An APK file whose comment holds a command block with the channel command (-126). */
	static byte[] apk(String channel) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[] { 1, 2, 3 });
		}
		// bytes is a copy taken before anything is appended. The ZIP has no comment, so its last
		// two bytes are the end record's comment length, which is zero until set here.
		byte[] bytes = out.toByteArray();
		byte[] name = channel.getBytes("UTF-8");
		int block = 3 + name.length;
		// Only the low byte is set. Example: channel "upd1" gives a name length of 4, a block of 7
		// and a comment of 9 bytes: three header bytes, four name bytes, then block and 0.
		bytes[bytes.length - 2] = (byte) (block + 2);
		out.write(new byte[] { (byte) -126, (byte) (1 + name.length), (byte) name.length });
		out.write(name);
		out.write(new byte[] { (byte) block, 0 });
		byte[] comment = out.toByteArray();
		// out still holds the ZIP without the length, so the patched copy is laid over the start
		// of the combined bytes.
		System.arraycopy(bytes, 0, comment, 0, bytes.length);
		return comment;
	}

	/** The update's folder is read once per process, so it is taken from DownloadService. */
	private static File updateFile() {
		return new File(new File(DownloadService.oldCopyPath).getParent(), "gameSDKUpdate.apk");
	}

	@Test
	public void anOfferedUpdateIsDownloadedCheckedAndInstalled() throws Exception {
		final byte[] update = apk("upd1");
		// Port 0 lets the system choose a free port, which is read back to build the offered URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/archery.apk", exchange -> {
			exchange.sendResponseHeaders(200, update.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(update);
			}
		});
		server.start();
		File saved = updateFile();
		// Deleting first makes the final length check measure this download, not an earlier file.
		saved.delete();
		try {
			PlatformServer.offerUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/archery.apk");
			init();
			final Intent[] installer = new Intent[1];
			// The download runs in the background; the test waits until an activity start has been
			// recorded.
			waitFor(() -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
			assertEquals("file://" + saved, installer[0].getData().toString());
			assertEquals("application/vnd.android.package-archive", installer[0].getType());
			assertEquals(update.length, saved.length());
		} finally {
			server.stop(0);
			saved.delete();
		}
	}

	@Test
	public void aSecondStartWhileTheUpdateDownloadsAsksTheServerOnce() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool lets a second request reach the handler while the first is still blocked,
		// so a duplicate download would be counted.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/archery.apk", exchange -> {
			asked.incrementAndGet();
			try {
				// Blocking here keeps the first download in flight while startDownload is called
				// again.
				release.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		updateFile().delete();
		try {
			DownloadService update = new DownloadService("http://127.0.0.1:" + server.getAddress().getPort() + "/archery.apk", null, 0,
					activity, new Handler(Looper.getMainLooper()), true);
			update.startDownload();
			waitFor(() -> asked.get() == 1);
			update.startDownload();
			release.countDown();
			// Half a second gives any second request time to arrive before the count is checked.
			Thread.sleep(500);
			assertEquals(1, asked.get());
		} finally {
			// Counting down again frees the handler thread even when waitFor fails before the
			// first release.
			release.countDown();
			server.stop(0);
		}
	}

	@Test
	public void theChannelCommandOfTheAppsOwnFileComesBeforeTheChannelFile() throws Exception {
		File own = new File(app.getFilesDir(), "own.apk");
		Files.write(own.toPath(), apk("apk7"));
		// Pointing the package's sourceDir at the written file makes the channel come from the
		// app's own APK, here "apk7".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = own.getPath();
		assertEquals(0, SDKChannelConfig.getInstance().loadSystemConfig(app));
		assertEquals("apk7", SDKChannelConfig.getInstance().getChannel());
	}

	@Test
	public void theWebCacheServiceStartsOnFirstUseAndLoadsTheHostingPage() throws Exception {
		init();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.sdk.commplatform.dynamic.android.service.WebViewLoadService", started.getStringExtra("extra.class"));
		// The ProxyService is built from the intent that was started, and the real service object
		// is read from its private instance field.
		com.sdk.commplatform.ProxyService proxy = Robolectric.buildService(com.sdk.commplatform.ProxyService.class, started)
				.create().startCommand(0, 1).get();
		java.lang.reflect.Field target = com.sdk.commplatform.ProxyService.class.getDeclaredField("instance");
		target.setAccessible(true);
		com.sdk.commplatform.dynamic.android.service.WebViewLoadService service =
				(com.sdk.commplatform.dynamic.android.service.WebViewLoadService) target.get(proxy);
		java.lang.reflect.Field view = service.getClass().getDeclaredField("webView");
		view.setAccessible(true);
		// The hosting page's URL ends with the app id, 1001.
		assertEquals("https://platform.example/hosting/1001", shadowOf((android.webkit.WebView) view.get(service)).getLastLoadedUrl());

		init();
		// The second init starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void theReceiversSendTheStoredRecordsWhenTheNetworkIsBackAndAfterABoot() {
		RecordDataUtil.reportData(app, null, "/tpf/i/pay.action", "12", "0");
		// The record is first stored locally; the connectivity broadcast sends it.
		new ProxyConnectionRcv().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1, PlatformServer.uploadedRecords().size());

		RecordDataUtil.reportData(app, null, "/tpf/i/pay.action", "15", "-1");
		new ProxyBootCompleteRcv().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(2, PlatformServer.uploadedRecords().size());
		// The server keeps both uploads, and the local table ends empty.
		assertFalse(RecordDataExTableAdapter.query(app).recordList.size() > 0);
	}
}
