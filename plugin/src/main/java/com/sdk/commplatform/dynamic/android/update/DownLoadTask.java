/*
 * Streams one URL into savePath on the calling thread and reports progress after each buffer read.
 * A cancel or an exception deletes the partial file, and only an exception reaches onFailed.
 */
package com.sdk.commplatform.dynamic.android.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to a path, telling its callback how far it got and when it is done.
 */
public class DownLoadTask implements Runnable {

    /** What a download tells about itself. */
    public interface Callback {
        void onProgress(long done, long total);

        void onComplete(File file);

        void onFailed(Exception e);
    }

    final String url;
    final Callback callback;
    final String savePath;
    final int version;
    volatile boolean cancelled;

    public DownLoadTask(String url, Callback callback, Object headers, String savePath, int version, Object extra) {
        this.url = url;
        this.callback = callback;
        this.savePath = savePath;
        this.version = version;
    }

    @Override
    public void run() {
        File file = new File(savePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, and that -1 is passed on as total.
            long total = connection.getContentLength();
            long done = 0;
            // FileOutputStream replaces any file already at savePath; both streams are closed
            // before the result is handled.
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                // The flag is tested after each read, so a cancel takes effect within one
                // 4096-byte buffer.
                for (int n = in.read(buffer); n != -1 && !cancelled; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProgress(done, total);
                }
            }
            if (cancelled) {
                file.delete();
            } else {
                // onComplete runs inside the try, so an exception it throws deletes the file and
                // also triggers onFailed.
                callback.onComplete(file);
            }
        } catch (Exception e) {
            file.delete();
            callback.onFailed(e);
        }
    }
}
