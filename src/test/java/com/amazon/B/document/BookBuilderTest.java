/*
 * Checks that BookBuilder.createBook yields a document with one reading order of one section, a
 * left-to-right direction, a 1.2 em line height and a first book feature keyed reflow-style. It
 * then checks that createStoryline places the node it returns, wrapped in a StoryLineHolder2, as
 * the only content of that section.
 */
package com.amazon.B.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import org.junit.jupiter.api.Test;

class BookBuilderTest {

    @Test
    void buildsBookWithStylesFeatureAndStorylineInFirstSection() {
        DocumentModel book = BookBuilder.createBook();

        assertEquals(1, book.getReadingOrders().size());
        ReadingOrder readingOrder = book.getReadingOrders().get(0);
        assertEquals(1, readingOrder.getSections().size());
        assertEquals("ltr", book.getProperties().getProperty(PropertyKey.DIRECTION).getString());
        MeasureValue lineHeight = book.getProperties().getProperty(PropertyKey.LINE_HEIGHT).getMeasure();
        assertEquals(1.2, lineHeight.getAmount());
        assertEquals(UnitType.UNIT_EM, lineHeight.getUnit());
        NamespacedFeature feature = book.getBookFeatures().get(0);
        assertEquals("reflow-style", feature.getKey());

        // Called only after the checks above. The reading order fetched before this call is read
        // again below, so the test relies on that object showing the storyline added here.
        ContentNode storyline = BookBuilder.createStoryline(book);

        Section section = readingOrder.getSections().get(0);
        assertEquals(1, section.getContents().size());
        StoryLineHolder2 holder = (StoryLineHolder2) section.getContents().get(0).getContainer();
        // assertSame, not assertEquals: the holder must keep the very node that createStoryline
        // returned.
        assertSame(storyline, holder.getStoryLine());
    }
}
