/*
 * Converts the string to bytes and then builds the result one byte at a time: the kept ASCII
 * characters are copied, a space becomes +, and every other byte becomes % followed by two
 * uppercase hex digits.
 */
package com.huawei.ability.urlencoder;

import java.io.UnsupportedEncodingException;

/**
 * URL encoding for CLDC: UTF-8, with A-Z a-z 0-9 - _ . * kept and a space as "+". Null gives "".
 */
public class URLEncoder
{
    public static String encode(String s)
    {
        if (s == null)
        {
            return "";
        }
        byte[] bytes;
        try
        {
            bytes = s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Falls back to the device's default charset, so the output for non-ASCII text then
            // depends on the device.
            bytes = s.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // & 0xff maps the signed byte to 0..255, so b >> 4 and b & 15 index the digit table.
            // Example: é is C3 A9 in UTF-8 and comes out as %C3%A9.
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
                    || b == '.' || b == '*')
            {
                out.append((char) b);
            }
            else if (b == ' ')
            {
                out.append('+');
            }
            else
            {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
