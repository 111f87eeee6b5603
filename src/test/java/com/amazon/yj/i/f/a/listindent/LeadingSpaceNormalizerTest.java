/*
 * Checks that normalizing the leading space of a text container hands back the given indent of 1.5
 * unchanged. The only inline child of that text, an image, was added and then removed before the
 * call. The static error report and message loader used here are cleared after each test.
 */
package com.amazon.yj.i.f.a.listindent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.context.factory.ErrorReport;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.BookDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LeadingSpaceNormalizerTest {

    /**
     * Both the error report and the message loader are static, so they are cleared after every
     * test; otherwise state from one test would reach the next.
     */
    @AfterEach
    void reset() {
        ErrorReport.reset();
        MessageLoaderFactory.getInstance().clear();
    }

    @Test
    void keepsTheTextIndentOfATextWithoutInlineContent() {
        ErrorReport.getInstance(true);
        BookDocument book = new BookDocument();
        ScrollableContainer text = book.getModelFactory().createReadingOrder();
        ImageContainer image = book.getModelFactory().createFeatureSet();
        text.appendContainer(image);
        text.removeContainer(image);

        assertEquals(1.5, new LeadingSpaceNormalizer(null, book, null).normalizeLeadingSpace(text, 1.5));
    }
}
