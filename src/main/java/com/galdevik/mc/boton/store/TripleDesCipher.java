/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, exchanging
 * ciphertext as Base64 text. The constructor builds the key from the given string's bytes and
 * initializes one encrypting and one decrypting Cipher with the same fixed IV, so text only
 * round-trips between instances made with the same key. Errors never escape: if setup fails the
 * ciphers stay unusable, and encrypt and decrypt then return null.
 */
package com.galdevik.mc.boton.store;

import android.util.Base64;

import com.galdevik.mc.boton.util.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class TripleDesCipher {
    private Cipher encryptor;
    private Cipher decryptor;
    private static String ivHex;

    public TripleDesCipher(String key) {
        try {
            ivHex = "B36B6BFB6231084E";

            // DESedeKeySpec uses the first 24 bytes of the key in the platform's default encoding
            // and throws when there are fewer, which the empty catch below swallows.
            byte[] keyBuffer = key.getBytes();
            final DESedeKeySpec keySpec = new DESedeKeySpec(keyBuffer);

            final SecretKeyFactory keyFact = SecretKeyFactory.getInstance("DESede");
            final SecretKey secKey = keyFact.generateSecret(keySpec);

            this.encryptor = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            this.decryptor = Cipher.getInstance("DESede/CBC/PKCS5Padding");

            // doFinal returns each Cipher to this initialized state, so every call reuses this IV
            // and equal inputs under the same key give equal outputs.
            final IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes(ivHex));
            this.encryptor.init(Cipher.ENCRYPT_MODE, secKey, ivSpec);
            this.decryptor.init(Cipher.DECRYPT_MODE, secKey, ivSpec);

        } catch (Exception e) {
        }
    }

    /**
     * Each direction has a single Cipher object, so callers must not run encrypt or decrypt on one
     * instance from several threads at once.
     */
    public final String encrypt(String unencryptedString) {
        try {

            final byte[] cleartext = unencryptedString.getBytes();
            byte[] ciphertext = encryptor.doFinal(cleartext);
            // Base64.DEFAULT adds line breaks to longer output; decrypt decodes with the same
            // flag, so those breaks are accepted.
            return new String(Base64.encode(ciphertext, Base64.DEFAULT));

        } catch (Exception e) {
            return null;
        }
    }

    public final String decrypt(String encryptedString) {
        try {
            byte[] encryptedWithoutB64 = Base64.decode(encryptedString.getBytes(), Base64.DEFAULT);
            byte[] plainTextPinBytes = decryptor.doFinal(encryptedWithoutB64);

            return new String(plainTextPinBytes);

        } catch (Exception e) {
            Logger.logDebug("Desencripta:" + e.getMessage());
            return null;
        }
    }

    /**
     * Expects a valid hex digit; anything outside 0-9 and a-f is treated as uppercase A-F, which
     * holds because hexToBytes checks each character first.
     */
    private static int hexDigitValue(char hex) {
        int digit;
        if (hex >= '0' && hex <= '9') {
            digit = hex - '0';
        } else if (hex >= 'a' && hex <= 'f') {
            digit = hex - 'a' + 10;
        } else {
            digit = hex - 'A' + 10;
        }
        return digit;
    }

    /**
     * Packs two hex digits per byte, high digit first; for odd lengths the first digit fills only
     * the low half of the first byte. Example: "1F" gives {0x1F}, and "ABC" starts i at 1, giving
     * {0x0A, 0xBC}.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] b = new byte[(hex.length() + 1) / 2];

        if (hex.length() == 0) {
            return b;
        }

        b[0] = (byte) 0x0;

        int i = hex.length() % 2;

        for (int j = 0; j < hex.length(); j++) {
            char hexChar = hex.charAt(j);

            if (!(hexChar >= '0' && hexChar <= '9' || hexChar >= 'a' && hexChar <= 'f' || hexChar >= 'A' && hexChar <= 'F')) {
                throw new IllegalArgumentException("string contains non-hex chars");
            }

            if (i % 2 == 0) {
                b[i >> 1] = (byte) (hexDigitValue(hexChar) << 4);
            } else {
                b[i >> 1] += (byte) hexDigitValue(hexChar);
            }

            i++;
        }

        return b;
    }
}
