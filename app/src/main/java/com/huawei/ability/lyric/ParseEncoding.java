/*
 * Runs the checks in a fixed order and keeps the first that matches, so bytes valid in several
 * charsets get the earliest; pure ASCII text, which is also valid UTF-8, comes out as ascii. The
 * charset tests are MusicInfoEncode's, and the code constants and toEncoding come from Encoding.
 */
package com.huawei.ability.lyric;

/**
 * Finds the charset of tag or lyric text: UTF-16 by its byte order mark, then ASCII, UTF-8,
 * GB2312 and GBK by which one the bytes are valid in, else ISO8859_1, in which any bytes decode.
 */
public class ParseEncoding extends Encoding {
    private static ParseEncoding instance;

    public static void initParseEncoding() {
        instance = new ParseEncoding();
    }

    /** A Java charset name, never null; initParseEncoding comes first. */
    public static String getEncoding(byte[] data) {
        MusicInfoEncode check = MusicInfoEncode.getInstance();
        int code = unknown;
        // data.length is read here, so null data throws NullPointerException. Example: bytes FF FE
        // 41 00 start with the little-endian mark and give unicodeLE, whatever follows.
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            code = unicodeLE;
        } else if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            code = unicodeBE;
        } else if (isAscii(data)) {
            code = ascii;
        } else if (check.isUtf_8Encode(data)) {
            code = utf8;
        } else if (check.isGb2312Encode(data)) {
            code = gb2312;
        } else if (check.isGBKEncode(data)) {
            code = gbk;
        }
        return toEncoding(code);
    }

    /**
     * Java bytes are signed, so any byte from 0x80 up is negative; C3 is -61 and fails the test.
     * An empty array has no such byte and counts as ASCII.
     */
    private static boolean isAscii(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] < 0) {
                return false;
            }
        }
        return true;
    }

    public static void destroyParseEncoding() {
        instance = null;
    }
}
