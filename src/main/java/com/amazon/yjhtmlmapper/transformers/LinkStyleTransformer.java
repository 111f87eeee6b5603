/*
 * Produces a CSS color for links from a mapping whose values are slash-separated records. Only
 * getElementStyles does any work; getStyledProperties always returns an empty list.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.ValueType;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps the text color of links to a CSS color style.
 *
 */
public class LinkStyleTransformer extends SpecialStyleTransformer {

    /**
     * Constructor.
     *
     * @param styleInfo
     * @param styleMapping
     * @param documentModel
     * @param styleContext
     * @param styleSet
     * @param mappingContext
     */
    public LinkStyleTransformer(HtmlStyleInfo styleInfo, StyleMapping styleMapping, DocumentModel documentModel,
            StyleContext styleContext, Set styleSet, MappingContext mappingContext) {
        super(styleInfo, styleMapping, documentModel, styleContext, styleSet, mappingContext);
    }

    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        List<ElementStyle> styleList = new ArrayList<ElementStyle>();
        Map<String, String> attributes = new HashMap<String, String>();
        Map<String, String> styles = new HashMap<String, String>();

        String colorValue = null;

        // A record matches only with exactly four fields: text_color, the name of the int value
        // type, a decimal number, and the name of the color unit. The text fields are compared
        // case-insensitively. If several records match, the last one wins. For example, a matching
        // record with number 4294901760 gives "ffff0000".
        for (String value : styleMapping.getValues()) {
            String[] valArr = value.split("/");
            if (valArr.length == 4 && valArr[0].equalsIgnoreCase("text_color") &&
                    valArr[1].equalsIgnoreCase(ValueType.VALUE_TYPE_INT.toString()) &&
                    valArr[3].equalsIgnoreCase(StyleConstants.LengthUnit.color_unit.name())) {
                // The number field must be decimal; any other text throws NumberFormatException.
                colorValue = Long.toHexString(Long.parseLong(valArr[2]));
            }
        }

        // When no record matches, the result is an empty list and no error is raised.
        if (colorValue == null) {
            return styleList;
        }

        // Passes false, unlike the true used for background colors, so the same number can be
        // formatted differently.
        String colorHex = CssColors.toHexString(colorValue, false);
        if (colorHex != null) {
            styles.put("color", colorHex);
            ElementStyle elementStyle = new ElementStyle(null /*element*/, attributes, styles);
            styleList.add(elementStyle);
        }
        return styleList;
    }

    /**
     * There is no property direction for link colors.
     */
    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        return new ArrayList<StyledProperty>();
    }
}
