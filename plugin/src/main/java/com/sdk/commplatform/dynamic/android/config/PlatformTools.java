/*
 * Small Android helpers used across the SDK: the app's package name, the session-store directory,
 * toasts posted to the main thread, and reading a whole stream into a string that keeps every
 * byte.
 */
package com.sdk.commplatform.dynamic.android.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sdk.commplatform.dynamic.android.Commplatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlatformTools {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Where the SDK keeps its session store. */
    public static String getJniDbDir(Context context) {
        // getDir creates the directory on first use, named with the app_ prefix inside the app's
        // private data, and returns that same directory on later calls.
        return context.getDir("gamesdk_db", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** Shows a short toast on the main thread. */
    public static void showToast(final Context context, final String text) {
        // Posting to the main looper lets any thread call this; it returns before the toast is
        // shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows one of the SDK's own strings, by its id in the SDK file. */
    public static void showToast(Context context, int resId) {
        // Reads the static Commplatform.sdkResources, so that field must already be set or this
        // throws.
        showToast(context, Commplatform.sdkResources.getResources().getString(resId));
    }

    /** The stream's bytes as text, one char a byte, so that binary content survives. */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        // Each byte maps to the char of the same value, so byte 0xE9 becomes U+00E9; the stream is
        // read to its end but not closed here.
        return out.toString("ISO-8859-1");
    }
}
