package com.amazon.yjhtmlmapper.transformers;

import com.amazon.kcf.yj.IYJDocument;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.context.StyleMapperContext;
import com.amazon.yjhtmlmapper.exceptions.ErrorCode;
import com.amazon.yjhtmlmapper.exceptions.StyleMapperException;
import com.amazon.yjhtmlmapper.impl.ElementFeatures;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.impl.KFXStyleInfo;
import com.amazon.yjhtmlmapper.interfaces.HTMLElement;
import com.amazon.yjhtmlmapper.interfaces.StyleProperty;
import com.amazon.yjhtmlmapper.util.StyleValueParser;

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

    public WidowsOrphansTransformer(HtmlStyleInfo htmlStyleInfo, KFXStyleInfo styleMapping, IYJDocument yjDoc,
                                    ElementFeatures styleContext,
                                    Set<?> pendingStyles,
                                    StyleMapperContext mappingContext) {
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    @Override
    public List<HTMLElement> getHTMLElements() throws StyleMapperException {
        return new ArrayList<HTMLElement>();
    }


    @Override
    public List<StyleProperty> getYJProperties() throws StyleMapperException {

        String cssPropertyName = currentProperty.getName().trim();
        String cssPropertyValue = currentProperty.getValue().trim();
        String[] values = cssPropertyValue.split("\\s+");
        String tagName = htmlStyleInfo.getTagName();

        // Images are skipped
        if (!tagName.isEmpty() && tagName.equalsIgnoreCase(IMG)) {
            return new ArrayList<StyleProperty>();
        }

        // Exactly one whitespace-separated token is accepted after trimming.
        if (values.length != 1) {
            throw new StyleMapperException(ErrorCode.INVALID_PROPERTY_VALUE, "Widows and orphans can have only 1 value : " + cssPropertyValue);
        }

        long value = StyleValueParser.parseLong(values[0]);

        // Values below 2 are treated as 1
        if (value < 2) {
            value = 1;
        }

        // Both properties are written as keep_lines_together: orphans as its first value, widows as its last.
        PropertyValue keepLinesTogether = valueFactory.createComposite();
        PropertyValue wantedValue = valueFactory.create(value);
        // Names are compared exactly after trimming, so other casing leaves the composite empty.
        if (cssPropertyName.equals(ORPHANS)) {
            keepLinesTogether.getComposite().put(PropertyKey.FIRST, wantedValue);
        }
        if (cssPropertyName.equals(WIDOWS)) {
            keepLinesTogether.getComposite().put(PropertyKey.LAST, wantedValue);
        }

        StyleProperty yjProperty = new StyleProperty(PropertyKey.KEEP_LINES_TOGETHER, keepLinesTogether);

        return Arrays.asList(yjProperty);

    }

}
