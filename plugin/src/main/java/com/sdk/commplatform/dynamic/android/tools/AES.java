/*
 * Turns hex text into bytes and decrypts such bytes with AES in ECB mode, returning the plaintext
 * as a UTF-8 string.
 */
package com.sdk.commplatform.dynamic.android.tools;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) decryption of the SDK's data files, which are kept as hex text.
 */
public class AES {

    /** "0aFF" gives {0x0a, (byte) 0xff}; white space is skipped. */
    public static byte[] hexToByte(String hex) {
        hex = hex.replaceAll("\\s", "");
        // An odd number of hex digits drops the last one; a pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String aes128decrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A 16-byte key gives AES-128; a key length AES does not accept throws
        // InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Data whose length is not a multiple of 16 throws IllegalBlockSizeException.
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
