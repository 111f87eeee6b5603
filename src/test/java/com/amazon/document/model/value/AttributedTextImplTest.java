/*
 * Checks how AttributedTextImpl merges ranges added at one offset and how adjustOffsets shifts
 * them.
 */
package com.amazon.document.model.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AttributedTextImplTest {

    @Test
    void aRangeAtTheSameOffsetExtendsTheLastOneAndShiftsClampAtZero() throws Exception {
        AttributedTextImpl text = new AttributedTextImpl();
        text.addRange(5, 3);
        // Same offset as the last range, so its value grows from 3 to 5 and no new range is added.
        text.addRange(5, 2);
        text.addRange(9, 1);
        assertEquals(2, text.getRanges().size());
        assertEquals(5, text.getRanges().get(0).getValue());

        // The range at 5 lies before offset 6 and stays; the one at 9 would move to -11 and is
        // held at 0.
        text.adjustOffsets(6, -20);
        assertEquals(5, text.getRanges().get(0).getOffset());
        assertEquals(0, text.getRanges().get(1).getOffset());
    }
}
