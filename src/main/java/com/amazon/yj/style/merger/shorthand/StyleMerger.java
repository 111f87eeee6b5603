/*
 * Static helpers that clean and combine style property maps while containers are laid out.
 * removeRedundantStyles walks a map once, gathers keys made pointless by zero measures or by box
 * alignment on a float without a width, and deletes them only after the walk ends. mergeStyleValue
 * and mergeStyleList fold a new value into an existing one through a merger obtained from
 * StyleMergerRegistry. mergeParagraphStyle and applyPageBreakStyles build style cache key strings
 * whose font-family slot holds a value from IdGenerator.nextId(). hasRenderableContent and
 * hasRenderableContentList decide, from float styles alone, whether a container or a content list
 * holds anything to render.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.merger.StyleMergerRegistry;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

public class StyleMerger {
    private static final Logger logger = Logger.getLogger(StyleMerger.class);

    /**
     * Break-before and break-after keys; applyPageBreakStyles checks each one on the outer source
     * and excludes this same set when it builds a replacement style.
     */
    public static final Set<PropertyKey> pageBreakProperties = new HashSet<PropertyKey>() {
        {
            add(PropertyKey.YJ_BREAK_BEFORE);
            add(PropertyKey.YJ_BREAK_AFTER);
        }
    };

    /**
     * Element types for which hasRenderableContent looks only at the container's own float style.
     */
    private static final Set<ElementType2> boxTypes = Collections.unmodifiableSet(new HashSet<ElementType2>() {
        {
            add(ElementType2.BOX);
            add(ElementType2.IMAGE);
        }
    });

    /**
     * All five border weight keys; for HR elements, removeRedundantStyles takes these off its
     * removal list so a rule keeps its border weight even when the weight is zero.
     */
    public static final Set<PropertyKey> borderWeightProperties = new HashSet<PropertyKey>() {

        {
            add(PropertyKey.BORDER_WEIGHT);
            add(PropertyKey.BORDER_WEIGHT_BOTTOM);
            add(PropertyKey.BORDER_WEIGHT_LEFT);
            add(PropertyKey.BORDER_WEIGHT_TOP);
            add(PropertyKey.BORDER_WEIGHT_RIGHT);
        }
    };

    // Properties that become redundant together with the key property when it has a zero measure
    private static Map<PropertyKey, Set<PropertyKey>> subPropertyMap;

    static {
        // Every margin and padding key maps to one shared empty set, so a zero margin or padding
        // removes only itself. Each border weight side maps to the color, opacity and style keys
        // of that same side.
        subPropertyMap = new HashMap<PropertyKey, Set<PropertyKey>>();
        Set<PropertyKey> subProperties = new HashSet<PropertyKey>();
        subPropertyMap.put(PropertyKey.MARGIN, subProperties);
        subPropertyMap.put(PropertyKey.MARGIN_TOP, subProperties);
        subPropertyMap.put(PropertyKey.MARGIN_BOTTOM, subProperties);
        subPropertyMap.put(PropertyKey.MARGIN_LEFT, subProperties);
        subPropertyMap.put(PropertyKey.MARGIN_RIGHT, subProperties);
        subPropertyMap.put(PropertyKey.PADDING, subProperties);
        subPropertyMap.put(PropertyKey.PADDING_LEFT, subProperties);
        subPropertyMap.put(PropertyKey.PADDING_RIGHT, subProperties);
        subPropertyMap.put(PropertyKey.PADDING_TOP, subProperties);
        subPropertyMap.put(PropertyKey.PADDING_BOTTOM, subProperties);

        subProperties = new HashSet<PropertyKey>();
        subProperties.add(PropertyKey.BORDER_COLOR);
        subProperties.add(PropertyKey.BORDER_OPACITY);
        subProperties.add(PropertyKey.BORDER_STYLE);
        subPropertyMap.put(PropertyKey.BORDER_WEIGHT, subProperties);
        subProperties = new HashSet<PropertyKey>();
        subProperties.add(PropertyKey.BORDER_COLOR_TOP);
        subProperties.add(PropertyKey.BORDER_OPACITY_TOP);
        subProperties.add(PropertyKey.BORDER_STYLE_TOP);
        subPropertyMap.put(PropertyKey.BORDER_WEIGHT_TOP, subProperties);
        subProperties = new HashSet<PropertyKey>();
        subProperties.add(PropertyKey.BORDER_COLOR_BOTTOM);
        subProperties.add(PropertyKey.BORDER_OPACITY_BOTTOM);
        subProperties.add(PropertyKey.BORDER_STYLE_BOTTOM);
        subPropertyMap.put(PropertyKey.BORDER_WEIGHT_BOTTOM, subProperties);
        subProperties = new HashSet<PropertyKey>();
        subProperties.add(PropertyKey.BORDER_COLOR_LEFT);
        subProperties.add(PropertyKey.BORDER_OPACITY_LEFT);
        subProperties.add(PropertyKey.BORDER_STYLE_LEFT);
        subPropertyMap.put(PropertyKey.BORDER_WEIGHT_LEFT, subProperties);
        subProperties = new HashSet<PropertyKey>();
        subProperties.add(PropertyKey.BORDER_COLOR_RIGHT);
        subProperties.add(PropertyKey.BORDER_OPACITY_RIGHT);
        subProperties.add(PropertyKey.BORDER_STYLE_RIGHT);
        subPropertyMap.put(PropertyKey.BORDER_WEIGHT_RIGHT, subProperties);

        // Wrapped read-only after filling, so lookups in getRelatedIfZeroMeasure cannot alter it.
        subPropertyMap = Collections.unmodifiableMap(subPropertyMap);
    }

    /**
     * Returns null unless the value is a measure equal to exactly 0.0. For a zero measure it
     * returns the mapped set, which is itself null for keys absent from subPropertyMap. Example:
     * BORDER_WEIGHT_TOP at 0 yields the three top border keys, while MARGIN at 0 yields an empty
     * set, and WIDTH at 0 yields null.
     */
    private static Set<PropertyKey> getRelatedIfZeroMeasure(PropertyKey property, PropertyValue2 propertyValue) {
        if (propertyValue.getType() != ValueType.VALUE_TYPE_MEASURE) {
            return null;
        }

        if (propertyValue.getMeasure().getValue() != 0.0D) {
            return null;
        }
        return (subPropertyMap.get(property));
    }

    /**
     * Walks every entry and gathers the keys to drop in removeProperties. A list-valued property
     * is checked item by item, and any other property is wrapped as a one-item list. Returns true
     * only if at least one gathered key was present and actually removed. properties and
     * valueFactory must be non-null, and elementType may be null.
     */
    public static boolean removeRedundantStyles(PropertyMap properties, ValueFactory valueFactory, ElementType2 elementType) {
        boolean propertyRemoved = false;
        Validate.notNull(properties);
        Validate.notNull(valueFactory);

        PropertyIterator entryIterator = properties.getEntryIterator();

        List<PropertyKey> removeProperties = new ArrayList<PropertyKey>();
        while (entryIterator.hasNext()) {
            Map.Entry<PropertyKey, PropertyValue2> entry = entryIterator.next();

            if (YjStyleUtils.isListValue(entry.getKey(), properties)) {
                List<PropertyValue2> list = entry.getValue().getList();
                collectRedundantStyles(entry.getKey(), properties, valueFactory, list, removeProperties);
                continue;
            }
            List<PropertyValue2> list = new ArrayList<PropertyValue2>();
            list.add(entry.getValue());

            collectRedundantStyles(entry.getKey(), properties, valueFactory, list, removeProperties);
        }

        // Horizontal rules keep their border weights
        if (ElementType2.HR.equals(elementType)) {
            for (PropertyKey boderkey : borderWeightProperties) {
                removeProperties.remove(boderkey);
            }
        }
        // The list can hold a key more than once; a list-valued key with two zero items is added
        // twice. The hasProperty check turns a repeat into a no-op, so the flag reflects only real
        // removals.
        for (PropertyKey key : removeProperties) {
            if (properties.hasProperty(key)) {
                properties.removeProperty(key);
                propertyRemoved = true;
            }
        }

        return propertyRemoved;
    }

    /**
     * Runs both checks for one key; each check only appends to removeKeys and never touches the
     * map itself.
     */
    private static void collectRedundantStyles(PropertyKey property, PropertyMap properties, ValueFactory valueFactory, List<PropertyValue2> values, List<PropertyKey> removeKeys) {
        collectZeroMeasureStyles(values, property, properties, valueFactory, removeKeys);
        collectBoxAlignStyles(valueFactory, properties, property, removeKeys);
    }


    /**
     * Each zero-measure item adds the key and its related keys. Non-measure or non-zero items add
     * nothing.
     */
    private static void collectZeroMeasureStyles(List<PropertyValue2> values, PropertyKey property, PropertyMap properties, ValueFactory valueFactory, List<PropertyKey> removeKeys) {
        for (PropertyValue2 pv : values) {
            Set<PropertyKey> keysToRemove = getRelatedIfZeroMeasure(property, pv);
            if (keysToRemove == null) {
                continue;
            }
            removeKeys.add(property);
            removeKeys.addAll(keysToRemove);
        }
    }

    // Box alignment has no effect on a floated element without a width
    private static void collectBoxAlignStyles(ValueFactory valueFactory, PropertyMap properties, PropertyKey property, List<PropertyKey> removeKeys) {
        // Acts only for BOX_ALIGN itself, so at most one entry per map can trigger it, whatever
        // order the entries come in.
        if (property == PropertyKey.BOX_ALIGN) {
            if (properties.hasProperty(PropertyKey.FLOAT) && !properties.hasProperty(PropertyKey.WIDTH)) {
                removeKeys.add(property);
            }
        }
    }

    /**
     * Returns a cache key string for a merged paragraph style. The outer source's key is used when
     * its name parses and has a non-blank class name. Otherwise, including when outerSource is
     * null, the inner source's parsed key is used, so innerSource must then be non-null. In either
     * case the font-family slot is set to IdGenerator.nextId(). If the inner name does not parse
     * either, the PARA key with an empty class name built first is returned.
     */
    public static String mergeParagraphStyle(ViewSource innerSource, ViewSource outerSource) {


        // Fallback result, kept only when no usable source name parses into a key.
        String cacheKeyDescriptor = new StyleCacheKey(StyleKind.PARA, "", IdGenerator.nextId()).toString();




        boolean updateBlockDescriptor = false;


        ViewSource vs = null;

        if (outerSource == null) {

            updateBlockDescriptor = true;
        } else {
            vs = outerSource;
            StyleCacheKey ck = StyleCacheKey.parse(vs.getName());
            if (ck != null && !StringUtils.isBlank(ck.getClassName())) {
                ck.setFontFamily(IdGenerator.nextId());
                cacheKeyDescriptor = ck.toString();
            } else {
                updateBlockDescriptor = true;
            }
        }

        if (updateBlockDescriptor) {
            vs = innerSource;
            StyleCacheKey ck = StyleCacheKey.parse(vs.getName());
            if (ck != null) {
                ck.setFontFamily(IdGenerator.nextId());
                cacheKeyDescriptor = ck.toString();
            }
        }
        return cacheKeyDescriptor;
    }


    /**
     * Sets c's style sheet to outerVS unless outerVS carries a break-before or break-after value
     * other than auto or avoid, compared ignoring case; each present break value must have a
     * non-null string for that test. Each such value is copied onto c's debug info. The sheet then
     * becomes a cached style built from outerVS with both break keys excluded.
     */
    public static void applyPageBreakStyles(Container2 c, ViewSource outerVS, DocumentModel renderingContent, StyleCacheManager manager) {
        boolean hasPageBreak = false;

        for (PropertyKey pbp : pageBreakProperties) {
            PropertyValue2 value = outerVS.getProperties().getProperty(pbp);
            if (value != null && !value.getString().equalsIgnoreCase("auto") && !value.getString().equalsIgnoreCase("avoid")) {


                c.getDebugInfo().setProperty(pbp, value);
                hasPageBreak = true;
            }
        }

        ViewSource vs = outerVS;

        if (hasPageBreak) {

            // Reuses the outer key when its name parses, otherwise starts a fresh PARA key. Either
            // way, the font-family slot gets IdGenerator.nextId() before the name string is built.
            StyleCacheKey sk = StyleCacheKey.parse(outerVS.getName());
            if (sk == null) {
                sk = new StyleCacheKey();
                sk.setKind(StyleKind.PARA);
            }

            sk.setFontFamily(IdGenerator.nextId());
            vs = manager.getCachedStyle(YjStyleUtils.createStyleNamedExcluding(sk.toString(), outerVS, renderingContent, pageBreakProperties));

        }

        c.setStyleSheet(vs);
    }

    /**
     * Stores value directly when key is absent. Otherwise it asks the registry for a merger for
     * the existing and new values, passing the same flags as mergeStyleList, and stores the
     * converted result. When no merger exists, the key name is logged and the existing value stays
     * unchanged.
     */
    public static void mergeStyleValue(PropertyKey key, PropertyMap properties, PropertyValue2 value, ComputedStyle cpStyle, StyleMergerRegistry registry, RenderConfig renderConfig, DocumentModel content, WritingMode writingMode) throws CheckedLoggingException {

        PropertyValue2 existingValue = properties.getProperty(key);

        if (existingValue == null) {
            properties.setProperty(key, value);
            return;
        }

        com.amazon.yj.style.merger.merging.StyleMerger styleMerger = registry.createMerger(key, existingValue, value, true, true, false, true,
                                          writingMode);

        if (styleMerger == null) {
            LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{key.getName()});
            return;
        }
        // cpStyle is passed as both computed-style arguments.
        PropertyValue2 converted = styleMerger.convertValue(key, existingValue, value, cpStyle, cpStyle, renderConfig, content,
                                      writingMode);
        if (converted == null) {
            LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{key.getName()});
        }
        properties.setProperty(key, converted);
    }

    /**
     * List form of mergeStyleValue. An absent key, or an existing list that is null or empty, is
     * replaced by a new list value built from values. An existing value that is not a list is left
     * untouched, without logging. The merger is chosen from the first item of each list only, so
     * values must be non-empty once a non-empty existing list is found.
     */
    public static void mergeStyleList(PropertyKey key, PropertyMap properties, List<PropertyValue2> values, ComputedStyle cpStyle, StyleMergerRegistry registry, RenderConfig renderConfig, DocumentModel content, WritingMode writingMode) throws CheckedLoggingException {

        ValueFactory valuefactory = content.getValueFactory();

        PropertyValue2 property = properties.getProperty(key);

        if (null == property) {
            properties.setProperty(key, valuefactory.createListValue(values));
            return;
        }

        if (property.getType() != ValueType.VALUE_TYPE_LIST) {
            return;
        }

        List<PropertyValue2> existingList = property.getList();
        if (existingList == null || existingList.isEmpty()) {
            properties.setProperty(key, valuefactory.createListValue(values));
            return;
        }

        com.amazon.yj.style.merger.merging.StyleMerger styleMerger = registry.createMerger(key, existingList.get(0), values.get(0), true, true, false, true,
                                          writingMode);
        if (styleMerger == null) {
            LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{key.getName()});
            return;
        }
        List<PropertyValue2> converted = styleMerger.convertValues(key, existingList, values, cpStyle, cpStyle, renderConfig, content,
                                             writingMode);
        if (converted == null || converted.isEmpty()) {
            LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{key.getName()});
        }
        properties.setProperty(key, valuefactory.createListValue(converted));
    }

    /**
     * Judges renderability only by float styles. BOX and IMAGE containers answer with their own
     * float. A TEXT container whose id is CONTENT must be a TextHolder; its nodes are analyzed,
     * and the first container and then each inline container are checked in turn. Every other
     * type, and a text container with nothing floated, yields false. A null container or
     * valueFactory throws.
     */
    public static boolean hasRenderableContent(Container2 container, ValueFactory valueFactory) {
        Validate.notNull(valueFactory, "Properties manager instance cannot be null");
        Validate.notNull(container, "Container cannot be null");
        if (boxTypes.contains(container.getContainerType())) {
            return YjStyleUtils.hasFloat(container.getStyleSheet());
        }

        if (ElementType2.TEXT.equals(container.getContainerType()) && ContentKind.CONTENT.equals(container.getContainerId())) {
            InlineContentAnalyzer contentAnalyzer = new InlineContentAnalyzer();
            com.amazon.yj.style.merger.shorthand.AnalysisResult analysisResult = contentAnalyzer.analyze(((TextHolder) container).getNodes(), valueFactory);
            Container2 firstContainer = analysisResult.getFirstContainer();
            if (firstContainer != null && YjStyleUtils.hasFloat(firstContainer.getStyleSheet())) {
                return true;
            }

            for (Container2 c : analysisResult.getInlineContainers()) {
                if (YjStyleUtils.hasFloat(c.getStyleSheet())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once any child of a CONTENT_LIST container is renderable by hasRenderableContent, and
     * the loop stops at the first match. A null container, another container id or a null child
     * list gives false. Each child must be non-null, because hasRenderableContent rejects null.
     */
    public static boolean hasRenderableContentList(ScrollableContainer listContainer, ValueFactory valueFactory) {
        Validate.notNull(valueFactory, "IYJProperties manager cannot be null.");

        if (listContainer == null || !ContentKind.CONTENT_LIST.equals(listContainer.getContainerId())) {
            return false;
        }

        List<Container2> children = listContainer.getChildren2();
        if (children == null) {
            return false;
        }
        for (Container2 c : children) {
            if (hasRenderableContent(c, valueFactory)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same as buildContainerPropertiesWithSet with an empty set of table cell page break keys.
     */
    public static ComputedStyle buildContainerProperties(Container2 container, ComputedStyle parentCpStyle, PropertyMap stylesMap) throws CheckedLoggingException {
        return buildContainerPropertiesWithSet(container, parentCpStyle, Collections.<PropertyKey>emptySet(), stylesMap);
    }

    /**
     * Returns null for a null container. Otherwise it returns a ComputedStyle built from the
     * container's style sheet and style, the parent computed style, the given break keys and
     * stylesMap.
     */
    public static ComputedStyle buildContainerPropertiesWithSet(Container2 container, ComputedStyle parentCpStyle, Set<PropertyKey> tableCellPageBreaks, PropertyMap stylesMap) throws CheckedLoggingException {
        ComputedStyle computedStyle = null;

        if (container == null) {
            return null;
        }

        computedStyle = new ComputedStyle(container.getStyleSheet(), container.getStyle(), parentCpStyle, tableCellPageBreaks, stylesMap);

        return computedStyle;
    }
}
