/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text through the sibling Base64 class. Both directions need a key of
 * exactly 16 chars and return null for a null or wrong-length key, while null or empty input comes
 * back unchanged. get16String shapes any string to 16 chars, so its result meets that key-length
 * rule.
 */
package com.huawei.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
  public static final byte[] AES_KEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
  public static String get16String(String str)
  {
    String retsstr = "";
    int keysize = str.length();
    // Short input is padded with chars whose code is the pad count: a 10-char string gets six
    // chars of code 6, and an empty one gets sixteen of code 16. Input of 16 or more chars is cut
    // to its first 16.
    if (keysize < 16)
    {
      StringBuffer sb = new StringBuffer(str);
      int paddingsize = 16 - keysize;
      for (int i = 0; i < paddingsize; i++)
      {
        sb.append((char) paddingsize);
      }
      retsstr = sb.toString();
    }
    else
    {
      retsstr = str.substring(0,16);
    }
    return retsstr;
  }

  /***
   * 解密后会去掉前导和尾部的空格
   */

  public static String decrypt(String sSrc, String sKey) throws Exception
    {
      if (sSrc == null || "".equals(sSrc))
      {
            return sSrc;
        }
      if (sKey == null)
      {
        return null;
      }

      // Key must be exactly 16 chars long
      if (sKey.length() != 16)
      {
        return null;
      }

      // Any failure here, such as bad Base64, a wrong key or bad padding, is caught and turns into
      // null rather than an exception.
      try
      {

        final byte[] skeyBytes = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(skeyBytes, 0, skeyBytes.length, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] encrypted = Base64.decode(sSrc); // 先用base64解密
        byte[] original = cipher.doFinal(encrypted);
        String originalString = new String(original);
        return originalString.trim();
      }
      catch (Exception e)
      {
        return null;
      }
    }

  /**
   * 加密后为base64格式
   * @param sSrc  待加密的明文
   * @param sKey  密钥
   */
    public static String encrypt(String sSrc, String sKey) throws Exception
    {
      if (sSrc == null || "".equals(sSrc))
      {
        return sSrc;
      }

      if (sKey == null)
      {
        return null;
      }

      if (sKey.length() != 16)
      {
        return null;
      }

      final byte[] skeyBytes = sKey.getBytes("UTF-8");
      SecretKeySpec skeySpec = new SecretKeySpec(skeyBytes, 0, skeyBytes.length, "AES");

      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

      byte[] srcBytes = sSrc.getBytes();
      int bsize = srcBytes.length;
      // The buffer is the byte count rounded down to a multiple of 16, plus one block, since PKCS5
      // padding adds 1 to 16 bytes; for 20 bytes that is 16 + 16 = 32.
      byte[] encrypted = new byte[bsize / 16 * 16 + 16];
      cipher.doFinal(sSrc.getBytes("UTF-8"), 0, sSrc.getBytes().length, encrypted, 0);
      sSrc = Base64.encode(encrypted);
      return sSrc;
    }

}
