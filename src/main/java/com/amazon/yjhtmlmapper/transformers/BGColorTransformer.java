/*
 * Converts a background color in two directions. getElementStyles turns the first stored mapping
 * value, a decimal number, into a CSS background-color entry. getStyledProperties turns the HTML
 * style value into a long-valued document property. It chooses the property key from the display
 * flags in styleContext: block-like contexts and the body tag get FILL_COLOR, inline contexts get
 * TEXT_BACKGROUND_COLOR, and any other context raises a MappingException. Both directions pass the
 * color through CssColors as a hex string.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Transformer for background-color style.
 */
public class BGColorTransformer extends SpecialStyleTransformer {

    /**
     * Used here only to record the skipped case of an hsl body bgcolor.
     */
    private static final Logger logger = Logger.getLogger(BGColorTransformer.class);

    /**
     * Constructor
     * 
     * @param htmlStyles
     * @param mapping
     * @param documentModel
     * @param context
     * @param styleSet
     * @param mappingContext
     */
    public BGColorTransformer(HtmlStyleInfo htmlStyles, StyleMapping mapping,
            DocumentModel documentModel, StyleContext context, Set styleSet,
            MappingContext mappingContext) {
        super(htmlStyles, mapping, documentModel, context, styleSet, mappingContext);
    }

    /**
     * Reads only values.get(0). That value must be a decimal integer string, or Long.parseLong
     * throws NumberFormatException. For example, "4294901760" becomes hex "ffff0000" before
     * CssColors formats it. The result holds one ElementStyle with a null element and an empty
     * attribute map, or is empty when CssColors returns null.
     */
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        List<ElementStyle> styleList = new ArrayList<ElementStyle>();
        Map<String, String> attributes = new HashMap<String, String>();
        Map<String, String> styles = new HashMap<String, String>();

        String bgvalue = styleMapping.getValues().get(0);
        Long bgcolor = Long.parseLong(bgvalue);
        String bgcolorHex = Long.toHexString(bgcolor);
        // The true flag here differs from the false passed for link colors, so the two
        // transformers can format the same number differently.
        String colorHex = CssColors.toHexString(bgcolorHex, true);

        if (colorHex != null) {
            styles.put("background-color", colorHex);
            ElementStyle elementStyle = new ElementStyle(null /*element*/, attributes, styles);
            styleList.add(elementStyle);
        }
        return styleList;
    }

    /**
     * The hsl guard runs before display detection, so a skipped body bgcolor never reaches the
     * display check and never throws.
     */
    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        List<StyledProperty> properties = new ArrayList<StyledProperty>();

        // Tag and key are matched case-insensitively, but the "hsl(" prefix is matched
        // case-sensitively after trimming. Only this exact combination returns an empty list
        // instead of a property.
        if ("body".equalsIgnoreCase(styleInfo.getTagName()) &&
           "bgcolor".equalsIgnoreCase(styleInfo.getPropertyKey()) &&
           styleInfo.getPropertyValue()!=null && 
           styleInfo.getPropertyValue().trim().startsWith("hsl(",0)) {
            logger.info("<body bgcolor=hsl(x,x,x)> is not supported");
            return properties;
        }
        PropertyKey propertyKey = null;

        // if display is block-level then use fill color
        if (isBlockDisplay()) {
            propertyKey = PropertyKey.FILL_COLOR;
        }
        // if display inline then use background color
        else if (isInlineDisplay()) {
            propertyKey = PropertyKey.TEXT_BACKGROUND_COLOR;
        } else {
            // A context that is neither block-like nor inline fails the whole style here, even
            // when the color value itself is valid.
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Neither display:block nor display:inline nor display:list-item are not found while processing style: " + styleInfo);
        }

        // A blank result or "none" produces an empty list without error. Any other result is read
        // with radix 16; for example, "ff0000ff" becomes 4278190335.
        String bgColorToApply = CssColors.toArgbHexString(styleInfo.getPropertyValue(), ",");
        if (!StringUtils.isBlank(bgColorToApply) && !bgColorToApply.equals("none")) {
            long bgcolor = Long.parseLong(bgColorToApply, 16);
            PropertyValue2 pv = valueFactory.createLongValue(bgcolor);
            properties.add(new StyledProperty(propertyKey, pv));
        }

        return properties;
    }

    /**
     * The body tag is matched case-sensitively here, unlike the case-insensitive check above. Any
     * other tag counts as block when at least one of the block, list-item, table-family or
     * inline-block flags is set. Because this test runs first, a context that carries both block
     * and inline flags maps to FILL_COLOR.
     */
    private boolean isBlockDisplay() throws MappingException {
        // body is always treated as block
        if ("body".equals(styleInfo.getTagName())) {
            return true;
        }
        return styleContext.getBlock() || styleContext.getListItem()
            || styleContext.getTable() || styleContext.getTableRow()
            || styleContext.getTableCell() || styleContext.getTableRowGroup()
            || styleContext.getTableHeaderGroup() || styleContext.getTableFooterGroup()
            || styleContext.getTableColumn() || styleContext.getTableColumnGroup()
            || styleContext.getTableCaption() || styleContext.getListItem() || styleContext.getInlineBlock();
    }

    /**
     * Consulted only after isBlockDisplay has returned false.
     */
    private boolean isInlineDisplay() throws MappingException {
        return styleContext.getInline();
    }
}
