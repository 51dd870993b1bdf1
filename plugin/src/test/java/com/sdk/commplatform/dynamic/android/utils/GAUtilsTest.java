/*
 * Tests GAUtils' two report paths: Google Analytics trackers and edata records sent to a report
 * server. start() runs a local HttpServer on a free port as edata's server, points
 * SDKConstant.SDKConfig.SERVER_URL at it and initialises the facade, which starts both reports.
 * stop() puts back the URL, the default uncaught-exception handler and, when a test swapped them,
 * GAUtils' static tracker and edata. Trackers are found among GoogleAnalytics' trackers by their
 * &tid parameter, and edata's records by reading what the server received after asking edata to
 * upload.
 */
package com.sdk.commplatform.dynamic.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.calnotor.arflyfight.MainActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.huawei.edata.config.SDKConstant;
import com.huawei.edata.jni.EdataJniUtils;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.dynamic.android.richmobtracker.mobadapter.GoogleTracker;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.framework.util.SdkUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GAUtilsTest {

    /**
     * Searches from the newest tracker, so a later tracker with the same id wins; returns null
     * when none matches.
     */
    private static Tracker tracker(Context context, String trackingId) {
        List<Tracker> trackers = GoogleAnalytics.getInstance(context).getTrackers();
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (trackingId.equals(trackers.get(i).get("&tid"))) {
                return trackers.get(i);
            }
        }
        return null;
    }

    /**
     * Filled on the server's thread and read on the test thread, hence the synchronized blocks
     * around it.
     */
    private final List<String> received = new ArrayList<String>();
    /** The reports GAUtils had before a test cleared them, to be put back. */
    private Object[] started;
    private HttpServer server;
    private String publish;
    /**
     * Saved because InitReport installs its own default handler, which
     * anUncaughtExceptionReachesBothAnalytics calls directly.
     */
    private Thread.UncaughtExceptionHandler crashHandler;
    private Activity activity;

    /** edata's report server, here, and the SDK started by the game. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context covers every path under /sdk/, such as /sdk/event and /sdk/errorinfo, and
        // each request is kept as its path and body.
        server.createContext("/sdk/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                synchronized (received) {
                    received.add(exchange.getRequestURI().getPath() + " " + new String(body.readAllBytes(), "UTF-8"));
                }
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // SERVER_URL is a static field, so its published value is kept to restore after the test.
        publish = SDKConstant.SDKConfig.SERVER_URL;
        SDKConstant.SDKConfig.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInfo info = new AppInfo();
        info.setAppId(1001);
        info.setAppKey("archery-app-key");
        info.setCtx(activity);
        // Init starts both analytics; its result is ignored because the tests read the trackers
        // and the server directly.
        com.sdk.commplatform.Commplatform.getInstance().Init(0, info, new CallbackListener<Integer>() {
            @Override
            public void callback(int code, Integer data) {
            }
        });
    }

    @After
    public void stop() throws Exception {
        SDKConstant.SDKConfig.SERVER_URL = publish;
        server.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        if (started != null) {
            // Restored only when a test replaced them, so a test that never cleared them keeps the
            // ones Init made.
            reports(started);
        }
    }

    /** Sets GAUtils' Google Analytics tracker and edata, and gives back the ones it had. */
    private static Object[] reports(Object[] reports) throws Exception {
        // names holds exactly two fields, so callers pass arrays of two; the fields are static,
        // read and written with a null target, and passing new Object[2] clears both.
        Object[] before = new Object[reports.length];
        String[] names = { "tracker", "edata" };
        for (int i = 0; i < names.length; i++) {
            Field field = GAUtils.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            before[i] = field.get(null);
            field.set(null, reports[i]);
        }
        return before;
    }

    /** The report config the host hands InitReport for the SDK file in use. */
    private static Map<String, Object> configs() {
        Map<String, Object> configs = SdkUtils.readReportConfig(SdkUtils.getSDKFilePath());
        // Added as the host would add them before handing the config to InitReport.
        configs.put("app_key", "archery-app-key");
        configs.put("edata_app_key", "archery-edata");
        return configs;
    }

    /** What edata uploads to its report server: "endpoint record" each. */
    private String uploaded() {
        // Asks edata to upload its pending records, then reads what the server has received.
        EdataJniUtils.reportStart();
        synchronized (received) {
            return received.toString();
        }
    }

    private boolean hasEvent(String category) {
        // Looks for an event hit whose &ec category matches, on the tracker the SDK created at
        // init.
        for (Map<String, String> hit : tracker(activity, "UA-20261215-1").getHits()) {
            if (category.equals(hit.get("&ec"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSdkInitStartsBothAnalyticsWithTheKeysOfItsConfig() {
        // The tracker made at init carries app version 1.0.1 in &av.
        assertEquals("1.0.1", tracker(activity, "UA-20261215-1").get("&av"));
        // One SubmitEvent reaches both: a Google Analytics event with that category, and an edata
        // record with EN set to the event name, AK to the edata key and EAK to the app key.
        new GAUtils().SubmitEvent("sdkupdate_loadfrominstallpkg_result", "1.0.0|1.0.1", "success");
        assertTrue(hasEvent("sdkupdate_loadfrominstallpkg_result"));
        String records = uploaded();
        assertTrue(records, records.contains("/sdk/event") && records.contains("EN=sdkupdate_loadfrominstallpkg_result"));
        assertTrue(records, records.contains("AK=archery-edata") && records.contains("EAK=archery-app-key"));
    }

    @Test
    public void eventsSubmittedBeforeInitReportReachBothOnceItStarts() throws Exception {
        // Clearing both reports first shows that an event submitted before InitReport still
        // reaches both once InitReport runs.
        started = reports(new Object[2]);
        new GAUtils().SubmitEvent("sdkupdate_loadfromdownload_result", "1.0.0|1.0.1; 1.0.0|1.0.3", "success");
        new GAUtils().InitReport(activity, configs());
        assertTrue(hasEvent("sdkupdate_loadfromdownload_result"));
        String records = uploaded();
        assertTrue(records, records.contains("EN=sdkupdate_loadfromdownload_result"));
    }

    @Test
    public void anUncaughtExceptionReachesBothAnalytics() throws Exception {
        new GAUtils().InitReport(activity, configs());
        // The handler installed by InitReport turns the exception into a fatal hit, &exf "1", and
        // an edata errorinfo record whose message is form-encoded, a space becoming '+'.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("string snapped"));
        List<Map<String, String>> hits = tracker(activity, "UA-20261215-1").getHits();
        assertEquals("1", hits.get(hits.size() - 1).get("&exf"));
        String records = uploaded();
        assertTrue(records, records.contains("/sdk/errorinfo") && records.contains("string+snapped"));
    }

    @Test
    public void theTrackersReportsReachGoogleAnalyticsAsHits() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A tracker made directly with its own tracking id records one hit per tag call; setUserId
        // sets &uid on the tracker and adds no hit, so the six tag calls give six hits.
        GoogleTracker google = new GoogleTracker(context, "UA-TEST-2");
        google.tagScreen("menu");
        google.tagEvent("shot", "fire", "bow", 3L);
        google.tagTiming("load", 120L, "level", "1");
        google.tagCaughtException(context, new IllegalStateException("string snapped"), false);
        google.tagTransaction("arrows_10", "10 Arrows", "ammo", "archery", "wood", 0.99, 2, "T7", "card");
        google.setUserId("u1");
        // An event with a null value leaves &ev out of its hit.
        google.tagEvent("shot", "miss", null, null);
        List<Map<String, String>> hits = tracker(context, "UA-TEST-2").getHits();
        assertEquals(6, hits.size());
        assertTrue(!hits.get(5).containsKey("&ev"));
        assertEquals("menu", hits.get(0).get("&cd"));
        assertEquals("shot|fire|bow|3", hits.get(1).get("&ec") + "|" + hits.get(1).get("&ea") + "|" + hits.get(1).get("&el")
                + "|" + hits.get(1).get("&ev"));
        assertEquals("timing|120", hits.get(2).get("&t") + "|" + hits.get(2).get("&utt"));
        assertTrue(hits.get(3).get("&exd").startsWith("IllegalStateException: string snapped"));
        // The false argument marks the exception not fatal, so &exf is "0".
        assertEquals("0", hits.get(3).get("&exf"));
        // The transaction becomes a checkout product action carrying the product id, quantity 2
        // and transaction id T7.
        assertEquals("arrows_10|2|T7|checkout", hits.get(4).get("&pr1id") + "|" + hits.get(4).get("&pr1qt") + "|"
                + hits.get(4).get("&ti") + "|" + hits.get(4).get("&pa"));
        assertEquals("u1", tracker(context, "UA-TEST-2").get("&uid"));
        // a manifest without meta-data leaves the tracker without a key
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        // With no meta-data and a null id, the constructor only has to complete without throwing.
        new GoogleTracker(context, null);
    }
}
