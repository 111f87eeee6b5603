package com.amazon.svg.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.DocumentModel;
import org.junit.jupiter.api.Test;

class SvgPropertyParserTest {

    @Test
    void aViewBoxSeparatedByCommasSetsTheContainerSize() {
        DocumentModel model = BookBuilder.createBook();
        ChoiceContainer container = model.getModelFactory().createChoiceContainer();

        new SvgPropertyParser().applyViewBox("0, 0, 120, 80", container, model);

        assertEquals(120L, container.getProperties().getProperty(PropertyKey.FIXED_WIDTH).getLong());
        assertEquals(80L, container.getProperties().getProperty(PropertyKey.FIXED_HEIGHT).getLong());
    }
}
