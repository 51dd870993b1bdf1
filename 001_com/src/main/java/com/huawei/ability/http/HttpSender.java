package com.huawei.ability.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * http连接工具类
 */
public class HttpSender {
    public interface IHttpCallback {
        /**
         * http请求回调接口，该接口方法为异步调用
         * @param request
         * @param response
         */
        void callback(HttpRequest request, HttpResponse response);
    }

    private static final String TAG = "HttpSender";

    private static final HttpSender mInstance = new HttpSender();
    /**
     * Two fixed threads and an unbounded queue: at most two requests run at once, and the rest
     * wait without limit.
     */
    private static final ThreadPoolExecutor HTTP_THREAD_POOL =
            new ThreadPoolExecutor(2, 2,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());

    public static HttpSender getInstance() {
        return mInstance;
    }

    /**
     * 异步发送http请求
     *
     * @param request      http请求对象
     * @param httpCallback 接收返回的回调接口
     */
    public void sendRequest(final HttpRequest request, final IHttpCallback httpCallback) {
        HTTP_THREAD_POOL.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpResponse response = new HttpResponse();
                        sendRequestSync(request, response);
                        // The callback runs on a pool thread, not on the caller's thread.
                        httpCallback.callback(request, response);
                    }
                }
        );
    }

    /**
     * 同步发送http消息
     *
     * @param request  http请求对象
     * @param response 用于接收HTTP返回值
     */
    public void sendRequestSync(Object request, Object response) {
        // Both arguments must be of these types. Any other type throws ClassCastException before a
        // code is set.
        HttpRequest req = (HttpRequest) request;
        HttpResponse res = (HttpResponse) response;
        // A response created here is dropped on return, so a null response argument leaves the
        // caller no result.
        if (res == null) {
            res = new HttpResponse();
        }

        // 1001 and 1002 are local codes outside the HTTP status range. 1001 means a missing
        // request or URL; 1002 means any failure while sending or reading.
        if (!checkRequest(req)) {
            res.httpCode = 1001;
            return;
        }

        HttpURLConnection con = null;
        try {
            con = createHttpConnection(req);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            // 30 second limits for connecting and for each read.
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(30 * 1000);
            Log.d(TAG, "sendRequest, set http head");
            // Caller headers replace the JSON Content-Type default, which is added only when
            // httpHead is null.
            if (req.httpHead != null) {
                for (Map.Entry<String, String> entry : req.httpHead.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            } else {
                Log.d(TAG, "sendRequest, no http head, set default: <Content-Type: application/json>");
                con.setRequestProperty("Content-Type", "application/json");
            }

            Log.d(TAG, "sendRequest, set http method: " + req.httpMethod);
            con.setRequestMethod(req.httpMethod);
            con.connect();
            // Only POST sends a body, and it is written after connect().
            if ("POST".equals(req.httpMethod)) {
                writeData(req.httpBody, con.getOutputStream());
            }
            res.httpCode = con.getResponseCode();
            Log.d(TAG, "sendRequest, get http code: " + res.httpCode);
            res.httpHead = readHttpHead(con.getHeaderFields());
            Log.d(TAG, "sendRequest, read data");
            res.httpBody = readData(con);
        } catch (MalformedURLException e) {
            Log.w(TAG, "sendRequestSync MalformedURLException occurs: " + e);
            res.httpCode = 1002;
        } catch (IOException e) {
            Log.w(TAG, "sendRequestSync IOException occurs: " + e);
            res.httpCode = 1002;
        } catch (Exception e) {
            Log.w(TAG, "sendRequestSync exception occurs: " + e);
            res.httpCode = 1002;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 创建http连接
     *
     * @param httpRequest Http请求结构体
     * @return 建立好的连接
     */
    private HttpURLConnection createHttpConnection(HttpRequest httpRequest) throws Exception {
        HttpURLConnection httpConn;
        URL httpUrl;

        if (httpRequest.httpUrl.startsWith("https")) {
            httpUrl = new URL(httpRequest.httpUrl);
            httpConn = (HttpsURLConnection) httpUrl.openConnection();
        } else {
            if (httpRequest.httpUrl.startsWith("http")) {
                httpUrl = new URL(httpRequest.httpUrl);
            } else {
                httpUrl = new URL("http://" + httpRequest.httpUrl);
            }
            httpConn = (HttpURLConnection) httpUrl.openConnection();
        }

        return httpConn;
    }

    /**
     * Several values of one header are joined with no separator, so ["a","b"] becomes "ab". The
     * status line arrives under a null key.
     */
    private HashMap<String, String> readHttpHead(Map<String, List<String>> headFields) {
        if (headFields == null) {
            return null;
        }
        HashMap<String, String> httpHead = new HashMap<String, String>();
        StringBuilder propertyString;
        for (Map.Entry<String, List<String>> header : headFields.entrySet()) {
            propertyString = new StringBuilder();
            if (header.getValue() != null) {
                for (String property : header.getValue()) {
                    propertyString.append(property);
                }
            }
            httpHead.put(header.getKey(), propertyString.toString());
        }
        return httpHead;
    }

    /**
     * Defaults a null method to POST on the request object itself.
     */
    private boolean checkRequest(HttpRequest request) {
        if (request == null || request.httpUrl == null) {
            return false;
        }
        if (request.httpMethod == null) {
            request.httpMethod = "POST";
        }
        return true;
    }

    private byte[] readData(HttpURLConnection conn) throws IOException {
        InputStream is = null;
        if ("gzip".equals(conn.getHeaderField("Content-Encoding"))) {
            is = new GZIPInputStream(conn.getInputStream());
        } else {
            is = new BufferedInputStream(conn.getInputStream());
            // Two bytes are peeked and then reset, so the body is still read from its start when
            // it carries no Content-Encoding header.
            is.mark(2);
            byte[] header = new byte[2];
            int result = is.read(header);
            is.reset();
            // GZIP_MAGIC is little-endian: bytes 0x1f,0x8b combine to 0x8b1f. An empty or one-byte
            // body reads fewer than two bytes and is never unzipped.
            int headerData = (header[0] & 0xff) | ((header[1] & 0xff) << 8);
            if (2 == result && headerData == GZIPInputStream.GZIP_MAGIC) {
                is = new GZIPInputStream(is);
            }
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = is.read(buf);
            while (len != -1) {
                baos.write(buf, 0, len);
                len = is.read(buf);
            }
            byte[] data = baos.toByteArray();
            return data;
        } catch (Exception e) {
            Log.e(TAG, "readData exception occurs: " + e);
            // Errors while copying return null, but errors while opening the stream propagate.
            return null;
        } finally {
            if (baos != null) {
                baos.close();
            }
            is.close();
        }
    }

    /**
     * The body is encoded with the platform default charset. Write errors are only logged, not
     * thrown.
     */
    private void writeData(String data, OutputStream httpOs) throws IOException {
        BufferedOutputStream stream = null;
        try {
            stream = new BufferedOutputStream(httpOs);
            stream.write(data.getBytes());
            stream.flush();
        } catch (Exception e) {
            Log.e(TAG, "writeData exception occurs: " + e);
        } finally {
            if (httpOs != null) {
                httpOs.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }
}
