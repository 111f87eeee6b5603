/*
 * Maps background repetition between CSS and a document property whose values are the keys
 * no_repeat, repeat_x and repeat_y. getElementStyles expands a stored key into a two-word CSS pair
 * under the current property key. getStyledProperties collects an x and a y keyword and collapses
 * them into one key. It reads both keywords from background-repeat, or combines a
 * background-repeat-x or background-repeat-y entry with its partner found in the inherited set.
 * When the partner is found, it is removed from that set. Repeating on both axes, or space or
 * round on either axis, yields no property.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Supports:
 * background-repeat
 * background-repeat-x/y
 */
public class BGRepeatTransformer extends SpecialStyleTransformer {
        /**
         * CSS-side keywords use hyphens, while the document-side keys below use underscores.
         */
        private static final String NO_REPEAT_CSS = "no-repeat";
        private static final String REPEAT_CSS = "repeat";
        private static final String REPEAT_X_CSS = "repeat-x";
        private static final String REPEAT_Y_CSS = "repeat-y";
        private static final String SPACE_CSS = "space";
        private static final String ROUND_CSS = "round";
        /**
         * No key exists for repeating on both axes, because that case is expressed by emitting no
         * property.
         */
        private static final String NO_REPEAT_KEY = "no_repeat";
        private static final String REPEAT_X_KEY = "repeat_x";
        private static final String REPEAT_Y_KEY = "repeat_y";

        private static final Logger logger = Logger.getLogger(BGRepeatTransformer.class);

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
    public BGRepeatTransformer(HtmlStyleInfo htmlStyles, StyleMapping mapping,
            DocumentModel documentModel, StyleContext context,Set styleSet, MappingContext mappingContext) {
        super(htmlStyles, mapping, documentModel, context,styleSet, mappingContext);
    }

    /**
     * Any stored value other than the three keys, including unknown strings, falls through to
     * "repeat repeat". For example, "repeat_x" becomes "repeat no-repeat". The result is written
     * under styleInfo's own property key, not under a fixed CSS name.
     */
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        List<ElementStyle> styleList = new ArrayList<ElementStyle>();
        Map<String, String> attributes = new HashMap<String, String>();
        Map<String, String> styles = new HashMap<String, String>();

        String repeat = styleMapping.getValues().get(0);
        String repeatX = "", repeatY = "";

        if (NO_REPEAT_KEY.equals(repeat)) {
            repeatX = NO_REPEAT_CSS;
            repeatY = NO_REPEAT_CSS;
        } else if (REPEAT_X_KEY.equals(repeat)) {
            repeatX = REPEAT_CSS;
            repeatY = NO_REPEAT_CSS;
        } else if (REPEAT_Y_KEY.equals(repeat)) {
            repeatX = NO_REPEAT_CSS;
            repeatY = REPEAT_CSS;
        } else {
            // default is repeat
            repeatX = REPEAT_CSS;
            repeatY = REPEAT_CSS;
        }

        styles.put(styleInfo.getPropertyKey(), repeatX + " " + repeatY);
        ElementStyle elementStyle = new ElementStyle(null /*element*/, attributes, styles);
        styleList.add(elementStyle);

