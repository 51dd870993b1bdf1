/*
 * Keeps the auth token in a plain file, decrypts the channel file's text with AES, and checks
 * downloaded APKs by reading every ZIP entry to its end. Every method catches its own exceptions
 * and returns a fallback ("", nothing, or false), so callers never get an exception from these
 * methods.
 */
package com.sdk.commplatform.dynamic.android.utils;

import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.commplatform.framework.aes.AES;
import com.sdk.commplatform.framework.aes.AESKEY;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The SDK's native helpers, done in Java: the session store, the channel file's decryption and
 * the update file checks.
 */
public class JniUtilsWrapper {
    private static final String TAG = "JniUtilsWrapper";
    static final String AUTH_TOKEN_FILE = "authtoken";

    /** The auth token the session store in dbDir holds, or "" when none is stored. */
    public static String getAuthToken(String dbDir) {
        try {
            // A missing file or an unreadable folder ends in the catch, so the first run gets "".
            return new String(Files.readAllBytes(new File(dbDir, AUTH_TOKEN_FILE).toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Keeps the auth token in the session store in dbDir. */
    public static void saveAuthToken(String dbDir, String token) {
        try {
            // Files.write creates the file or truncates it, so each save replaces the previous
            // token. dbDir must already exist.
            Files.write(new File(dbDir, AUTH_TOKEN_FILE).toPath(), token.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.e(TAG, "saveAuthToken e = " + e.getMessage());
        }
    }

    /**
     * The channel file's text: its content (one char a byte) decrypted with the channel key, or
     * "" when it does not decrypt.
     */
    public static String loadChannelConfig(String content) {
        try {
            // ISO-8859-1 maps chars 0–255 one-to-one onto bytes, which undoes a string built one
            // char per byte. Any char above 255 would become '?'.
            return AES.aes128decryptString(content.getBytes("ISO-8859-1"), AESKEY.getKey3());
        } catch (Exception e) {
            Logger.e(TAG, "loadChannelConfig e = " + e.getMessage());
            return "";
        }
    }

    /** True when the downloaded APK is whole: every entry reads back with its checksum. */
    public static boolean isSameHash(String path) {
        try (InputStream in = new FileInputStream(path); ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[4096];
            int entries = 0;
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                while (zip.read(buffer) != -1) {
                    // reading to the end checks the entry's CRC
                }
                entries++;
            }
            // A file that is not a ZIP gives no entries rather than an exception, so entries > 0
            // is the test that rejects it. A bad CRC or a truncated entry throws and lands in the
            // catch.
            return entries > 0;
        } catch (Exception e) {
            Logger.e(TAG, "isSameHash e = " + e.getMessage());
            return false;
        }
    }

    /** The same check for an APK downloaded earlier. */
    public static boolean isSameHashBefore(String path) {
        return isSameHash(path);
    }
}
