/*
 * Covers the utility classes. Properties parses key=value text from a byte stream and round-trips
 * through Data streams. TimeFormat counts whole days since a yyyyMMdd date. StringProcess formats
 * sizes and edits text. Locale and ErrorCodeTool map keys and result XML to strings, and Arrays
 * sorts. The day-count test changes the JVM default time zone and restores it in a finally block
 * so that later tests keep their zone.
 */
package com.huawei.ability.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class UtilsTest
{
    /**
     * Encodes as UTF-8 so the non-ASCII cases are fed as multi-byte sequences.
     */
    private static Properties load(String text) throws IOException
    {
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
        return properties;
    }

    @Test
    public void propertyFilesAreReadLineByLine() throws Exception
    {
        // Covers a comment line, a CRLF ending and a last line with no newline, all in one input.
        Properties mime = load("# types\naudio/mpeg=.mp3\r\nimage/png=.png\nlast=unterminated");
        assertEquals(".mp3", mime.getProperty("audio/mpeg"));
        assertEquals(".png", mime.getProperty("image/png"));
        assertEquals("unterminated", mime.getProperty("last"));
        // Empty trailing lines add no entries.
        assertEquals("1", load("a=1\n\n").getProperty("a"));
        assertEquals("1", load("a=1").getProperty("a"));
        // The value runs from the first '=' to the end of the line, so later '=' signs stay in the
        // value.
        assertEquals("x=y", load("k=x=y\n").getProperty("k"));
        // A leading byte order mark is dropped, so the first key is "a" and not the mark followed
        // by "a".
        assertEquals("1", load("\ufeffa=1\n").getProperty("a"));
        // more than one read's worth of text with two-byte characters
        StringBuffer big = new StringBuffer();
        for (int i = 0; i < 2000; i++)
        {
            big.append("key").append(i).append("=\u00e9t\u00e9 ").append(i).append('\n');
        }
        Properties many = load(big.toString());
        assertEquals(2000, many.size());
        assertEquals("\u00e9t\u00e9 1999", many.getProperty("key1999"));
        try
        {
            // A non-comment line without '=' fails the whole load with IOException, even though a
            // valid line follows it.
            load("no separator\nk=v\n");
            assertTrue("line without =", false);
        }
        catch (IOException e)
        {
            // every line that is not a comment has a key and a value
        }
        Properties ints = new Properties();
        // With the flag set to true, values are stored as Integer; "five" does not parse, so no
        // entry is kept for m.
        ints.load(new ByteArrayInputStream("n=5\nm=five\n".getBytes()), "utf-8", true);
        assertEquals(new Integer(5), ints.get("n"));
        assertNull(ints.get("m"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // write and read are a pair on Data streams, separate from the text format that load
        // accepts.
        mime.write(new DataOutputStream(bytes));
        Properties back = new Properties();
        back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(".png", back.getProperty("image/png"));
    }

    @Test
    public void daysSinceADateAreWholeDaysAcrossDaylightSaving() throws Exception
    {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        try
        {
            // one of the two zones changes to summer time within any past year
            for (String zone : new String[] { "America/New_York", "Australia/Sydney" })
            {
                // Each zone is made the default so that both Calendar and calculate work in it.
                java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone));
                java.util.Calendar day = java.util.Calendar.getInstance();
                // Steps back 1 to 366 days, so the walk crosses a daylight-saving change in at
                // least one zone; a 23- or 25-hour day must still count as exactly one.
                for (int days = 1; days <= 366; days++)
                {
                    day.add(java.util.Calendar.DAY_OF_MONTH, -1);
                    // Builds the yyyyMMdd form that calculate parses; MONTH is zero-based, hence
                    // the + 1.
                    String date = String.format("%04d%02d%02d", day.get(java.util.Calendar.YEAR),
                            day.get(java.util.Calendar.MONTH) + 1, day.get(java.util.Calendar.DAY_OF_MONTH));
                    assertEquals(zone + " " + date, days, TimeFormat.calculate(date));
                }
            }
        }
        finally
        {
            java.util.TimeZone.setDefault(saved);
        }
    }

    @Test
    public void sizesTimesAndTextAreFormatted() throws Exception
    {
        // 1048576 + 524288 bytes is 1.5 MB exactly.
        assertEquals("1.5MB", StringProcess.stroageSize2Str(1048576L + 512 * 1024));
        // 100 KB over a megabyte is 1.098 MB; the expected "1.0MB" shows the tenths are cut, not
        // rounded.
        assertEquals("1.0MB", StringProcess.stroageSize2Str(1048576L + 100 * 1024));
        // 1000/1024 ≈ 0.977 of a megabyte over 1, so "1.9MB" confirms truncation again.
        assertEquals("1.9MB", StringProcess.stroageSize2Str(1048576L + 1000 * 1024));
        assertEquals("1000byte", StringProcess.stroageSize2Str(1000));
        assertEquals("[a, b, c]", StringProcess.split("a,b,c", ",").toString());
        // Every occurrence of the separator is removed; other characters such as ',' stay.
        assertEquals("abc,d", StringProcess.removeStr("a;b;c,d", ";"));
        assertEquals("a<b & c", StringProcess.translateSpecialChar("a&lt;b &amp; c"));
        assertTrue(TimeFormat.nowTime(TimeFormat.TIME_REGULAR).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The argument 1 selects a 17-digit form.
        assertTrue(TimeFormat.getNowtime2(1).matches("\\d{17}"));

        // Must run before getResource; a missing key then yields an empty string, not null.
        Locale.init();
        assertEquals("Failed", Locale.getResource("failed"));
        assertEquals("", Locale.getResource("no-such-key"));
        // Without an errcode element the result code is "000000" and the second slot holds the
        // info text.
        String[] ok = ErrorCodeTool.getOperatorResult("<r><info>done</info></r>".getBytes("UTF-8"));
        assertEquals("000000 done", ok[0] + " " + ok[1]);
        // An errcode element switches the result code to "111111".
        String[] failed = ErrorCodeTool.getOperatorResult("<r><errcode>1</errcode><errdesc>busy</errdesc></r>".getBytes("UTF-8"));
        assertEquals("111111", failed[0]);

        Object[] names = { "quiver", "arrow", "bow" };
        Arrays.sort(names);
        assertEquals("arrow bow quiver", names[0] + " " + names[1] + " " + names[2]);
        int[] numbers = { 3, 1, 2 };
        // The second argument is the count of leading elements to sort; here it is the whole
        // array.
        Arrays.iQuick(numbers, 3);
        assertEquals("1 2 3", numbers[0] + " " + numbers[1] + " " + numbers[2]);
    }
}
