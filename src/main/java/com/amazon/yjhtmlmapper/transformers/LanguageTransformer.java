/*
 * Maps a language attribute in two directions. getStyledProperties normalizes the HTML value
 * through the mapping cache's resolve, adds the resulting language to the style mapping, and then
 * turns the mapping into a property. getElementStyles copies the first mapping value into
 * styleInfo and builds the CSS style from it.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LanguageTransformer extends SpecialStyleTransformer {
    
    /**
     * A static logger that reports through message codes rather than free text.
     */
    private static Logger2 logger = MessageLoaderFactory.getInstance();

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
    public LanguageTransformer(HtmlStyleInfo styleInfo, StyleMapping styleMapping, DocumentModel documentModel,
            StyleContext styleContext, Set styleSet, MappingContext mappingContext) {
        super(styleInfo, styleMapping, documentModel, styleContext, styleSet, mappingContext);
    }

    /**
     * Overwrites styleInfo's value with values.get(0) before calling toStyleMapping.
     */
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        List<ElementStyle> styleList = new ArrayList<ElementStyle>();

        styleInfo.setPropertyValue(styleMapping.getValues().get(0));

        ElementStyle elementStyle = styleInfo.toStyleMapping();
        styleList.add(elementStyle);
        return styleList;
    }

    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        List<StyledProperty> properties = new ArrayList<StyledProperty>();

        // Only one element is expected
        String value = styleInfo.getPropertyValue();
        
        // value is reassigned only when resolve succeeds. The warning therefore shows the original
        // input, and the method returns an empty list instead of throwing.
        try{
        value = context.getMappingCache().resolve(value, true).getLanguage();
        }
        catch(UncheckedLoggingException ex){
            logger.warn(MessageCode.YJ_ADAPTER_LANG_INVALID, value);
            return properties;
        }
        // addValue changes the style mapping, and toProperty must run afterwards so that it sees
        // the resolved language. A null property is skipped.
        styleMapping.addValue(value);
        // After adding values, call toProperty on the styleMapping
        StyledProperty property = styleMapping.toProperty(documentModel);
        if (property != null) {
            properties.add(property);
        }
        return properties;
    }
}
