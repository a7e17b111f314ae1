/*
 * Wraps SharedPreferences so that both keys and values are stored AES-encrypted and Base64-encoded
 * without line wraps. The AES key is the SHA-256 digest of secureKey. Keys go through ECB, so the
 * same plain key always maps to the same stored name and lookups work. Values use CBC with a fixed
 * IV. Any setup or cipher failure is rethrown as the unchecked SecurePreferencesException.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurePreferences {
    private final SharedPreferences preferences;
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Cipher keyCipher;
    private final boolean enabled;

    public SecurePreferences(Context context, String preferencesName, String secureKey) {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The IV is the first getBlockSize() bytes (16 for AES) of the string literal.
            byte[] iv = new byte[encryptCipher.getBlockSize()];
            System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            // SHA-256 gives 32 bytes, so the ciphers run AES with a 256-bit key.
            byte[] key = md.digest(secureKey.getBytes("UTF-8"));
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
            keyCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            // enabled can only be true once construction succeeds, since every failure above
            // throws.
            enabled = true;
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    private static String encrypt(String value, Cipher cipher) {
        byte[] bytes;
        try {
            bytes = doCipher(cipher, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * doFinal returns the cipher to its initialized state, which lets the same Cipher instance
     * serve every call.
     */
    private static byte[] doCipher(Cipher cipher, byte[] bytes) {
        try {
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    private String encryptKey(String key) {
        return enabled ? encrypt(key, keyCipher) : key;
    }

    private String decrypt(String value) {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        bytes = doCipher(decryptCipher, bytes);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    public final String get(String key) {
        // encryptKey runs twice and gives the same name both times because ECB is deterministic.
        // An absent key returns null.
        return preferences.contains(encryptKey(key)) ? decrypt(preferences.getString(encryptKey(key), "")) : null;
    }

    public final void put(String key, String value) {
        if (value == null) {
            // A null value removes the entry, so a later get returns null. commit writes
            // synchronously.
            preferences.edit().remove(encryptKey(key)).commit();
        } else {
            preferences.edit().putString(encryptKey(key), encrypt(value, encryptCipher)).commit();
        }
    }

    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable e) {
            super(e);
        }
    }
}
