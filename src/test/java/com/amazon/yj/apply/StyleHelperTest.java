/*
 * Checks StyleHelper's equality tests on two cases: style maps with different keys where the first
 * holds a composite value, and two null style holders.
 */
package com.amazon.yj.apply;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.CompositeValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.reflow.layout.BookDocument;

import org.junit.jupiter.api.Test;

class StyleHelperTest {

    @Test
    void stylesDifferWhenTheSecondLacksACompositeKeyOfTheFirst() {
        BookDocument book = new BookDocument();
        PropertyMap style1 = new PropertyMapImpl();
        // style1 holds only TEXT_COLOR as an empty composite, and style2 holds only MARGIN_TOP, so
        // style2 lacks the composite key of style1.
        style1.setProperty(PropertyKey.TEXT_COLOR, new CompositeValue(new PropertyMapImpl()));
        PropertyMap style2 = new PropertyMapImpl();
        style2.setProperty(PropertyKey.MARGIN_TOP, book.getValueFactory().createStringValue("1em"));
        assertFalse(StyleHelper.areStylesEqual(style1, style2));
    }

    @Test
    void twoUnstyledHoldersAreEqual() throws Exception {
        // Two null holders count as equal, so a caller need not check for null before comparing
        // them.
        assertTrue(StyleHelper.areStyleHoldersEqual(null, null));
    }
}
