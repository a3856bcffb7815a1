/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing keys and
 * ciphertext around as Base64 text. generateSecretKey returns a key in the same Base64 form that
 * encrypt and decrypt decode, so its result can be passed straight back in. encrypt and decrypt
 * mirror each other, UTF-8 text to Base64 ciphertext and back, and both report any failure by
 * printing the stack trace and returning null.
 */
package com.zenrira.collectinfo.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String AES = "AES";
    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

    public static String generateSecretKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(AES);
            // 256 bits is a 32-byte key, which Base64.DEFAULT encodes as 44 characters plus a
            // trailing newline; decoding ignores that newline.
            keyGen.init(256);
            SecretKey secretKey = keyGen.generateKey();
            return Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return String.valueOf(UUID.randomUUID());
    }

    public static String encrypt(String source, String secretKey) {
        try {
            // The decoded length picks the AES variant: 16, 24 or 32 bytes. Any other length makes
            // cipher.init throw, which ends in the null return.
            byte[] bytes = Base64.decode(secretKey.getBytes(), Base64.DEFAULT);
            SecretKeySpec key = new SecretKeySpec(bytes, AES);
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input gives 16 cipher bytes and
            // a 16-byte input gives 32.
            byte[] encryptedBytes = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception, including a null source or key, since the catch takes every
        // Exception.
        return null;
    }

    public static String decrypt(String encrypted, String secretKey) {
        // Only decrypt screens out null or empty arguments before trying; encrypt relies on the
        // catch instead.
        if (TextUtils.isEmpty(encrypted) || TextUtils.isEmpty(secretKey)) return null;
        try {
            byte[] bytes = Base64.decode(secretKey.getBytes(), Base64.DEFAULT);
            SecretKeySpec key = new SecretKeySpec(bytes, AES);
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
            // Must match the IV built in encrypt, or the first decrypted block comes out wrong.
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // A wrong key or altered ciphertext usually fails the padding check here and ends in
            // the null return.
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
