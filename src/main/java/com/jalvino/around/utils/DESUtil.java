package com.jalvino.around.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding over UTF-8 text, Base64 (NO_WRAP) on the wire. The key is shared with the
 * server, which uses this class too.
 */
public class DESUtil {

    public static final String KEY = "aR0uNd8k";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return cipher;
    }

    /**
     * Base64 of the DES cipher text; null stays null.
     */
    public String encrypt(String plain) throws Exception {
        if (plain == null) {
            return null;
        }
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Inverse of encrypt; null stays null.
     */
    public String decrypt(String encrypted) throws Exception {
        if (encrypted == null) {
            return null;
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }
}
