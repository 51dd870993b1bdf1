/*
 * Encrypts and decrypts strings and byte arrays with AES/CBC under a work key that is itself
 * stored encrypted. On the first getInstance call, init derives a 16-byte key-encryption key from
 * a base64 factor resource and a fixed salt, using an HMAC-SHA256 PBKDF2-style loop. It then loads
 * the base64 encrypted work key from another resource. Each public encrypt or decrypt call
 * decrypts the work key with the derived key, uses it once, then zero-fills it. Ciphertexts are a
 * random 16-byte IV followed by the CBC output, and failures are logged and returned as null or an
 * empty string.
 */
package com.huawei.edata.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Security Decrypt Util class
 * 
 */
public final class SecurityEncrypt {

    private SecurityEncrypt() {
    }
    
    /**
     * AES block, IV and key length; encryptData and decryptData reject any key of another size.
     */
    private static final int BUFFER_LEN_16 = 16;

    private static SecurityEncrypt instance = new SecurityEncrypt();

    /**
     * Key-encryption key produced by deriveKey; once it is non-null, deriveInitKey returns early
     * and never derives it again.
     */
    private static byte[] initKey = null;

    /**
     * Base64 text of the encrypted work key read from cfgencrypt.txt; every public call decrypts
     * it afresh instead of keeping the plain work key around.
     */
    private static String encryptedWorkKeyStr = "";
    
    private static byte[] getInitVector() {
        // salt used to derive the key that protects the work key
    	byte[] initVec = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    	initVec[0] = (byte) (initVec[10] - initVec[7]);
    	initVec[1] = (byte) (initVec[10] & initVec[9]);
    	initVec[2] = (byte) (initVec[12] & initVec[7]);
    	initVec[3] = (byte) (initVec[12] + initVec[14]);
    	initVec[4] = (byte) (initVec[7] - initVec[1]);
    	initVec[5] = (byte) (initVec[3] & initVec[11]);
    	initVec[6] = (byte) (initVec[5] | initVec[13]);
    	initVec[7] = (byte) (initVec[6] | initVec[11]);
    	initVec[8] = (byte) (initVec[6] - initVec[3]);
    	initVec[9] = (byte) (initVec[1] | initVec[2]);
    	initVec[10] = (byte) (initVec[8] - initVec[3]);
    	initVec[11] = (byte) (initVec[3] + initVec[1]);
    	initVec[12] = (byte) (initVec[1] & initVec[2]);
    	initVec[13] = (byte) (initVec[12] - initVec[15]);
    	initVec[14] = (byte) (initVec[15] + initVec[12]);
    	initVec[15] = (byte) (initVec[5] + initVec[15]);
        return initVec;
                
    }

    public static SecurityEncrypt getInstance() {
        // Runs init whenever either static field is still null, so a failed load is retried on the
        // next call.
        if (!isInitiliazed()) {
            init();
        }
        return instance;
    }

    private static void init() {
        // If derivation fails, initKey stays null and later calls get null or empty results until
        // a retry succeeds.
        deriveInitKey(BUFFER_LEN_16);
        encryptedWorkKeyStr = getEncryptedWorkKey();
    }

