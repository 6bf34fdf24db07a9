/*
 * encrypt and decrypt share one key through getKey, which creates and stores it on the first call
 * that needs it and reads it back on later calls. Each call builds its own Cipher. Both methods
 * turn empty input and any exception into an empty string after logging, so callers never see an
 * exception.
 */
package com.quatato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a random key made once per installation and kept in the app's private
 * preferences. The output is Base64 of the IV followed by the cipher text.
 */
public class EncryptionHelper {

    private static final String KEY_PREFERENCES = "quatato-key";
    private static final String KEY_NAME = "aes-key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Matches the AES block size. decrypt splits the decoded bytes at this offset, so both sides
     * must use the same value.
     */
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(Context context, String plainText) {
        if (TextUtil.isEmpty(plainText)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call makes the same text encrypt to different output every
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
            // For a 5-byte text, padding gives 16 bytes of cipher text, so the result holds 32
            // bytes and the Base64 string has 44 characters.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            QuatatoLogger.errorLog("Encryption failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Empty or undecryptable input gives "".
     */
    public static String decrypt(Context context, String encryptedText) {
        if (TextUtil.isEmpty(encryptedText)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Decoded data shorter than 16 bytes makes the IV spec throw, and the catch turns that
            // into an empty result.
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (Exception e) {
            QuatatoLogger.errorLog("Decryption failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Synchronized so that two first calls cannot each generate and store a different key. commit
     * writes the key before it is used. If the stored key is lost, a new one is made and older
     * cipher texts can no longer be decrypted with it.
     */
    private static synchronized SecretKeySpec getKey(Context context) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
        String storedKey = preferences.getString(KEY_NAME, null);
        byte[] key;
        if (storedKey == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            key = keyGenerator.generateKey().getEncoded();
            preferences.edit().putString(KEY_NAME, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        } else {
            key = Base64.decode(storedKey, Base64.NO_WRAP);
        }
        return new SecretKeySpec(key, "AES");
    }
}
