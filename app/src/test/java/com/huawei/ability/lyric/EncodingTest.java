/*
 * Feeds known byte sequences to ParseEncoding and MusicInfoEncode and checks the charset name each
 * one reports. The cases cover byte-order marks, multi-byte lead and trail ranges, surrogate pairs
 * and broken sequences.
 */
package com.huawei.ability.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EncodingTest
{
    /**
     * Builds a byte array from ints so that values above 0x7f can be written without a cast each.
     */
    private static byte[] bytes(int... values)
    {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void theCharsetOfTagTextIsFound() throws Exception
    {
        // The initParseEncoding and destroyParseEncoding calls bracket every getEncoding call.
        ParseEncoding.initParseEncoding();
        assertEquals("ASCII", ParseEncoding.getEncoding("Robin Hood".getBytes("ASCII")));
        assertEquals("ASCII", ParseEncoding.getEncoding(new byte[0]));
        assertEquals("UTF-8", ParseEncoding.getEncoding("\u5f13\u7bad".getBytes("UTF-8")));
        assertEquals("GB2312", ParseEncoding.getEncoding("\u5f13\u7bad".getBytes("GB2312")));
        // 0x81 lies outside the GB2312 byte range of 0xA1 to 0xFE but is a valid GBK lead byte,
        // and 0x40 and 0x80 are valid trail bytes, so only GBK fits.
        assertEquals("GBK", ParseEncoding.getEncoding(bytes(0x81, 0x40, 0x81, 0x80)));
        assertEquals("UTF-16LE", ParseEncoding.getEncoding(bytes(0xff, 0xfe, 0x41, 0x00)));
        // 0xff 0x00 is neither the 0xff 0xfe mark nor a valid multi-byte sequence, so the
        // single-byte ISO8859_1 name is given.
        assertEquals("ISO8859_1", ParseEncoding.getEncoding(bytes(0xff, 0x00, 0xff)));
        ParseEncoding.destroyParseEncoding();
    }

    @Test
    public void theUtf8AndGbkChecksFollowTheirByteRules()
    {
        MusicInfoEncode check = MusicInfoEncode.getInstance();
        assertTrue(check.isUtf_8Encode(bytes(0xe5, 0xbc, 0x93)));
        assertFalse(check.isUtf_8Encode(bytes(0xb0, 0xa1)));
        // 0xc3 starts a two-byte sequence, but the next byte is not a 10xxxxxx continuation byte.
        // In the next case, 0x41 0xef ends in the middle of a sequence.
        assertFalse(check.isUtf_8Encode(bytes(0xc3, 0xc3)));
        assertFalse(check.isUtf_8Encode(bytes(0x41, 0xef)));
        assertTrue(check.isUtf_8Encode(bytes(0xef, 0xbb, 0xbf, 0x41)));
        assertTrue(check.isGBKEncode(bytes(0x81, 0x40, 0xfe, 0xfe)));
        // 0x7f is excluded from GBK trail bytes, and plain ASCII contains no double-byte pair at
        // all.
        assertFalse(check.isGBKEncode(bytes(0x81, 0x7f)));
        assertFalse(check.isGBKEncode(bytes(0x41, 0x42)));
        assertTrue(check.isGb2312Encode(bytes(0xb0, 0xa1, 0x41)));
        assertFalse(check.isGb2312Encode(bytes(0x81, 0x40)));
        assertEquals("gb2312", check.getMusicInfoEncode(bytes(0xb0, 0xa1)));
        assertEquals("utf-8", check.getMusicInfoEncode(bytes(0xe5, 0xbc, 0x93)));
    }

    @Test
    public void theUtf16ChecksReadEachUnitsHighByte() throws Exception
    {
        MusicInfoEncode check = MusicInfoEncode.getInstance();
        assertEquals("utf-16", check.getMusicInfoEncode("\u4ed8".getBytes("UTF-16")));
        assertEquals("utf-16le", check.getMusicInfoEncode("\u4ed8".getBytes("UTF-16LE")));
        assertTrue(check.isUtf_16LEEncode("\ud83c\udff9".getBytes("UTF-16LE")));
        // In little-endian order, 0x3c 0xd8 is the high surrogate 0xd83c, and the next unit,
        // 0x0041, is not a low surrogate.
        assertFalse(check.isUtf_16LEEncode(bytes(0x3c, 0xd8, 0x41, 0x00)));
        assertTrue(check.isUtf_16BEEncode("\u4ed8\ud83c\udff9".getBytes("UTF-16BE")));
        // Read big-endian, 0xdc00 is a low surrogate with no high surrogate before it.
        assertFalse(check.isUtf_16BEEncode(bytes(0xdc, 0x00, 0xd8, 0x00)));
    }
}
