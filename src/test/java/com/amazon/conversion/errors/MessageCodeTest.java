/*
 * Checks that every MessageCode has a non-blank English text, reads back from both its zero-padded
 * numeric code and its string code, and that a locale without its own texts, French here, gets the
 * English wording.
 */
package com.amazon.conversion.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.logging.MessageFormatter;
import com.amazon.messages.LocalizedMessages;

import org.junit.jupiter.api.Test;

class MessageCodeTest {

    @Test
    void everyCodeHasATextInTheBundleOfItsLevel() {
        LocalizedMessages english = new LocalizedMessages("en");
        for (MessageCode code : MessageCode.values()) {
            // The code's name is the failure message, pointing at the entry that lacks text.
            assertFalse(english.getMessage(code).isBlank(), code.name());
        }
    }

    @Test
    void reportCodeOfEveryMessageReadsBackAsTheSameCode() {
        for (MessageCode code : MessageCode.values()) {
            // Padding and lookup must round-trip exactly for each code, as must the string code
            // below.
            assertEquals(code, MessageCode.getConversionCodeForZeroPrefix(
                    MessageFormatter.padNumericCode(code.getNumericCode())));
            assertEquals(code, MessageCode.getConversionCode(code.getStringCode()));
        }
    }

    @Test
    void localeWithoutBundlesFallsBackToEnglish() {
        assertEquals(new LocalizedMessages("en").getMessage(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG),
                new LocalizedMessages("fr").getMessage(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG));
    }
}
