/*
 * Checks that SvgPropertyParser accepts commas as separators in a viewBox and in a stroke dash
 * array, and that a dash array of none sets no property.
 */
package com.amazon.svg.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reflow.layout.DocumentModel;
import java.util.List;
import org.junit.jupiter.api.Test;

class SvgPropertyParserTest {

    @Test
    void aViewBoxSeparatedByCommasSetsTheContainerSize() {
        DocumentModel model = BookBuilder.createBook();
        ChoiceContainer container = model.getModelFactory().createChoiceContainer();

        // In SVG a viewBox lists min-x, min-y, width and height, so "0, 0, 120, 80" gives a width
        // of 120 and a height of 80, each written as a fixed size on the container.
        new SvgPropertyParser().applyViewBox("0, 0, 120, 80", container, model);

        assertEquals(120L, container.getProperties().getProperty(PropertyKey.FIXED_WIDTH).getLong());
        assertEquals(80L, container.getProperties().getProperty(PropertyKey.FIXED_HEIGHT).getLong());
    }

    @Test
    void aDashArraySeparatedByCommasIsStoredAsItsNumbers() {
        DocumentModel model = BookBuilder.createBook();
        PropertyMap properties = model.getModelFactory().createChoiceContainer().getProperties();

        // "5,3" has no spaces at all, so the split must be on the comma alone to yield two
        // numbers.
        new SvgPropertyParser().parseDashArray("5,3", properties, model.getValueFactory());

        List<PropertyValue2> dashes = properties.getProperty(PropertyKey.STROKE_DASH_ARRAY).getList();
        // The dashes are compared as doubles, in order, so 5.0 must come before 3.0.
        assertEquals(List.of(5.0, 3.0), List.of(dashes.get(0).getDouble(), dashes.get(1).getDouble()));
    }

    @Test
    void aDashArrayOfNoneStoresNoDashes() {
        DocumentModel model = BookBuilder.createBook();
        PropertyMap properties = model.getModelFactory().createChoiceContainer().getProperties();

        new SvgPropertyParser().parseDashArray("none", properties, model.getValueFactory());

        // none leaves STROKE_DASH_ARRAY absent, not set to an empty list.
        assertFalse(properties.hasProperty(PropertyKey.STROKE_DASH_ARRAY));
    }
}
