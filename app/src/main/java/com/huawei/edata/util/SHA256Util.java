/*
 * Hashes text to a raw 32-byte SHA-256 digest; each call takes a fresh MessageDigest, so no digest
 * state is shared between calls or threads.
 */
package com.huawei.edata.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {
    /** The SHA-256 digest of the text's UTF-8 bytes. */
    public static byte[] sha256Encode(String text) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
