/*
 * Passes stream closing on to the host's FileUtil, so the plugin uses the host's close routine.
 */
package com.sdk.commplatform.dynamic.android.utils;

import java.io.Closeable;

import com.sdk.commplatform.framework.util.FileUtil;

public class FileUtils {
    /** Closes a stream that may be null, as the host's FileUtil does. */
    public static void closeStream(Closeable stream) {
        FileUtil.closeStream(stream);
    }
}
