package com.amazon.adapter.epub2;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Conversion component for text processing.
 */
public class TextUtil {

    /**
     * Returns the hexadecimal MD5 digest of the lower-cased source, or null if it cannot be computed.
     */
    public static String md5Hex(final String source) {
        // Any exception, including a missing MD5 provider or a null source, ends in the null
        // return below.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            String lcSrc = source.toLowerCase();
            // The length passed is the character count, so for text with multi-byte characters
            // only the first length bytes of the UTF-8 form are hashed.
            md.update(lcSrc.getBytes("UTF-8"), 0, lcSrc.length());

            // Signum 1 reads the digest as non-negative; toString(16) drops leading zeros, so the
            // result can be shorter than 32 hex digits.
            BigInteger i = new BigInteger(1, md.digest());
            return i.toString(16);
        } catch (final RuntimeException e) {
            // return null
        } catch (final Exception e) {
            // return null
        }
        return null;
    }

    /**
     * Return a string that contains the first maxbytes bytes of str, but tries to avoid creating
     * malformed UTF-8.
     */
    public static String truncateUtf8(final String str, final int maxbytes) {
        if (str == null) {
            return null;
        }
        else if (maxbytes < 0) {
            return null;
        }
        final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // A string that already fits is returned as the same instance.
        if (bytes.length <= maxbytes) {
            return str;
        }
        // Only the first maxbytes bytes are decoded; a multi-byte sequence cut at the end is
        // dropped by the decoder rather than kept as a partial character.
        final ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, maxbytes);
        // Each UTF-8 byte yields at most one char, so maxbytes chars always suffice.
        final CharBuffer charbuffer = CharBuffer.allocate(maxbytes);
        final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.IGNORE);
        decoder.decode(buffer, charbuffer, true);
        decoder.flush(charbuffer);
        return new String(charbuffer.array(), 0, charbuffer.position());
    }

}
