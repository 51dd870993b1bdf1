/*
 * Drives StatLogic against a local HTTP server that records the lines posted to each /sdk/ path.
 * Each test gets a fresh server and StatLogic. start() points the test server URL at the server,
 * runs init and EdataJniUtils.reportStart, then clears whatever was received so that tests see
 * only their own records. Setting COMMAND_PARAM to 1 uploads pending records at once. Records are
 * &-joined, URL-encoded key=value lines, decoded by field().
 */
package com.huawei.edata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.edata.api.IStatLogic;
import com.huawei.edata.api.impl.StatLogic;
import com.huawei.edata.api.impl.report.task.ReportTask;
import com.huawei.edata.config.SDKConstant;
import com.huawei.edata.jni.EdataJniUtils;
import com.huawei.edata.util.SecurityEncrypt;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatLogicTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    /** What the report server received: the records of each endpoint. */
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();
    private HttpServer server;
    private StatLogic stat;

    @Before
    public void start() throws Exception
    {
        serve();
        // A new instance per test, released in stop() through destory so no recording carries into
        // the next test.
        stat = new StatLogic() { };
        stat.setDebugMode(true);
        stat.init(context, "edata-key", "game-key", false);
        // Its output, if any, is cleared on the next line, so records() later sees only what the
        // test produced.
        EdataJniUtils.reportStart();
        received.clear();
    }

    /** Starts the report server on 127.0.0.1 and points the test server address at it. */
    private void serve() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/", exchange -> {
            try (InputStream body = exchange.getRequestBody())
            {
                String text = new String(body.readAllBytes(), "UTF-8");
                // The handler runs on the server's threads while tests read through records(), so
                // both lock received.
                synchronized (received)
                {
                    received.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new ArrayList<String>());
                    // A body may carry several records, one per line, and each line is kept as its
                    // own record.
                    for (String line : text.split("\n"))
                    {
                        received.get(exchange.getRequestURI().getPath()).add(line);
                    }
                }
            }
            // -1 sends a 200 with no response body; a reply the client accepts is what lets it
            // treat the upload as taken.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The static URL must be set again whenever the server restarts, since the new port
        // differs.
        SDKConstant.SDKConfig.TEST_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        // Leaves debug mode off and the server stopped so that other test classes do not see them.
        stat.destory();
        stat.setDebugMode(false);
        server.stop(0);
    }

    private List<String> records(String endpoint)
    {
        synchronized (received)
        {
            // An endpoint that never got a post gives an empty list, so size checks read 0 instead
            // of throwing.
            return received.containsKey(endpoint) ? received.get(endpoint) : new ArrayList<String>();
        }
    }

    /** One field of a record, decoded. */
    private static String field(String record, String key) throws Exception
    {
        // Returns the first pair whose key matches exactly followed by '=', decoded; null when the
        // key is absent.
        for (String pair : record.split("&"))
        {
            if (pair.startsWith(key + "="))
            {
                return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    @Test
    public void recordsOfEachKindReachTheServerOnAnUploadNow() throws Exception
    {
        stat.setParam("UID", "player1");
        stat.setParam("AVC", "7");
        HashMap<String, String> cx = new HashMap<String, String>();
        cx.put("score", "10 & more");
        stat.onEvent("shoot");
        stat.onEvent("shoot", "bow");
        stat.onEvent("hit", "target", cx);
        stat.sendFeedback("nice game", "30", "m");
        stat.sendFeedback("more bows", "25", "f", cx);
        stat.onError("boom");
        stat.onError("bang", cx);
        stat.startPage("menu");
        stat.stopPage();
        // Triggers the upload; the asserts below read only what the server has already recorded.
        stat.setParam("COMMAND_PARAM", 1);

        assertEquals(3, records("/sdk/event").size());
        String hit = records("/sdk/event").get(2);
        // "10 & more" survives because each value is URL-encoded; AK and EAK come from the two
        // keys given to init, and AVC from setParam.
        assertEquals("hit|target|10 & more|edata-key|game-key|7|1", field(hit, "EN") + "|" + field(hit, "EL") + "|"
                + field(hit, "score") + "|" + field(hit, "AK") + "|" + field(hit, "EAK") + "|" + field(hit, "AVC") + "|"
                + field(hit, "PID"));
        // UID is sent encrypted and only matches "player1" after SecurityEncrypt decrypts it.
        assertEquals("player1", SecurityEncrypt.getInstance().decrypt(field(hit, "UID")));
        // onEvent without a label sends no EL pair, so field returns null.
        assertEquals(null, field(records("/sdk/event").get(0), "EL"));
        // The second feedback record, the one with the extra map, carries the content, age and sex
        // given.
        assertEquals("more bows|25|f", field(records("/sdk/replyinfo").get(1), "UC") + "|"
                + field(records("/sdk/replyinfo").get(1), "Age") + "|" + field(records("/sdk/replyinfo").get(1), "Sex"));
        assertEquals("boom", field(records("/sdk/errorinfo").get(0), "EC"));
        assertEquals("menu", field(records("/sdk/runinfo").get(0), "PN"));
        assertEquals("1.0.1.0", stat.getSDKVersion());
    }

    @Test
    public void recordsAreTimedOnTheTwentyFourHourClock() throws Exception
    {
        stat.onEvent("shoot");
        stat.setParam("COMMAND_PARAM", 1);
        String time = field(records("/sdk/event").get(0), "T");
        assertEquals(17, time.length());
        // The hour sits at characters 8–9 of the 17-digit time, so 24-hour output is checked; the
        // delta of 1 tolerates the clock passing the hour during the test.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Integer.parseInt(time.substring(8, 10)), 1);
    }

    @Test
    public void aCrashIsReportedOnlyWhileAutomaticErrorReportsAreOn() throws Exception
    {
        // init installed this default handler, which records crashes as errors.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("arrow stuck"));
        stat.setAutoErrorReportEnable(false);
        // Reported while automatic error reports are off, so only the first crash reaches
        // errorinfo.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("bow broke"));
        stat.setParam("COMMAND_PARAM", 1);
        assertEquals(1, records("/sdk/errorinfo").size());
        assertTrue(field(records("/sdk/errorinfo").get(0), "EC").contains("arrow stuck"));
    }

    private void network(int type)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network seen by the SDK with a connected one of the given type.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theTimerSendsTheBaseInfoOnceAndUploadsOnlyOnWifiWhileThatIsSet() throws Exception
    {
        stat.setParam("AN", "Archery");
        stat.onEvent("shoot");
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network, with upload on Wi-Fi only in effect from init, the timer task sends
        // nothing, not even base info.
        new ReportTask(stat, context).run();
        assertTrue(received.isEmpty());

        // With the Wi-Fi restriction off, the same task sends the event and the base info with the
        // AN set earlier.
        stat.setWifiReportDataEnable(false);
        new ReportTask(stat, context).run();
        assertEquals(1, records("/sdk/event").size());
        assertEquals("Archery", field(records("/sdk/baseinfo").get(0), "AN"));

        stat.setWifiReportDataEnable(true);
        network(ConnectivityManager.TYPE_WIFI);
        stat.onEvent("hit");
        new ReportTask(stat, context).run();
        assertEquals(2, records("/sdk/event").size());
        // The third run sends the new event but no second base info record.
        assertEquals(1, records("/sdk/baseinfo").size());
    }

    @Test
    public void nothingIsRecordedAfterDestory() throws Exception
    {
        // After destory, records and reportStart produce nothing, and getConfigImpl is null.
        stat.destory();
        stat.onEvent("shoot");
        stat.onError("boom");
        EdataJniUtils.reportStart();
        assertTrue(received.isEmpty());
        assertFalse(stat.getConfigImpl() != null);
    }

    @Test
    public void recordsTheServerDidNotTakeAreSentAgainLater() throws Exception
    {
        stat.onEvent("shoot");
        // With the server down the upload fails, and nothing is received.
        server.stop(0);
        stat.setParam("COMMAND_PARAM", 1);
        assertTrue(received.isEmpty());
        // Restarts on a new port and updates the URL; the unsent "shoot" is then delivered ahead
        // of "hit".
        serve();
        stat.setDebugMode(true);
        stat.onEvent("hit");
        stat.setParam("COMMAND_PARAM", 1);
        assertEquals("[shoot, hit]", "[" + field(records("/sdk/event").get(0), "EN") + ", "
                + field(records("/sdk/event").get(1), "EN") + "]");
    }
}