    private static boolean isInitiliazed() {
        if (initKey != null && encryptedWorkKeyStr != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Get encrypted work key from config file
     * 
     * @return encrypted work key string
     */
    private static String getEncryptedWorkKey() {
        InputStream in = null;
        BufferedReader br = null;

        try {
            in = SecurityEncrypt.class.getResourceAsStream("cfgencrypt.txt");
            br = new BufferedReader(new InputStreamReader(in));

            String line = br.readLine();
            if (null != line) {            	
                // Drops the first four characters of the first line and returns the rest as the
                // base64 work key; an empty resource gives null.
                return line.substring(4);
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtil.getInstance().e("Exception occured when try to get encryption work key: " + e.getMessage());
            return null;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {
                LogUtil.getInstance().e("Exception occured when close input stream: " + e.getMessage());
            }
        }
    }

    private static byte[] getCfgFactor() {
        InputStream in = null;
        BufferedReader br = null;

        try {
            in = SecurityEncrypt.class.getResourceAsStream("cfgcactor.txt");
            br = new BufferedReader(new InputStreamReader(in));

            // Skips the first seven characters of the first line and base64-decodes the rest; a
            // missing resource or empty file throws inside the try and the method returns null.
            String factor = br.readLine().substring(7);

            return Base64Util.decodeToByte(factor);
            
        } catch (Exception e) {
            LogUtil.getInstance().e("Exception occured when try to get encryption factor: " + e.getMessage());
            return null;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {
                LogUtil.getInstance().e("Exception occured when close input stream: " + e.getMessage());
            }
        }
    }

    private static byte[] encryptData(final byte[] data, final byte[] key) throws Exception {
        // Returns null instead of throwing when the key is absent or not 16 bytes, so the caller
        // receives null rather than an exception.
        if (key == null || key.length != BUFFER_LEN_16) {
            return null;
        }

        byte[] iv = new byte[BUFFER_LEN_16];

        // A fresh random IV per call means the same input encrypted twice gives different output.
        new SecureRandom().nextBytes(iv);

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

        byte[] encryptedData = cipher.doFinal(data);

        // Result layout is IV then ciphertext; for example a 5-byte input pads to 16 bytes of
        // ciphertext, giving a 32-byte result.
        byte[] result = new byte[encryptedData.length + BUFFER_LEN_16];

        System.arraycopy(iv, 0, result, 0, BUFFER_LEN_16);

        System.arraycopy(encryptedData, 0, result, BUFFER_LEN_16, encryptedData.length);

        return result;
    }

    private static byte[] decryptData(byte[] data, final byte[] key) throws Exception {
        if (key == null || key.length != BUFFER_LEN_16) {
            return null;
        }

        byte[] iv = new byte[BUFFER_LEN_16];

        // Input must hold at least the 16 IV bytes; a shorter array gives a negative size and
        // throws, which the public callers catch.
        byte[] encryptedData = new byte[data.length - BUFFER_LEN_16];

        // Splits the layout written by encryptData: the first 16 bytes are the IV and the rest is
        // ciphertext.
        System.arraycopy(data, 0, iv, 0, BUFFER_LEN_16);

        System.arraycopy(data, BUFFER_LEN_16, encryptedData, 0, encryptedData.length);

        IvParameterSpec ivspec = new IvParameterSpec(iv);

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

        // doFinal checks the PKCS5 padding, so a wrong key or corrupted data usually raises
        // BadPaddingException.
        return cipher.doFinal(encryptedData);
    }

    private static void deriveInitKey(int keySize) {
        if (null != initKey) {
            return;
        }

        byte[] initVector = getInitVector();
        // A factor that could not be read is null, and SecretKeySpec then throws
        // IllegalArgumentException, which the catches below do not handle.
        byte[] cfkFactor = getCfgFactor();
        
        try {
            LogUtil.getInstance().d("start time");

            // Uses three HMAC iterations per block and asks for a key of keySize bytes.
            initKey = deriveKey(cfkFactor, initVector, 3, keySize);
            
            LogUtil.getInstance().d("end time");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives a key using the PBKDF on the "password" according to the
     * <code>iterations</code>, <code>salt</code> and <code>keySize</code>. .
     * 
     * @param factor
     *            the bytes of factor.
     * @param initVector
     *            the bytes of init vector.
     * @param iterations
     *            the number of iterations to run.
     * @param keySize
     *            the size of the derived key
     * @return the derived key.
     * @throws NoSuchAlgorithmException
     *             if the platform does not have {@link Mac#getInstance(String)}
     *             and HmacSHA256 installed.
     * @throws InvalidKeyException
     *             if the derived key creation fails
     */
    private static byte[] deriveKey(byte[] factor, byte[] initVector, int iterations, int keySize)
            throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec key = new SecretKeySpec(factor, "HmacSHA256");

        Mac mac = Mac.getInstance("HmacSHA256");

        mac.init(key);

        int hLen = mac.getMacLength();

        // Trace for keySize 16 with hLen 32: l is 32, r is 16 - 31*32 = -976, and keyBytes holds
        // 32*32 = 1024 bytes filled by 32 doUpdate blocks. Since r < hLen, only the first 16 bytes
        // are returned, and these all come from block 1.
        int l = Math.max(keySize, hLen);

        int r = keySize - (l - 1) * hLen;

        byte[] keyBytes = new byte[l * hLen];

        int offset = 0;

        for (int i = 1; i <= l; i++) {
            doUpdate(keyBytes, offset, mac, initVector, iterations, i);

            offset += hLen;
        }

        byte[] retBytes = keyBytes;

        if (r < hLen) {
            retBytes = new byte[keySize];
            System.arraycopy(keyBytes, 0, retBytes, 0, keySize);
        }

        return retBytes;
    }

    /**
     * Computes one PBKDF2 block. U1 is the HMAC of salt followed by the 4-byte count, each later U
     * is the HMAC of the previous one, and all are XORed into hLen bytes written at outOffset.
     */
    private static void doUpdate(byte[] out, int outOffset, Mac mac, byte[] salt, int iterations, int count) {
        int hLen = mac.getMacLength();

        byte[] xorDigest = new byte[hLen];

        byte[] countSalt = new byte[salt.length + 4];

        System.arraycopy(salt, 0, countSalt, 0, salt.length);

        // Big-endian 4-byte block counter; each (byte) cast keeps only the low eight bits of its
        // quotient, so count 1 gives 00 00 00 01.
        countSalt[salt.length + 0] = (byte) (count / (256 * 256 * 256));
        countSalt[salt.length + 1] = (byte) (count / (256 * 256));
        countSalt[salt.length + 2] = (byte) (count / 256);
        countSalt[salt.length + 3] = (byte) (count);

        byte[] digest = countSalt;
        for (int i = 0; i < iterations; i++) {
            // Mac.doFinal also resets the Mac while keeping its key, so each round starts from a
            // clean state.
            digest = mac.doFinal(digest);
            for (int j = 0; j < xorDigest.length; ++j) {
                xorDigest[j] ^= digest[j];
            }
        }

        System.arraycopy(xorDigest, 0, out, outOffset, hLen);
    }
    
    public String encrypt(String str) {
        String encryptedStr = null;
        try {
            // If initKey is null or not 16 bytes, workKey is null, encryptData returns null and
            // Arrays.fill throws, so the catch returns "".
            byte[] workKey = decryptData(Base64Util.decodeToByte(encryptedWorkKeyStr), initKey);
            // Uses the platform default charset, the same one decrypt(String) uses when it
            // rebuilds the text.
            byte[] encrypted = encryptData(str.getBytes(), workKey);
            // Wipes the plain work key right after use so it exists only for the duration of this
            // call.
            Arrays.fill(workKey, (byte) 0);
            encryptedStr = Base64Util.encodeToStr(encrypted);
        } catch (Exception e) {
            LogUtil.getInstance().e("Encrypt string failed, exception : " + e.getMessage());
            encryptedStr = "";
        }
        return encryptedStr;
    }
    
    /**
     * Follows the same steps as encrypt(String) without text or base64 conversion; returns null on
     * any failure.
     */
    public byte[] encrypt(byte[] byteArr) {
        byte[] encryptedBuffer = null;
        try {
            byte[] workKey = decryptData(Base64Util.decodeToByte(encryptedWorkKeyStr), initKey);
            byte[] encrypted = encryptData(byteArr, workKey);
            Arrays.fill(workKey, (byte) 0);
            encryptedBuffer = encrypted;
        } catch (Exception e) {
            LogUtil.getInstance().e("Encrypt string failed, exception : " + e.getMessage());
        }
        return encryptedBuffer;
    }
    
    public String decrypt(String str) {
        String decryptedStr = null;
        try {
            byte[] workKey = decryptData(Base64Util.decodeToByte(encryptedWorkKeyStr), initKey);
            // Expects base64 of the IV-plus-ciphertext layout produced by encrypt(String).
            byte[] decrypted = decryptData(Base64Util.decodeToByte(str), workKey);
            Arrays.fill(workKey, (byte) 0);
            decryptedStr = new String(decrypted);
        } catch (Exception e) {
            LogUtil.getInstance().e("Decrypt string failed, exception : " + e.getMessage());
            // Failure yields "", so callers cannot tell an error apart from an empty plaintext.
            decryptedStr = "";
        }
        return decryptedStr;
    }
    
    public byte[] decrypt(byte[] byteArr) {
        byte[] decryptedBuffer = null;
        try {
            byte[] workKey = decryptData(Base64Util.decodeToByte(encryptedWorkKeyStr), initKey);
            // Expects the raw IV-plus-ciphertext bytes returned by encrypt(byte[]); returns null
            // on failure.
            byte[] decrypted = decryptData(byteArr, workKey);
            Arrays.fill(workKey, (byte) 0);
            decryptedBuffer = decrypted;
        } catch (Exception e) {
            LogUtil.getInstance().e("Decrypt string failed, exception : " + e.getMessage());
        }
        return decryptedBuffer;
    }
    
    public String decryptToString(byte[] byteArr) {
        byte[] decryptedByte = decrypt(byteArr);
        // Turns a null result from decrypt into an empty string and decodes bytes with the
        // platform default charset.
        return decryptedByte != null ? new String(decryptedByte) : "";
    }
    
}
