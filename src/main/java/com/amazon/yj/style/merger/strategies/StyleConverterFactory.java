/*
 * Picks the converter for a style key: ImageMarginConverter for TEXT_INDENT, BoxAlignConverter for
 * TEXT_ALIGNMENT, and null for any other key. Callers must check the result for null.
 */
package com.amazon.yj.style.merger.strategies;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.yj.style.merger.key.ChildInfo;

import org.apache.commons.lang3.Validate;

public class StyleConverterFactory {

    public static PropertyConverter create(PropertyKey style,
            ValueFactory previousContext, ChildInfo containerInfo) {

        Validate.notNull(containerInfo, "ChildInfo cannot be null");
        Validate.notNull(style, "Style to be converted cannot be null");

        // The isValid check comes first, so a container whose isValid is false gets null even for
        // the two handled keys.
        if (!containerInfo.isValid()) {
            return null;
        } else if (PropertyKey.TEXT_INDENT == style) {
            return new ImageMarginConverter();
        } else if (PropertyKey.TEXT_ALIGNMENT == style) {
            return new BoxAlignConverter(previousContext);
        } else {
            return null;
        }

    }
}
