/*
 * Encrypts and decrypts strings with AES-GCM under a key derived from a password and salt by
 * PBKDF2 with HMAC-SHA256, carrying the result as lowercase hex. encrypt derives the key, draws a
 * random IV and returns hex of the IV followed by the cipher output. decrypt parses the hex, takes
 * the leading IV_LENGTH_BYTES as the IV and runs the rest through the same derivation and cipher.
 * Strings become bytes with the platform default charset, so both sides need the same password,
 * salt and charset.
 */
package com.zenvovo.Messaging.UI.Utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final String ALGORITHM = "AES";
    /**
     * Passed to PBEKeySpec in bits, 16 * 8 = 128, so the derived key is AES-128.
     */
    private static final int KEY_LENGTH_BYTES = 16; // 128 bits
    /**
     * encrypt writes exactly this many IV bytes first, and extractIv reads the same count back.
     */
    private static final int IV_LENGTH_BYTES = 12;
    private static final int ITERATIONS = 1000;
    /**
     * GCM appends a 16-byte tag to the cipher output, so 5 plaintext bytes yield 12 + 5 + 16 = 33
     * bytes, or 66 hex characters.
     */
    private static final int TAG_LENGTH_BITS = 128;
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    public static String encrypt(String password, String salt_s, String plainText) throws Exception {
        byte[] salt = getBytes(salt_s);
        byte[] iv = generateIv();
        SecretKey secretKey = generateSecretKey(password, salt);

        byte[] encryptedText = performEncryption(secretKey, iv, getBytes(plainText));
        byte[] encryptedData = concatenate(iv, encryptedText);

        return toHex(encryptedData);
    }

    public static String decrypt(String password, String salt_s, String encryptedData) throws Exception {
        byte[] salt = getBytes(salt_s);
        byte[] encryptedBytes = toByte(encryptedData);
        byte[] iv = extractIv(encryptedBytes);
        byte[] text_of_Bytes = extractCiphertext(encryptedBytes);

        SecretKey secretKey = generateSecretKey(password, salt);
        // The trailing tag is checked here; a wrong password, a wrong salt or altered hex makes
        // doFinal throw AEADBadTagException instead of returning bytes.
        byte[] decryptedBytes = performDecryption(secretKey, iv, text_of_Bytes);

        return new String(decryptedBytes);
    }

    private static SecretKey generateSecretKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH_BYTES * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");

        byte[] keyBytes = skf.generateSecret(spec).getEncoded();
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }

    private static byte[] generateIv() {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        // A new IV on each call means the same text encrypts to different hex each time.
        new SecureRandom().nextBytes(iv);

        return iv;
    }

    private static byte[] performEncryption(SecretKey key, byte[] iv, byte[] plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        GCMParameterSpec spec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);

        cipher.init(Cipher.ENCRYPT_MODE, key, spec);

        return cipher.doFinal(plainText);
    }

    private static byte[] performDecryption(SecretKey key, byte[] iv, byte[] cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        GCMParameterSpec spec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);

        cipher.init(Cipher.DECRYPT_MODE, key, spec);

        return cipher.doFinal(cipherText);
    }

    private static byte[] getBytes(String text) {
        return text.getBytes();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A Byte given to %x is formatted unsigned, so -1 becomes ff and each byte takes
            // exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] toByte(String hex) {
        final int len = hex.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            int msb = Character.digit(hex.charAt(i), 16);
            int lsb = Character.digit(hex.charAt(i + 1), 16);

            // Undoes toHex: ff gives 15 and 15, (15 << 4) + 15 = 255, which the cast turns back
            // into -1.
            data[i / 2] = (byte) ((msb << 4) + lsb);
        }

        return data;
    }

    private static byte[] concatenate(byte[]... arrays) {
        int totalLength = 0;
        for (byte[] array : arrays) {
            totalLength += array.length;
        }

        byte[] result = new byte[totalLength];

        int destPos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, destPos, array.length);
            destPos += array.length;
        }

        return result;
    }

    private static byte[] extractIv(byte[] data) {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        System.arraycopy(data, 0, iv, 0, iv.length);

        return iv;
    }

    private static byte[] extractCiphertext(byte[] data) {
        byte[] ciphertext = new byte[data.length - IV_LENGTH_BYTES];
        System.arraycopy(data, IV_LENGTH_BYTES, ciphertext, 0, ciphertext.length);

        return ciphertext;
    }
}
