/*
 * Static helpers that turn bytes into Base64 text and back; the MIME decoder also ignores any char
 * outside the Base64 alphabet instead of failing.
 */
package com.huawei.edata.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64; decoding skips line breaks.
 */
public class Base64Util {
    public static byte[] decodeToByte(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public static String encodeToStr(byte[] data) {
        return new String(Base64.getEncoder().encode(data), StandardCharsets.US_ASCII);
    }
}
