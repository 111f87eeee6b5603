/*
 * Reads the EPUB semantic map entry by entry. Each readNext call returns a pair of the format's
 * SemanticModel and its YjSemanticModel, until it returns null at the end. The first test requires
 * one entry per SemanticType value. The second loads a map file whose entry lacks its location and
 * expects WrappedSemanticException.
 */
package com.amazon.ab.semantic.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.ab.semantic.BookFormat;
import com.amazon.ab.semantic.SemanticModel;
import com.amazon.ab.semantic.YjSemanticModel;
import com.amazon.kfx.features.Pair;
import com.amazon.semantic.error.WrappedSemanticException;
import com.amazon.semantic.model.SemanticType;
import org.junit.jupiter.api.Test;

class SemanticMapReaderTest {

    @Test
    void readsEveryEntryOfTheSemanticMap() {
        // The one-argument constructor reads the default map; the two-argument one below takes the
        // path of a map file.
        SemanticMapReader reader = new SemanticMapReader(BookFormat.EPUB);
        Pair<SemanticModel, YjSemanticModel> first = reader.readNext();
        SemanticModel html = first.getFirst();
        assertEquals(SemanticType.TITLE, html.getSemanticType());
        assertEquals("epub", html.getRepresentation());
        assertEquals("title", html.getRepresentationValue());
        assertTrue(html.isStandard());
        assertEquals("yj.semantics", first.getSecond().getPrefix());

        int count = 1;
        while (reader.readNext() != null) {
            count++;
        }
        // count starts at 1 for the entry already read above.
        assertEquals(SemanticType.values().length, count);
        // readNext keeps returning null after the end.
        assertNull(reader.readNext());
    }

    @Test
    void rejectsAnEntryWithoutItsYjLocation() {
        SemanticMapReader reader = new SemanticMapReader("data/semanticmap-broken.ion", BookFormat.EPUB);
        assertThrows(WrappedSemanticException.class, reader::readNext);
    }
}
