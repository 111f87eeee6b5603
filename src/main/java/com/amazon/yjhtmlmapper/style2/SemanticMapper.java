/*
 * Translates semantic-type information in both directions through one EPUB-configured
 * SemanticConversion. mapEpubType reads an element's "epub:type" style and asks the converter for
 * the matching YJ key and value. mapStyles and mapStyleMap look for the first key in the
 * semantic-type namespace, and mapSemantics converts each of that key's values to HTML semantic
 * info. Values the converter rejects are logged at debug level and left out of the result. The
 * converter is held per instance and the logger is shared by all instances.
 */
package com.amazon.yjhtmlmapper.style2;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.semantic.SemanticConverter;
import com.amazon.semantic.context.SemanticContext;
import com.amazon.semantic.error.MappingException;
import com.amazon.ab.semantic.BookFormat;
import com.amazon.semantic.model.HtmlSemanticInfo;
import com.amazon.semantic.model.SemanticConversion;
import com.amazon.semantic.model.SemanticInfoBase;
import com.amazon.semantic.model.YjSemanticInfo;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Semantic mappings between Epub and Yj
 */
public class SemanticMapper {

    /**
     * Fetched once per SemanticMapper; mapEpubType uses it through toYj and mapSemantics through
     * toHtml.
     */
    private SemanticConversion mapper = SemanticConverter.getInstance(BookFormat.EPUB);

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * maps epub type to Yj property key value pair
     * @param element
     * @param semanticContext
     *
     * @return yj property key value pair equivalent to epub type
     */
    public Pair<PropertyKey, PropertyValue2> mapEpubType(ElementStyle element, SemanticContext semanticContext) {

        // Stays null when the element has no styles, has no "epub:type" entry, or the converter
        // returns null, so the caller gets null in each of those cases.
        YjSemanticInfo yjSemanticInfo = null;
        Pair<PropertyKey, PropertyValue2> mappedKeyValues = null;
        HtmlSemanticInfo htmlSemanticInfo;

        if (element == null) {
            return null;
        }

        String value = null;
        // getStyles() can be null; value then stays null and no conversion is attempted.
        if (element.getStyles() != null) {
            value = element.getStyles().get("epub:type");
        }

        if (value != null) {
            htmlSemanticInfo = new HtmlSemanticInfo(SemanticInfoBase.Direction.INPUT);
            htmlSemanticInfo.setValue(value);
            yjSemanticInfo = mapper.toYj(htmlSemanticInfo, semanticContext);
        }

        if (yjSemanticInfo != null) {
            // The single converted value is wrapped in a list value from the book context's value
            // factory, so a converted value v yields the pair (key, [v]) and never a bare value.
            PropertyValue2 pv2 = semanticContext.getBookContext().getValueFactory().createListValue(Arrays.asList(yjSemanticInfo.getYjPropertyValue()));
            mappedKeyValues = Pair.of(yjSemanticInfo.getYjPropertyKey(), pv2);
        }

        return mappedKeyValues;
    }

    /**
     * Maps content styles to html semantic info objects
     * @param contentStyles
     * @param semanticContext
     *
     * @return list of Html semantic info objects
     */
    public List<HtmlSemanticInfo> mapStyles(PropertyMap contentStyles, SemanticContext semanticContext) {

        // A null map, or a map with no semantic-typed key, gives back this empty list rather than
        // null.
        List<HtmlSemanticInfo> htmlSemantics = new ArrayList<>();
        if (contentStyles == null) {
            return htmlSemantics;
        }
        PropertyIterator styleIter = contentStyles.getEntryIterator();
        while (styleIter.hasNext()) {
            Map.Entry<PropertyKey, PropertyValue2> entry = styleIter.next();
            PropertyKey key = entry.getKey();
            // Only the first semantic-typed entry in iteration order is mapped, and its result
            // replaces the empty list; the break means later semantic keys are ignored.
            if (isSemanticType(key)) {
                htmlSemantics = mapSemantics(key, entry.getValue().getList(), semanticContext);
                break;
            }
        }

        return htmlSemantics;
    }

    /**
     * Maps single semantic property to html semantic info
     * @param propertyKey
     * @param values
     * @param semanticContext
     *
     * @return html semantic info for each value that has a mapping
     */
    private List<HtmlSemanticInfo> mapSemantics(PropertyKey propertyKey, List<PropertyValue2> values, SemanticContext semanticContext) {

        List<HtmlSemanticInfo> htmlSemantics = new ArrayList<>();
        HtmlSemanticInfo htmlSemanticInfo;
        YjSemanticInfo yjSemanticInfo;

        for (PropertyValue2 v : values) {
            yjSemanticInfo = new YjSemanticInfo(SemanticInfoBase.Direction.INPUT);
            yjSemanticInfo.setYjPropertyKey(propertyKey);
            // A value that is itself a list contributes only its first element, e.g. a nested
            // value [a, b] is mapped as a.
            if (ValueType.VALUE_TYPE_LIST.equals(v.getType())) {
                PropertyValue2 pv2 = v.getList().get(0);
                yjSemanticInfo.setYjPropertyValue(pv2);
            } else {
                yjSemanticInfo.setYjPropertyValue(v);
            }

            htmlSemanticInfo = null;

            // A MappingException for one value is logged and that value skipped, so the remaining
            // values are still converted.
            try {
                htmlSemanticInfo = this.mapper.toHtml(yjSemanticInfo, semanticContext);
            } catch (MappingException e) {
                logger.debug(MessageCode.YJ_HTML_STYLE_MAPPER_GENERAL_DEBUG, "No Semantics found for tag: ", v.getString());
            }

            // A null result is also skipped, so the returned list can be shorter than the input
            // values.
            if (htmlSemanticInfo != null) {
                htmlSemantics.add(htmlSemanticInfo);
            }
        }

        return htmlSemantics;
    }

    /**
     * Same scan as mapStyles, but over a plain map whose values are already lists; only the first
     * semantic key in the map's iteration order is converted, and a null map gives an empty list.
     */
    public List<HtmlSemanticInfo> mapStyleMap(final Map<PropertyKey,List<PropertyValue2>> styleMap,
            SemanticContext semanticContext) {
        List<HtmlSemanticInfo> htmlSemantics = new ArrayList<>();
        if (styleMap == null) {
            return htmlSemantics;
        }

        for(Map.Entry<PropertyKey, List<PropertyValue2>> entry: styleMap.entrySet()) {
            PropertyKey key = entry.getKey();
            if (isSemanticType(key)) {
                htmlSemantics = mapSemantics(key, entry.getValue(), semanticContext);
                break;
            }
        }

        return htmlSemantics;
    }
    /**
     * A key counts as semantic when its namespace equals the namespace of
     * PropertyKey.SEMANTIC_TYPE; a key with a null namespace is never semantic.
     */
    private boolean isSemanticType(PropertyKey propertyKey) {

        if (propertyKey.getNamespace() != null && propertyKey.getNamespace().equals(PropertyKey.SEMANTIC_TYPE.getNamespace())) {
            return true;
        }

        return false;
    }
}
