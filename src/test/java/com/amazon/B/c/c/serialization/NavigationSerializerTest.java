/*
 * Builds a one-paragraph book whose table-of-contents bundle holds a single labelled unit, then
 * checks that writing it fails with the navigation-anchor message code. The model is put together
 * in a set order: book, storyline, paragraph appended to the storyline, bundle filled and attached
 * to the first reading order. Only after that is it passed to BookSerializer.resolve, which writes
 * into the per-test temporary folder.
 */
package com.amazon.B.c.c.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NavigationSerializerTest {

    @TempDir
    Path dir;

    @Test
    void aNavigationUnitWithoutAnAnchorIsReportedAsAMissingAnchor() {
        DocumentModel model = BookBuilder.createBook();
        ContentNode storyline = BookBuilder.createStoryline(model);
        ScrollableContainer paragraph = model.getModelFactory().createReadingOrder();
        paragraph.setText("Chapter one");
        storyline.appendChild(paragraph);
        NavContainer toc = model.getModelFactory().createNavigationBundle("toc", NavigationType.TOC);
        // Only a label is set on the unit. Its text matches the paragraph's, but that does not
        // count as an anchor, so writing must still fail.
        NavUnit unit = model.getModelFactory().getStyleSheet();
        unit.setLabel("Chapter one");
        toc.addEntry(unit);
        model.getReadingOrders().get(0).addNavigationBundle(toc);

        CheckedLoggingException e = assertThrows(CheckedLoggingException.class,
                () -> new BookSerializer().resolve(model, dir.resolve("nav.yj").toString(), new ConversionSettings()));

        // The message code is read from the exception through getLevel.
        assertEquals(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_NAVIGATIONANCHOR_FAILURE, e.getLevel());
    }
}
