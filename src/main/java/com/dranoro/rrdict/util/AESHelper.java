package com.dranoro.rrdict.util;

import org.apache.commons.codec.binary.Hex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密: AES/ECB/PKCS5Padding with the UTF-8 bytes of a 16-character key (AES-128).
 * encrypt gives lowercase hex text, which Utility.decodeHex turns back into the bytes decrypt takes.
 */
public class AESHelper {

    public static String encrypt(String key, byte[] plain) throws Exception {
        return new String(Hex.encodeHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain)));
    }

    public static byte[] decrypt(String key, byte[] encrypted) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
