/*
 * Encrypts the text with AES-GCM using a Base64 key and IV, prints the ciphertext as hex, then
 * decrypts that hex with the same key and IV and prints the recovered text.
 */
package com.amazon.adapter.epub2;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Utility to do an AES-GCM encrypt/decrypt round trip with the given key and IV, printing both results.
 */
public class AesGcmRoundTrip {

    public static void roundTrip(final String clearText, final String keyString, final String ivString) throws Exception {
        final byte[] key = Base64.getDecoder().decode(keyString);
        final byte[] iv = Base64.getDecoder().decode(ivString);
        final SecretKey secretKey = new SecretKeySpec(key, 0, key.length, "AES");
        // A 128-bit tag is appended to the ciphertext, so 5 bytes of text become 21 bytes and 42
        // hex characters.
        GCMParameterSpec algParamSpec = new GCMParameterSpec(128, iv);

        final SecretKey secretKeyEncode = new SecretKeySpec(secretKey.getEncoded(), "AES");
        Cipher cipherEncode = Cipher.getInstance("AES/GCM/NoPadding");
        cipherEncode.init(Cipher.ENCRYPT_MODE, secretKeyEncode, algParamSpec);
        byte[] encoded = cipherEncode.doFinal(clearText.getBytes("UTF-8"));
        String encodedStr = DatatypeConverter.printHexBinary(encoded);
        System.out.println(encodedStr);

        byte[] inputBytes = DatatypeConverter.parseHexBinary(encodedStr);
        // The same cipher object is re-initialised for decryption with the identical key and IV.
        cipherEncode.init(Cipher.DECRYPT_MODE, secretKeyEncode, algParamSpec);
        String decoded = new String(cipherEncode.doFinal(inputBytes), "UTF-8");
        System.out.printf("%s", decoded);
    }
}
