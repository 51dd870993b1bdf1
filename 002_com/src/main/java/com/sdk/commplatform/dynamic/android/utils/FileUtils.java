package com.sdk.commplatform.dynamic.android.utils;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {
    /** Closes a stream that may be null; a failure to close is ignored. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more to do with it
            }
        }
    }
}
