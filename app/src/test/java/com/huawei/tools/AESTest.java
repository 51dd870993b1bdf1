/*
 * Checks that AES encrypt and decrypt round-trip passwords of short, exactly 16-character and
 * longer lengths under a key from get16String. With a key derived from different text, decrypt
 * returns null instead of the password or an exception.
 */
package com.huawei.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AESTest
{
  @Test
  public void aPasswordOfAnyLengthComesBack() throws Exception
  {
    String key = AES.get16String("player-0042");
    for (String password : new String[] { "short", "exactly16chars!!", "a-longer-password-of-37-characters-x" })
    {
      assertEquals(password, AES.decrypt(AES.encrypt(password, key), key));
    }
    assertNull(AES.decrypt(AES.encrypt("secret", key), AES.get16String("someone-else")));
  }
}
