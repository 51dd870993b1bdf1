/*
 * Records move in three steps: reportCache adds a line to the in-memory cache, reportDb appends
 * the cache to the store file, and reportStart uploads the store by endpoint and removes what the
 * server accepted. Each stored line is the endpoint, a tab, and the record. All state is static
 * and guarded by the class lock, except that reportStart releases the lock while it sends.
 */
package com.huawei.edata.jni;

import android.util.Log;

import com.huawei.ability.http.HttpRequest;
import com.huawei.ability.http.HttpResponse;
import com.huawei.ability.http.HttpSender;
import com.huawei.edata.config.SDKConstant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The edata report store, in Java (the app ships no native library): records are cached in
 * memory by report type, kept in the file "records" in the database directory, and uploaded to
 * the report server's endpoint of their type (/sdk/event and so on). The server is the one
 * SDKConstant.SDKConfig.SERVER_URL names when the upload runs.
 */
public class EdataJniUtils {
    private static final String TAG = "EdataJniUtils";
    private static final String SEPARATOR = "\t";
    /**
     * Records wait here until reportDb writes them to the store.
     */
    private static final List<String> cache = new ArrayList<String>();
    private static File store;
    private static boolean logEnabled;
    private static int logLevel;

    public static synchronized int initLogInfo(boolean enable, String logDir, int level) {
        logEnabled = enable;
        logLevel = level;
        return 0;
    }

    /** Opens the report store in the directory. */
    public static synchronized int init(String dbDir) {
        // Only the path is set here; the first Files.write creates the file, and that needs dbDir
        // to exist.
        store = new File(dbDir, "records");
        log("init " + store);
        return 0;
    }

    /** Keeps a record for the endpoint that url ends in (the server part is read at upload). */
    public static synchronized int reportCache(String url, String record) {
        // Example: a url ending in /sdk/event stores /sdk/event, a tab, then the record; a url
        // without /sdk/ is kept whole.
        int sdk = url.indexOf("/sdk/");
        cache.add((sdk >= 0 ? url.substring(sdk) : url) + SEPARATOR + record);
        return 0;
    }

    /** Writes the cached records to the store, for a later upload. */
    public static synchronized int reportDb() {
        // Before init, or with nothing cached, nothing is written and the records stay in memory.
        if (store == null || cache.isEmpty()) {
            return 0;
        }
        try {
            List<String> lines = stored();
            lines.addAll(cache);
            // The whole file is rewritten as the old lines plus the cache. The cache is cleared
            // only after the write succeeds, so a failed write keeps the records for the next try.
            Files.write(store.toPath(), lines, StandardCharsets.UTF_8);
            cache.clear();
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "reportDb: " + e);
            return -1;
        }
    }

    /**
     * Uploads every stored and cached record: one POST to each endpoint, its records one a line.
     * What the server took (a 2xx answer) leaves the store; the rest stays for the next upload.
     */
    public static int reportStart() {
        List<String> lines;
        // The lock is held only to flush and read; the uploads below run without it, so
        // reportCache callers are not held up by the network.
        synchronized (EdataJniUtils.class) {
            if (reportDb() != 0 || store == null) {
                return -1;
            }
            lines = stored();
        }
        Map<String, List<String>> byEndpoint = new LinkedHashMap<String, List<String>>();
        for (String line : lines) {
            // The limit of 2 splits only at the first tab, so a tab inside a record stays in it.
            // LinkedHashMap keeps endpoints in first-seen order.
            String[] parts = line.split(SEPARATOR, 2);
            if (!byEndpoint.containsKey(parts[0])) {
                byEndpoint.put(parts[0], new ArrayList<String>());
            }
            byEndpoint.get(parts[0]).add(parts[1]);
        }
        List<String> sent = new ArrayList<String>();
        for (Map.Entry<String, List<String>> endpoint : byEndpoint.entrySet()) {
            HttpRequest request = new HttpRequest();
            request.httpUrl = SDKConstant.SDKConfig.SERVER_URL + endpoint.getKey();
            request.httpMethod = "POST";
            request.httpHead = new HashMap<String, String>();
            request.httpHead.put("Content-Type", "text/plain");
            request.httpBody = String.join("\n", endpoint.getValue());
            HttpResponse response = new HttpResponse();
            HttpSender.getInstance().sendRequestSync(request, response);
            log("reportStart " + request.httpUrl + " -> " + response.httpCode);
            // Any other code, the local codes 1001 and 1002 included, leaves that endpoint's
            // records in the store.
            if (response.httpCode >= 200 && response.httpCode < 300) {
                for (String record : endpoint.getValue()) {
                    sent.add(endpoint.getKey() + SEPARATOR + record);
                }
            }
        }
        synchronized (EdataJniUtils.class) {
            // The store is read again because reportDb may have added lines during the upload, and
            // removing only the sent lines keeps them. remove drops one equal line for each sent
            // copy.
            List<String> left = stored();
            for (String line : sent) {
                left.remove(line);
            }
            try {
                Files.write(store.toPath(), left, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.w(TAG, "reportStart: " + e);
            }
        }
        // Example: two event lines accepted and one error line rejected gives 0 and leaves the
        // error line in the store; the result is -1 only when there were lines and none was
        // accepted.
        return sent.isEmpty() && !lines.isEmpty() ? -1 : 0;
    }

    /**
     * Returns a mutable copy; a missing file or a read error gives an empty list.
     */
    private static List<String> stored() {
        try {
            return store.exists() ? new ArrayList<String>(Files.readAllLines(store.toPath(), StandardCharsets.UTF_8))
                    : new ArrayList<String>();
        } catch (IOException e) {
            Log.w(TAG, "cannot read the store: " + e);
            return new ArrayList<String>();
        }
    }

    private static void log(String msg) {
        // Logs only when logging is enabled and the level is INFO (4) or lower.
        if (logEnabled && logLevel <= Log.INFO) {
            Log.i(TAG, msg);
        }
    }
}
