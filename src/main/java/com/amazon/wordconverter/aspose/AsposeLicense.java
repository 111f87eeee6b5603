package com.amazon.wordconverter.aspose;

import com.aspose.words.License;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Aspose Words license loader.
 *
 * Decrypts aspose/license.bin (IV followed by ciphertext, AES-128-CBC) with a key
 * derived via SHA-256 from fixed constants, then passes the resulting
 * bytes to Aspose {@code License.setLicense(InputStream)}.
 *
 * The result of the first load is cached. Failures are logged and
 * reported as {@code false} instead of exceptions.
 */
public final class AsposeLicense {

    private static final Logger LOG = LogManager.getLogger(AsposeLicense.class);

    private static final String LICENSE_RESOURCE = "aspose/license.bin";

    // IV stored as leading 16 bytes of LICENSE_RESOURCE; key derived at runtime.
    private static final int IV_SIZE = 16;
    private static final int KEY_SIZE = 16;

    // Inputs of the key derivation; SHA-256 reduces them to a 128-bit AES key.
    private static final String KEY_SEED_PREFIX = "com.amazon.wordconverter.resource.cache";
    private static final long KEY_SEED_VALUE = 6782889932237782274L;
    private static final int KEY_SEED_CODE = 7069;

    // Set together under the class lock after the first load.
    private static volatile boolean initialized = false;
    private static volatile boolean licensed = false;

    private AsposeLicense() {
    }

    /**
     * Double-checked locking: once `initialized` is true, callers read the cached result without
     * taking the lock. A failed load is cached as false too, so it is never retried in this class
     * loader.
     */
    public static boolean isLicensed() {
        if (initialized) {
            return licensed;
        }
        synchronized (AsposeLicense.class) {
            if (initialized) {
                return licensed;
            }
            // `licensed` is written before `initialized`, so an unlocked reader that sees
            // `initialized` as true also sees the final `licensed` value.
            licensed = loadLicense();
            initialized = true;
            return licensed;
        }
    }

    private static boolean loadLicense() {
        byte[] plaintext = null;
        try {
            byte[] resource = readResource(LICENSE_RESOURCE);
            if (resource == null) {
                LOG.error("License resource not found: " + LICENSE_RESOURCE);
                return false;
            }
            // A resource of exactly 16 bytes holds only an IV and no ciphertext, so it is rejected
            // here instead of being passed to the cipher.
            if (resource.length <= IV_SIZE) {
                LOG.error("License resource malformed (too short): " + LICENSE_RESOURCE);
                return false;
            }

            byte[] iv = Arrays.copyOfRange(resource, 0, IV_SIZE);
            byte[] ciphertext = Arrays.copyOfRange(resource, IV_SIZE, resource.length);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(deriveKey(), "AES"),
                    new IvParameterSpec(iv));
            // doFinal checks the PKCS5 padding, so a wrong key or a corrupted file usually throws
            // here and ends in the catch below as false.
            plaintext = cipher.doFinal(ciphertext);

            try (InputStream licenseStream = new ByteArrayInputStream(plaintext)) {
                new License().setLicense(licenseStream);
            }
            return true;
        } catch (Exception e) {
            LOG.error("Aspose license init failed: " + e);
            return false;
        } finally {
            // Wipe the decrypted license bytes.
            if (plaintext != null) {
                Arrays.fill(plaintext, (byte) 0);
            }
        }
    }

    private static byte[] deriveKey() throws GeneralSecurityException {
        // The seed is the prefix, then the lowercase hex of the long, then the hex of the int,
        // with no separators. Changing any constant or this formatting changes the key, and the
        // existing license.bin no longer decrypts.
        String raw = KEY_SEED_PREFIX
                + Long.toHexString(KEY_SEED_VALUE)
                + Integer.toHexString(KEY_SEED_CODE);
        byte[] seed = raw.getBytes(StandardCharsets.UTF_8);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
        // Keeps the first 16 of the 32 SHA-256 bytes, which gives an AES-128 key.
        return Arrays.copyOf(digest, KEY_SIZE);
    }

    private static byte[] readResource(String path) throws IOException {
        // Looked up through the class loader, so the path is relative to the classpath root and
        // has no leading slash. An absent resource gives null, which the caller reports as not
        // found.
        try (InputStream in = AsposeLicense.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
