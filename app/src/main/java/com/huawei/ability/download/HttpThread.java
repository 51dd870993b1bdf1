/*
 * Runs one HTTP POST on its own thread, sending the body as UTF-8 text/plain, then tells the
 * listener the reply length, the percent progress and the bytes with the status code, or one
 * error.
 */
package com.huawei.ability.download;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a text body to a URL (such as a download's status to its notify URI) and tells the
 * listener the size, the progress and the answer, or the error.
 */
public class HttpThread extends Thread
{
    private final String url;
    private final HttpListener listener;
    private final String body;

    public HttpThread(String url, HttpListener listener, String body)
    {
        this.url = url;
        this.listener = listener;
        this.body = body;
    }

    public void run()
    {
        HttpConnection conn = null;
        try
        {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "text/plain");
            OutputStream out = conn.openOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // getLength gives -1 when the server sends no length, and onSetSize still receives it.
            // Progress is then never reported.
            int size = (int) conn.getLength();
            listener.onSetSize(size);
            InputStream in = conn.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            {
                data.write(buffer, 0, n);
                if (size > 0)
                {
                    // Percent of the declared length, rounded down: 512 of 2048 bytes gives 25.
                    listener.onProgress(data.size() * 100 / size);
                }
            }
            in.close();
            // The status is not checked here, so any code reaches onFinish with whatever body was
            // read.
            listener.onFinish(data.toByteArray(), code);
        }
        catch (Exception e)
        {
            // Any exception in the try, including one thrown by a listener callback, ends as code
            // 10003 with the exception text.
            listener.onError(10003, e.toString());
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
                // closing is all that was left
            }
        }
    }
}
