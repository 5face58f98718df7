/*
 * Both the key and the content are taken as UTF-8 bytes, and the cipher text is returned as one
 * Base64 line.
 */
package com.lorsadex.mobile.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * AES/ECB/PKCS5Padding under the MD5 of the key (so any key, "" included, serves), Base64 out.
     */
    public static String encrypt(String content, String key) {
        try {
            // MD5 yields 16 bytes, so the cipher always runs as AES-128 whatever the key length.
            byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers never get a null result.
            throw new IllegalStateException(e);
        }
    }
}
