/*
 * Writes a one-paragraph book marked with the fixed-layout capability, then checks that opening it
 * as a SourceBookDocument with ToggleOptions(true) throws CheckedLoggingException. The write runs
 * outside assertThrows, so a failure while writing errors the test instead of passing it, and the
 * expected exception can only come from reading the book back.
 */
package com.amazon.B.document.options;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.B.c.c.serialization.BookSerializer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.B.document.SourceBookDocument;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToggleOptionsTest {

    @TempDir
    Path dir;

    @Test
    void optionsEnabledByDefaultCheckThatAFixedLayoutBookIsUnsupported() throws Exception {
        DocumentModel model = BookBuilder.createBook();
        ContentNode storyline = BookBuilder.createStoryline(model);
        ScrollableContainer paragraph = model.getModelFactory().createReadingOrder();
        paragraph.setText("Fixed page");
        storyline.appendChild(paragraph);
        // The capability, held as the long value 1, is the only thing that sets this book apart
        // from a plain one, so it is what the reading side has to refuse.
        model.getMetadataStore().addProperty(MetadataType.CAPABILITY, PropertyKey.YJ_FIXED_LAYOUT,
                model.getValueFactory().createLongValue(1L));
        Path book = dir.resolve("fixed.yj");
        new BookSerializer().resolve(model, book.toString(), new ConversionSettings());

        assertThrows(CheckedLoggingException.class, () -> new SourceBookDocument(book.toString(), new ToggleOptions(true)));
    }
}
