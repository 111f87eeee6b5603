package com.amazon.reader.bookcopy.io.text;

import java.text.Normalizer;

/**
 * Converts text to one of the Unicode normalization forms, given by number in the order of
 * {@link Normalizer.Form}: 0 NFD, 1 NFC, 2 NFKD, 3 NFKC.
 */
public final class TextCodec {

    private TextCodec() {
    }

    public static String encode(String text, int form) {
        // A form outside 0 to 3 throws ArrayIndexOutOfBoundsException. For example, 1 gives NFC.
        return Normalizer.normalize(text, Normalizer.Form.values()[form]);
    }
}