        return styleList;
    }

    /**
     * Both axes start at "repeat", so an axis that is never set counts as repeating.
     */
    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        Set<HtmlStyleInfo> styleSet=this.set;
        List<StyledProperty> properties = new ArrayList<StyledProperty>();

        // The document key comes from the mapping name, not from the CSS property key being read.
        PropertyKey key = PropertyKey.getPropertyKey(styleMapping.getName());
        PropertyValue2 value = null;
        String xValToApply = REPEAT_CSS, yValToApply = REPEAT_CSS;
        HtmlStyleInfo siblingStyle = null;

        // The partner is found by copying styleInfo, switching its key to the y form, and
        // comparing it with HtmlStyleInfo.equals. If several entries match, the last one found
        // wins. Removal passes a copy, so it also depends on equals matching the stored entry.
        if ("background-repeat-x".equals(styleInfo.getPropertyKey())){
                xValToApply = styleInfo.getPropertyValue();
                Iterator iter = styleSet.iterator();
                HtmlStyleInfo searchStyle = new HtmlStyleInfo(styleInfo);
                searchStyle.setPropertyKey("background-repeat-y");
                while(iter.hasNext()){
                        HtmlStyleInfo htmlStyleInfo = (HtmlStyleInfo) iter.next();
                        if(searchStyle.equals(htmlStyleInfo)){
                                siblingStyle = new HtmlStyleInfo(htmlStyleInfo);
                        }
                }
                // Without a partner, y stays "repeat". So "background-repeat-x: no-repeat" on its
                // own gives x=no-repeat and y=repeat, which maps to repeat_y below.
                if (siblingStyle != null){
                        yValToApply = siblingStyle.getPropertyValue();
                        styleSet.remove(siblingStyle);
                }
        }
        else if ("background-repeat-y".equals(styleInfo.getPropertyKey())){
                yValToApply = styleInfo.getPropertyValue();
                Iterator iter = styleSet.iterator();
                HtmlStyleInfo searchStyle = new HtmlStyleInfo(styleInfo);
                searchStyle.setPropertyKey("background-repeat-x");

                while(iter.hasNext()){
                        HtmlStyleInfo htmlStyleInfo = (HtmlStyleInfo) iter.next();
                        if(searchStyle.equals(htmlStyleInfo)){
                                siblingStyle = new HtmlStyleInfo(htmlStyleInfo);
                        }
                }
                if (siblingStyle != null){
                        xValToApply = siblingStyle.getPropertyValue();
                        styleSet.remove(siblingStyle);
                }
        }

        if ("background-repeat".equals(styleInfo.getPropertyKey())) {
                // Splits on single spaces, and any words after the second are ignored. A single
                // "repeat", "space" or "round" matches no branch below and leaves both axes at
                // "repeat".
                String styleValues[] = styleInfo.getPropertyValue().split(" ");
                if (styleValues.length >= 2) {
                        xValToApply = styleValues[0];
                        yValToApply = styleValues[1];
                } else if (styleValues.length == 1){
                        if (REPEAT_X_CSS.equals(styleValues[0])) {
                                xValToApply = REPEAT_CSS;
                                yValToApply = NO_REPEAT_CSS;
                        } else if (REPEAT_Y_CSS.equals(styleValues[0])) {
                                yValToApply = REPEAT_CSS;
                                xValToApply = NO_REPEAT_CSS;
                        } else if (NO_REPEAT_CSS.equals(styleValues[0])) {
                                xValToApply = NO_REPEAT_CSS;
                                yValToApply = NO_REPEAT_CSS;
                        }
                }
        }

        // The branches are tested in order. For example, "repeat no-repeat" fails the first three
        // tests and reaches the x test, giving repeat_x. Only the space and round tests ignore
        // case; all other comparisons are case-sensitive.
        if (NO_REPEAT_CSS.equals(xValToApply) && NO_REPEAT_CSS.equals(yValToApply)) {
                value = valueFactory.createStringValue(NO_REPEAT_KEY);
        } else if (REPEAT_CSS.equals(xValToApply) && REPEAT_CSS.equals(yValToApply)) {
                return properties;
        } else if (SPACE_CSS.equalsIgnoreCase(xValToApply) || SPACE_CSS.equalsIgnoreCase(yValToApply) ||
                   ROUND_CSS.equalsIgnoreCase(xValToApply) || ROUND_CSS.equalsIgnoreCase(yValToApply))  {
                return properties;
                // space and round values are not mapped
        } else if (REPEAT_CSS.equals(xValToApply)) {
                value = valueFactory.createStringValue(REPEAT_X_KEY);
        } else if (REPEAT_CSS.equals(yValToApply)) {
                value = valueFactory.createStringValue(REPEAT_Y_KEY);
        }

        // A pair that matches no branch, such as "No-Repeat no-repeat" or "no-repeat foo", leaves
        // value null and ends in the exception below.
        if (value != null) {
            properties.add(new StyledProperty(key,value));
            return properties;
        }

        throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,"Prop val is null, Invalid value is used");
    }

}
