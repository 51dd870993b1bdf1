package com.sdk.commplatform.dynamic.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GAUtilsTest {

    private static Tracker tracker(Context context, String trackingId) {
        List<Tracker> trackers = GoogleAnalytics.getInstance(context).getTrackers();
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (trackingId.equals(trackers.get(i).get("&tid"))) {
                return trackers.get(i);
            }
        }
        return null;
    }

    @Test
    public void theSdkInitStartsBothAnalyticsWithTheKeysOfItsConfig() throws Exception {
        final List<String> received = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/event", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                synchronized (received) {
                    received.add(new String(body.readAllBytes(), "UTF-8"));
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String publish = SDKConstant.SDKConfig.SERVER_URL;
        SDKConstant.SDKConfig.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppInfo info = new AppInfo();
            info.setAppId(1001);
            info.setAppKey("archery-app-key");
            info.setCtx(activity);
            com.sdk.commplatform.Commplatform.getInstance().Init(0, info, new CallbackListener<Integer>() {
                @Override
                public void callback(int code, Integer data) {
                }
            });
            Tracker google = tracker(activity, "UA-20261215-1");
            assertEquals("1.0.1", google.get("&av"));

            int hits = google.getHits().size();
            new GAUtils().SubmitEvent("sdkupdate_loadfrominstallpkg_result", "1.0.0|1.0.0", "success");
            assertEquals("sdkupdate_loadfrominstallpkg_result", google.getHits().get(hits).get("&ec"));
            EdataJniUtils.reportStart();
            String record = received.get(received.size() - 1);
            assertTrue(record, record.contains("EN=sdkupdate_loadfrominstallpkg_result"));
            assertTrue(record, record.contains("AK=archery-edata") && record.contains("EAK=archery-app-key"));
        } finally {
            SDKConstant.SDKConfig.SERVER_URL = publish;
            server.stop(0);
        }
    }

    @Test
    public void theTrackersReportsReachGoogleAnalyticsAsHits() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleTracker google = new GoogleTracker(context, "UA-TEST-2");
        google.tagScreen("menu");
        google.tagEvent("shot", "fire", "bow", 3L);
        google.tagTiming("load", 120L, "level", "1");
        google.tagCaughtException(context, new IllegalStateException("string snapped"), false);
        google.tagTransaction("arrows_10", "10 Arrows", "ammo", "archery", "wood", 0.99, 2, "T7", "card");
        google.setUserId("u1");
        List<Map<String, String>> hits = tracker(context, "UA-TEST-2").getHits();
        assertEquals(5, hits.size());
        assertEquals("menu", hits.get(0).get("&cd"));
        assertEquals("shot|fire|bow|3", hits.get(1).get("&ec") + "|" + hits.get(1).get("&ea") + "|" + hits.get(1).get("&el")
                + "|" + hits.get(1).get("&ev"));
        assertEquals("timing|120", hits.get(2).get("&t") + "|" + hits.get(2).get("&utt"));
        assertTrue(hits.get(3).get("&exd").startsWith("IllegalStateException: string snapped"));
        assertEquals("0", hits.get(3).get("&exf"));
        assertEquals("arrows_10|2|T7|checkout", hits.get(4).get("&pr1id") + "|" + hits.get(4).get("&pr1qt") + "|"
                + hits.get(4).get("&ti") + "|" + hits.get(4).get("&pa"));
        assertEquals("u1", tracker(context, "UA-TEST-2").get("&uid"));

        google.setStatisticsEnabled(false);
        google.tagScreen("shop");
        assertEquals(5, tracker(context, "UA-TEST-2").getHits().size());
        google.setLogEnabled(false);
        assertEquals(3, GoogleAnalytics.getInstance(context).getLogger().getLogLevel());
    }
}
