/*
 * Encrypts strings with AES-128 in CBC mode with PKCS5 padding, under a freshly generated random
 * key on each call. The result is the first 22 Base64 characters of that key followed by the
 * Base64 ciphertext, and the decrypt methods split the string at index 22 to recover both parts.
 * The password variants derive the 16-byte IV from a caller password through padKey, while the
 * other pair uses a fixed 16-character literal. A string only decrypts when both sides use the
 * same IV source. The password variants print crypto errors and return null (encrypt) or ""
 * (decrypt); the others throw them.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    private static String prefix = "fc_aes";

    public static String encryptWithPassword(String text, String secretKey) {
        try {
            // Generating AES Key
            KeyGenerator gen = KeyGenerator.getInstance("AES");

            // A 128-bit key is 16 bytes, whose Base64 form is 24 characters ending in "==" (plus a
            // newline under DEFAULT). The first 22 characters hold 132 bits, which covers all 128
            // key bits, so 22 works as the split point.
            gen.init(128);

            SecretKey aesKey = gen.generateKey();

            // Generate Base64 String from AES Key
            String aesKeyBase64 = Base64.encodeToString((aesKey.getEncoded()),
                    Base64.DEFAULT);

            // padKey always yields 16 chars, but UTF-8 can turn a non-ASCII char into several
            // bytes. copyOf therefore cuts or zero-fills the result to the exact 16 bytes that a
            // CBC IV needs.
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(new String(padKey(secretKey))
                    .getBytes("UTF-8"), 16));

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            c.init(Cipher.ENCRYPT_MODE, aesKey, iv);

            // The plaintext is encoded with the platform default charset, and decryption rebuilds
            // it with new String(bytes); on Android that default is UTF-8.
            byte[] encrypedValue = c.doFinal((text.getBytes()));

            String encryptedAES_Base64 = Base64.encodeToString(encrypedValue,
                    Base64.DEFAULT);

            // Example: a 5-byte plaintext pads to one 16-byte block, whose Base64 is 24 characters
            // plus a newline. The output is then 22 + 24 + 1 = 47 characters.
            return aesKeyBase64.substring(0, 22) + encryptedAES_Base64;

        } catch (InvalidAlgorithmParameterException | InvalidKeyException
                | BadPaddingException | NoSuchAlgorithmException
                | NoSuchPaddingException | IllegalBlockSizeException
                | UnsupportedEncodingException exp) {

            System.out.println(exp.getMessage());

        }

        // Reached only after one of the caught exceptions.
        return null;

    }

    /**
     * Forces the password to exactly 16 chars. Longer input keeps its first 16 chars. Shorter
     * input is padded with '0' chars, on a side chosen by the parity of the last default-charset
     * byte: odd appends and even prepends. Example: "abc" ends in 99 (odd), giving
     * "abc0000000000000"; "ab" ends in 98 (even), giving "00000000000000ab"; "" gives sixteen
     * '0's. Java bytes are signed, so a negative last byte has % 2 equal to 0 or -1, never 1, and
     * is treated as even. A null password throws NullPointerException.
     */
    public static char[] padKey(String passwordKey) {
        byte[] bytes = passwordKey.getBytes();
        boolean endWithOdd = bytes.length > 0 && bytes[bytes.length - 1] % 2 == 1;

        if (passwordKey.length() < 16) {
            int len = passwordKey.length();
            while (len < 16) {
                if (endWithOdd) {
                    passwordKey = passwordKey + "0";
                } else
                    passwordKey = "0" + passwordKey;
                len++;
            }

        } else if (passwordKey.length() > 16) {
            passwordKey = passwordKey.substring(0, 16);
        }

        return passwordKey.toCharArray();
    }

    public static String encrypt(String text)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // The literal is 16 ASCII chars, so getBytes gives exactly the 16 bytes an AES IV needs,
        // with no padding step.
        String secretKey = "qwerasdfzxcvtyui";

        // Generating AES Key
        KeyGenerator gen = KeyGenerator.getInstance("AES");
        gen.init(128);

        SecretKey aesKey = gen.generateKey();

        // Generate Base64 String from AES Key
        String aesKeyBase64 = Base64.encodeToString((aesKey.getEncoded()),
                Base64.DEFAULT);

        IvParameterSpec iv = new IvParameterSpec(secretKey.getBytes());

        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, aesKey, iv);

        byte[] encrypedValue = c.doFinal((text.getBytes()));

        String encryptedAES_Base64 = Base64.encodeToString(encrypedValue,
                Base64.DEFAULT);

        return aesKeyBase64.substring(0, 22) + encryptedAES_Base64;

    }

    public static String decryptWithPassword(String text, String secretKey) {
        try {
            // Now we have to Revert the Key and String, First 22 Character of
            // code
            // will be our secret key
            String aesKey_Base64 = text.substring(0, 22);

            String encrypedValue_Base64 = text.substring(22);

            // Converting Base64 String to AES Key
            byte[] decodedKey = Base64.decode(aesKey_Base64, Base64.DEFAULT);

            // Recreating Secret Key
            SecretKey originalKey = new SecretKeySpec(decodedKey, 0,
                    decodedKey.length, "AES");

            // Decoding the encrypted value
            byte[] encrypedValue = Base64.decode(encrypedValue_Base64,
                    Base64.DEFAULT);

            // Initialization Vector derived from the password
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(new String(padKey(secretKey))
                    .getBytes("UTF-8"), 16));

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, originalKey, iv);

            byte[] decrypedValue = c.doFinal(encrypedValue);

            // returning the plain text
            return new String(decrypedValue);

        } catch (InvalidAlgorithmParameterException | InvalidKeyException
                | BadPaddingException | NoSuchAlgorithmException
                | NoSuchPaddingException | IllegalBlockSizeException
                | UnsupportedEncodingException exp) {
            System.out.println(exp.getMessage());
        }
        // Failure returns "", so callers cannot tell a failed decryption from an empty plaintext.
        return "";

    }

    public static String decrypt(String text)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String secretKey = "qwerasdfzxcvtyui";

        // Now we have to Revert the Key and String, First 22 Character of code
        // will be our secret key
        String aesKey_Base64 = text.substring(0, 22) + "==";

        String encrypedValue_Base64 = text.substring(22);

        // Converting Base64 String to AES Key
        byte[] decodedKey = Base64.decode(aesKey_Base64, Base64.DEFAULT);

        // Recreating Secret Key
        SecretKey originalKey = new SecretKeySpec(decodedKey, 0,
                decodedKey.length, "AES");

        // Decoding the encrypted value
        byte[] encrypedValue = Base64.decode(encrypedValue_Base64,
                Base64.DEFAULT);

        // Initiating our static Initialization Vector
        IvParameterSpec iv = new IvParameterSpec(secretKey.getBytes());

        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, originalKey, iv);

        byte[] decrypedValue = c.doFinal(encrypedValue);

        // returning the plain text
        return new String(decrypedValue);

    }

}
