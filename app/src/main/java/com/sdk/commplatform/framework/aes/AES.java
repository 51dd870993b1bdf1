/*
 * Decrypts a whole byte array in one doFinal call. The key length picks the AES variant, so only a
 * 16-byte key gives AES-128. The string form decodes the plaintext as UTF-8.
 */
package com.sdk.commplatform.framework.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) decryption of the SDK's configuration files.
 */
public class AES {

	public static byte[] aes128decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static String aes128decryptString(byte[] data, byte[] key) throws Exception {
		return new String(aes128decrypt(data, key), "UTF-8");
	}
}
