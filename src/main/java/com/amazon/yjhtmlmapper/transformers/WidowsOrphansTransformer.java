/*
 * Maps a CSS widows or orphans declaration onto the YJ keep_lines_together composite.
 * getStyledProperties trims the name and value and returns nothing for img elements. It requires
 * exactly one whitespace-separated token, parses it as an integer and raises values below 2 to 1.
 * It stores the result under FIRST for orphans or LAST for widows, so each call yields one
 * property with only one of the two slots filled.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.color.CssValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Transformer for HTML widows/orphans properties
 */
public class WidowsOrphansTransformer extends SpecialStyleTransformer {

    private static final String WIDOWS = "widows";
    private static final String ORPHANS = "orphans";
    private static final String IMG = "img";

    public WidowsOrphansTransformer(HtmlStyleInfo htmlStyleInfo, StyleMapping styleMapping, DocumentModel yjDoc,
                                    StyleContext styleContext,
                                    Set<?> pendingStyles,
                                    MappingContext mappingContext) {
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        return new ArrayList<ElementStyle>();
    }


    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {

        String cssPropertyName = styleInfo.getPropertyKey().trim();
        String cssPropertyValue = styleInfo.getPropertyValue().trim();
        // Splitting happens after the trim, so surrounding spaces add no empty tokens. A value
        // such as 2 3 gives two tokens and is rejected below.
        String[] values = cssPropertyValue.split("\\s+");
        String tagName = styleContext.getTagName();

        // Images are skipped
        if (!tagName.isEmpty() && tagName.equalsIgnoreCase(IMG)) {
            return new ArrayList<StyledProperty>();
        }

        // The check comes after the img test, so a malformed value on an image is still silently
        // skipped.
        if (values.length != 1) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Widows and orphans can have only 1 value : " + cssPropertyValue);
        }

        long value = CssValues.parseInt(values[0]);

        // Values below 2 are treated as 1
        if (value < 2) {
            // For example, 0 and -3 become 1, while 1 and 2 stay as they are.
            value = 1;
        }

        // Both properties are written as keep_lines_together: orphans as its first value, widows as its last.
        PropertyValue2 keepLinesTogether = valueFactory.createEmptyValue();
        PropertyValue2 wantedValue = valueFactory.createLongValue(value);
        // The name comparison is exact and case-sensitive after trimming. A name in any other case
        // matches neither branch, and the composite stays empty.
        if (cssPropertyName.equals(ORPHANS)) {
            keepLinesTogether.getComposite().put(PropertyKey.FIRST, wantedValue);
        }
        if (cssPropertyName.equals(WIDOWS)) {
            keepLinesTogether.getComposite().put(PropertyKey.LAST, wantedValue);
        }

        StyledProperty yjProperty = new StyledProperty(PropertyKey.KEEP_LINES_TOGETHER, keepLinesTogether);

        // Arrays.asList returns a fixed-size list, so callers cannot add to it.
        return Arrays.asList(yjProperty);

    }

}
