package com.amazon.adapter.html.style;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The non-breaking space clean-up keeps the text it is given.
 */
class NbspCleanerTest {

    @Test
    void reusedCleanerKeepsTextWithFewerThanTwoSpaces() {
        NbspCleaner cleaner = new NbspCleaner("a \u00A0 b");
        assertEquals("a   b", cleaner.cleanText());
        cleaner.setText("one word");
        assertEquals("one word", cleaner.cleanText());
    }
}
