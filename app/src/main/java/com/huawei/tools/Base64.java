/*
 * Base64 for the AES strings: decoding ignores line breaks, and encoding produces one unbroken
 * line.
 */
package com.huawei.tools;

/**
 * Standard Base64 text.
 */
public class Base64
{
  public static byte[] decode(String text)
  {
    return java.util.Base64.getMimeDecoder().decode(text);
  }

  public static String encode(byte[] data)
  {
    return java.util.Base64.getEncoder().encodeToString(data);
  }
}
