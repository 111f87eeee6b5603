/*
 * Checks how ParaSpaceCalculator treats a spacing-related property held as the keyword "auto"
 * rather than as a measure. Each test builds a styled container and asks computeParaSpacing for
 * the total over the top vertical spacing list. It then calls normalizeParaSpacing with a target
 * of 0.5 and reads the properties back from the container's style sheet, comparing doubles within
 * 1e-9.
 */
package com.amazon.Q.para.spacing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.constants.BorderPropertySets;

import org.junit.jupiter.api.Test;

class ParaSpaceCalculatorTest {

    @Test
    void skipsASpacingPropertyHeldAsAKeyword() {
        DocumentModel book = BookBuilder.createBook();
        ScrollableContainer paragraph = book.getModelFactory().createScrollableContainer();
        ViewSource style = book.getModelFactory().createStyle("p");
        // Margin-top is a keyword and padding-top is 1 line height. The expected total of 1 shows
        // that the keyword adds nothing and raises no error.
        style.getDescriptor().setProperty(PropertyKey.MARGIN_TOP, book.getValueFactory().createStringValue("auto"));
        style.getDescriptor().setProperty(PropertyKey.PADDING_TOP, book.getValueFactory().createMeasure(1, UnitType.UNIT_LINE_HEIGHT));
        paragraph.setStyleSheet(style);

        assertEquals(1, ParaSpaceCalculator.computeParaSpacing(style, BorderPropertySets.TOP_VERTICAL_SPACING_LIST, book.getValueFactory()), 1e-9);

        // Normalizing to 0.5 rewrites only the measured property: padding-top goes from 1 to 0.5
        // and margin-top still reads "auto".
        ParaSpaceCalculator.normalizeParaSpacing(paragraph, 0.5, BorderPropertySets.TOP_VERTICAL_SPACING_LIST,
                book.getValueFactory(), book, new StyleCacheManager(book));
        assertEquals("auto", paragraph.getStyleSheet().getDescriptor().getProperty(PropertyKey.MARGIN_TOP).getString());
        assertEquals(0.5, paragraph.getStyleSheet().getDescriptor().getProperty(PropertyKey.PADDING_TOP).getMeasure().getAmount(), 1e-9);
    }

    @Test
    void takesALineHeightHeldAsAKeywordAsTheDefault() {
        DocumentModel book = BookBuilder.createBook();
        ScrollableContainer paragraph = book.getModelFactory().createScrollableContainer();
        ViewSource style = book.getModelFactory().createStyle("rt");
        // Here the keyword is on line height, not on a spacing property. Margin-top of 1 line
        // height must still give a total of 1 and then be set to 0.5.
        style.getDescriptor().setProperty(PropertyKey.LINE_HEIGHT, book.getValueFactory().createStringValue("auto"));
        style.getDescriptor().setProperty(PropertyKey.MARGIN_TOP, book.getValueFactory().createMeasure(1, UnitType.UNIT_LINE_HEIGHT));
        paragraph.setStyleSheet(style);

        assertEquals(1, ParaSpaceCalculator.computeParaSpacing(style, BorderPropertySets.TOP_VERTICAL_SPACING_LIST, book.getValueFactory()), 1e-9);

        ParaSpaceCalculator.normalizeParaSpacing(paragraph, 0.5, BorderPropertySets.TOP_VERTICAL_SPACING_LIST,
                book.getValueFactory(), book, new StyleCacheManager(book));
        assertEquals(0.5, paragraph.getStyleSheet().getDescriptor().getProperty(PropertyKey.MARGIN_TOP).getMeasure().getAmount(), 1e-9);
    }
}
