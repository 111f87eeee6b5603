package com.amazon.style;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.book.model.NamespacedFeatureImpl;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.CompositeValue;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style.util.ContentKind;
import com.amazon.yj.style.util.StyleClassName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Helpers for copying, comparing and describing style properties.
 */
public class YjStyleUtils {
    /**
     * Check if properties hold a list value with the given key.
     * 
     * @param key        the key to check
     * @param properties the IYJProperties object to check with the key
     * @return whether the value matching the given key within properties is a list
     * @throws MissingPropertyException
     */
    public static boolean isListValue(PropertyKey key, PropertyMap properties) throws MissingPropertyException {
        Validate.notNull(key, "Cannot check a null key");
        Validate.notNull(properties, "Cannot check in a null IYJProperties object");

        PropertyValue2 value = properties.getProperty(key);
        return value != null && value.getType() == ValueType.VALUE_TYPE_LIST;
    }

    /**
     * Copies all properties from sourceProperties into destinationProperties,
     * except those keys in the excluded set.
     *
     * @param sourceProperties      properties to read from
     * @param destinationProperties properties to append to
     * @param excluded              keys to exclude
     * @throws MissingPropertyException
     */
    public static void copyProperties(PropertyMap sourceProperties, PropertyMap destinationProperties,
            Set<PropertyKey> excluded) throws MissingPropertyException {
        // A null source is a no-op and returns before the destination is checked. A null excluded
        // set copies every key.
        if (null == sourceProperties) {
            return;
        }

        Validate.notNull(destinationProperties, "Cannot append into a null YJProperties object");

        for (PropertyKey key : sourceProperties.getKeys()) {
            // Excluded keys are matched with Set.contains, so the set's own equality rules apply.
            if (excluded != null && excluded.contains(key)) {
                continue;
            }
            copyProperty(key, sourceProperties, destinationProperties);
        }
    }

    /**
     * Creates a new ViewSource with the given name and the properties of inputStyle.
     */
    public static ViewSource createStyleNamed(String newStyleName, ViewSource inputStyle, DocumentModel yjDocument)
            throws MissingPropertyException {
        return createStyleNamedExcluding(newStyleName, inputStyle, yjDocument, null);
    }

    // Copy utils

    /**
     * Creates a new ViewSource with the given name and the specified input style
     * properties, excluding excluded.
     * 
     * @param newStyleName  name of the created style
     * @param inputStyle    style to copy
     * @param yjDocument    yjDocument for the style
     * @param excluded      keys to exclude
     * @return the new style
     * @throws MissingPropertyException
     */
    public static ViewSource createStyleNamedExcluding(String newStyleName, ViewSource inputStyle,
            DocumentModel yjDocument, Set<PropertyKey> excluded) throws MissingPropertyException {
        Validate.notNull(newStyleName, "Cannot create a style with null newStyleName");
        Validate.notNull(yjDocument, "Cannot use a null editingSDK instance");

        ViewSource newStyle = yjDocument.getModelFactory().createStyle(newStyleName);
        // With a null inputStyle the new style is created empty.
        if (inputStyle != null) {
            copyStylePropertiesExcluding(inputStyle, newStyle, excluded);
        }
        return newStyle;
    }

    /**
     * Copies the properties of inputStyle that outputStyle does not have yet.
     */
    public static void copyStyleProperties(ViewSource inputStyle, ViewSource outputStyle) throws MissingPropertyException {
        // A missing source or source descriptor makes this a no-op, while a null destination fails
        // validation.
        if (inputStyle == null || inputStyle.getDescriptor() == null)
            return;
        Validate.notNull(outputStyle, "destination YJStyle cannot be null");
        PropertyMap sourcePairs = inputStyle.getDescriptor();
        PropertyMap destinationPairs = outputStyle.getDescriptor();
        List inputKeys = sourcePairs.getKeys();
        List outputKeys = destinationPairs.getKeys();
        for (Object obj : inputKeys) {
            PropertyKey sourceLogicalProperty = (PropertyKey) obj;
            // Null keys in the source list are skipped rather than copied.
            if (sourceLogicalProperty == null) {
                continue;
            }
            // Keys the destination already has are kept as they are, so the destination wins on
            // conflict. The key list is read once before the loop, so keys added during the loop
            // do not affect the check.
            if (!outputKeys.contains(sourceLogicalProperty)) {
                PropertyValue2 sourceProperty = sourcePairs.getProperty(sourceLogicalProperty);
                destinationPairs.setProperty(sourceLogicalProperty, sourceProperty);
            }
        }
    }

    /**
     * Copies the style, excluding specific types
     */
    public static void copyStylePropertiesExcluding(ViewSource inputStyle, ViewSource outputStyle,
            Set<PropertyKey> excludedNames) throws MissingPropertyException {
        if (inputStyle == null) {
            return;
        }
        Validate.notNull(outputStyle, "destination YJStyle cannot be null");

        String importedStyle = null;
        String copyNamespace = null;
        PropertyMap sourceProperties = inputStyle.getDescriptor();
        PropertyMap destinationProperties = outputStyle.getDescriptor();
        copyProperties(sourceProperties, destinationProperties, excludedNames);
    }

    /**
     * Copies a key from source to destination.
     * 
     * @param key
     * @param source      YJProperties pair to copy from
     * @param destination YJProperties pair to copy to
     * @throws MissingPropertyException
     */
    public static void copyProperty(PropertyKey key, PropertyMap source, PropertyMap destination)
            throws MissingPropertyException {
        copyPropertyAs(key, source, key, destination);
    }

    /**
     * Copies a key from source to destination.
     * 
     * @param sourceKey        key to read
     * @param sourcePairs      YJProperties pair to copy from
     * @param destinationKey   key to write
     * @param destinationPairs YJProperties pair to copy to
     * @throws MissingPropertyException
     */
    public static void copyPropertyAs(PropertyKey sourceKey, PropertyMap sourcePairs, PropertyKey destinationKey,
            PropertyMap destinationPairs) throws MissingPropertyException {

        Validate.notNull(sourceKey, "Source key cannot be null");
        Validate.notNull(destinationKey, "Destination key cannot be null");
        Validate.notNull(sourcePairs, "Source properties cannot be null");
        Validate.notNull(destinationPairs, "Destination properties cannot be null");
        PropertyValue2 sourceProperty = sourcePairs.getProperty(sourceKey);
        // A key that is missing from the source gives a null sourceProperty here, so callers must
        // pass only keys that the source holds.
        ValueType sourcePropertiesValueType = sourceProperty.getType();

        // Composite properties need deep copy so modifying the copied properties does
        // not modify the existing properties.
        if (sourcePropertiesValueType != ValueType.VALUE_TYPE_COMPOSITE) {
            destinationPairs.setProperty(destinationKey, sourceProperty);
        } else {
            PropertyMap copiedProperties = sourceProperty.getComposite();
            PropertyMapImpl properties = new PropertyMapImpl();
            // This recursion copies nested composites at every depth, so the copy shares no
            // composite map with the source.
            copyProperties(copiedProperties, properties, null);
            CompositeValue copiedPropertyWrapper = new CompositeValue(properties);
            PropertyValue2 newSourceProperty = copiedPropertyWrapper;
            destinationPairs.setProperty(destinationKey, newSourceProperty);
        }
    }

    // Locator utils

    /**
     * Returns all values v which have the given key in properties, appended to one
     * list
     * 
     * @param key
     * @param properties
     * @return all values of properties on key
     * @throws MissingPropertyException
     */
    public static ArrayList<PropertyValue2> getValuesForKey(PropertyKey key, PropertyMap properties)
            throws MissingPropertyException {
        Validate.notNull(key, "Key cannot be null");
        Validate.notNull(properties, "Properties cannot be null");

        ArrayList<PropertyValue2> valuesForKey = new ArrayList<PropertyValue2>();
        PropertyIterator iterator = properties.getEntryIterator();

        while (iterator.hasNext()) {
            Map.Entry<PropertyKey, PropertyValue2> entry = iterator.next();
            PropertyKey entryKey = entry.getKey();
            // Keys are matched by identity, not by equals.
            if (key == entryKey) {
                PropertyValue2 value = entry.getValue();
                // A list value is flattened, so its elements are added one by one instead of the
                // list itself. For example, a list of 3 values adds 3 entries.
                if (isListValue(entryKey, properties)) {
                    valuesForKey.addAll(value.getList());
                } else {
                    valuesForKey.add(value);
                }
            }
        }
        return valuesForKey;
    }

    /**
     * Returns the given key if properties contain it, or null
     * 
     * @param key
     * @param properties
     * @return the key if it is among the keys of properties, or null.
     */
    public static PropertyKey findKey(PropertyKey key, PropertyMap properties) {

        List<PropertyKey> lkeys = properties.getKeys();
        if (lkeys == null) {
            return null;
        }
        for (PropertyKey k : lkeys) {
            if (key == k) {
                return k;
            }
        }
        return null;
    }

    /**
     * Returns key if the properties of style contain it, or null
     * 
     * @param key   The key to search in style
     * @param style The YJStyle to search
     * @return the key, or null
     */
    public static PropertyKey findKeyInStyle(PropertyKey key, ViewSource style) {

        Validate.notNull(key, "style name cannot be null");
        Validate.notNull(style, "cannot look into a null style");
        return findKey(key, style.getDescriptor());
    }

    // Reporting utils

    /**
     * Returns sorted descriptions of all values of properties on key
     * 
     * @param key
     * @param properties
     * @return all values of properties on key
     * @throws MissingPropertyException
     */
    public static ArrayList<String> describeValues(PropertyKey key, PropertyMap properties)
            throws MissingPropertyException {
        Validate.notNull(key, "Key cannot be null");
        Validate.notNull(properties, "Properties cannot be null");

        ArrayList<PropertyValue2> valuesForKey = getValuesForKey(key, properties);
        ArrayList<String> rawResult = new ArrayList<String>();
        for (PropertyValue2 value : valuesForKey) {
            // Reference values contribute their namespace only when the reference is a
            // NamespacedFeature. Other references add nothing to the result.
            if (value.getType() == ValueType.VALUE_TYPE_REFERENCE) {
                if (value.getReference() instanceof NamespacedFeature) {
                    rawResult.add(((NamespacedFeatureImpl) value.getReference()).getNamespace());
                }
            } else if (value.getType() == ValueType.VALUE_TYPE_COMPOSITE) {
                rawResult.add(describeComposite(value));
            } else {
                rawResult.add(value.toString());
            }
        }
        // The result is sorted so its order does not depend on map iteration order.
        String[] sorted = TextUtils.sortStrings(rawResult.toArray(new String[rawResult.size()]));
        ArrayList<String> result = new ArrayList<String>();
        for (String s : sorted) {
            result.add(s);
        }
        return result;
    }

    // PRIVATE HELPER for describeValues
    private static String describeComposite(PropertyValue2 sourceProperty) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        PropertyMap complex = sourceProperty.getComposite();
        // Child keys are sorted by name so the same composite always produces the same text, such
        // as {a:1, b:2}.
        List<PropertyKey> children = new ArrayList<PropertyKey>(complex.getKeys());
        Collections.sort(children, new Comparator() {
            public int compare(Object a, Object b) {
                return compareByName((PropertyKey) a, (PropertyKey) b);
            }

            public int compareByName(PropertyKey key1, PropertyKey key2) {
                return key1.getName().compareTo(key2.getName());
            }
        });

        // The flag puts ", " before every child except the first.
        boolean startFlag = false;
        for (PropertyKey childKey : children) {
            if (startFlag) {
                sb.append(", ");
            }
            startFlag = true;
            PropertyValue2 childProperty = complex.getProperty(childKey);
            sb.append(childKey.getName());
            sb.append(":");
            switch (childProperty.getType()) {
                case VALUE_TYPE_INT:
                case VALUE_TYPE_MEASURE:
                case VALUE_TYPE_DECIMAL:
                case VALUE_TYPE_BOOL:
                case VALUE_TYPE_STRING:
                    sb.append(childProperty.toString());
                    break;
                case VALUE_TYPE_LIST:
                    // A list child is described through describeValues, whose sorted strings are
                    // appended with no separator between them.
                    ArrayList<String> list = describeValues(childKey, complex);
                    for (String s : list) {
                        sb.append(s);
                    }
                    break;
                case VALUE_TYPE_COMPOSITE:
                    sb.append(describeComposite(childProperty));
                    break;
                // Child types not listed above print the name and colon with no value.
                default:
                    break;
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns true if style has no properties and no background image, false
     * otherwise.
     * 
     * @param style
     * @return whether style is empty
     */
    public static boolean isStyleEmpty(ViewSource style) {
        if (style == null) {
            return true;
        }
        // A background image makes the style non-empty even when its descriptor has no keys.
        if (ImageStyles.hasBackgroundImage(style)) {
            return false;
        }
        PropertyMap styleProperties = style.getDescriptor();
        // A null descriptor or a null key list counts as empty.
        if (styleProperties != null) {
            List<PropertyKey> eKeys = styleProperties.getKeys();
            if (eKeys != null) {
                if (eKeys.size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a class name for a copy of originalStyle with a newly generated
     * element name.
     *
     * @param originalStyle the style whose class name is reused, may be null
     * @return the serialized class name
     */
    public static String serializeStyleName(ViewSource originalStyle) {

        StyleClassName className = null;
        if (originalStyle != null) {
            // The parse result may be null, in which case a paragraph class name is built instead.
            className = StyleClassName.parse(originalStyle.getName());
        }
        if (className == null) {
            className = new StyleClassName();
            className.setKind(ContentKind.PARA);
        }
        // A new element name is always generated, so two calls on the same style give different
        // names.
        className.setElementName(IdGenerator.generateId());

        return className.toString();
    }

    /**
     * Creates a copy of a style under a generated default name
     *
     * @param origStyle          the style
     * @param yjDocument         the EditingSDK instance for this style
     * @return the StyleWithDefaultName instance
     */

    public static ViewSource createStyleWithDefaultName(ViewSource origStyle, DocumentModel yjDocument) {
        String styleName = serializeStyleName(origStyle);
        return createStyleNamed(styleName, origStyle, yjDocument);
    }

    /**
     * Creates a style with a default name excluding the given keys
     *
     * @param origStyle          the style
     * @param yjDocument         the EditingSDK instance for this style
     * @param keysToExcludeNames the keys to exclude
     * @return the StyleWithDefaultName instance
     */
    public static ViewSource createStyleWithDefaultNameExcluding(ViewSource origStyle, DocumentModel yjDocument,
            Set<PropertyKey> keysToExcludeNames) {
        String styleName = serializeStyleName(origStyle);
        return createStyleNamedExcluding(styleName, origStyle, yjDocument, keysToExcludeNames);
    }

    /**
     * Returns true if origStyle has anything related to the position of the
     * element, false otherwise.
     * 
     * @param origStyle the style
     * @return whether origStyle has positional information
     */
    public static boolean hasPositionalStyle(ViewSource origStyle) {
        if (origStyle == null) {
            return false;
        }
        PropertyMap styleProperties = origStyle.getDescriptor();
        if (styleProperties == null) {
            return false;
        } else if (hasInconsistentBorder(origStyle)) {
            return true;
        } else if (hasShadowOffset(origStyle)) {
            return true;
        } else if (styleProperties.hasProperty(PropertyKey.POSITION)) {
            return true;
        } else {
            return false;
        }
    }

    private static final List<PropertyKey> styleKeys;
    private static final List<PropertyKey> thicknessKeys;
    static {
        styleKeys = Collections.unmodifiableList(new ArrayList<PropertyKey>() {
            {
                add(PropertyKey.BORDER_STYLE_LEFT);
                add(PropertyKey.BORDER_STYLE_RIGHT);
                add(PropertyKey.BORDER_STYLE_BOTTOM);
                add(PropertyKey.BORDER_STYLE_TOP);
                add(PropertyKey.BORDER_RADIUS_BOTTOM_LEFT);
                add(PropertyKey.BORDER_RADIUS_BOTTOM_RIGHT);
                add(PropertyKey.BORDER_RADIUS_TOP_LEFT);
                add(PropertyKey.BORDER_RADIUS_TOP_RIGHT);
                add(PropertyKey.OUTLINE_STYLE);
            }
        });

        // index-aligned with styleKeys
        thicknessKeys = Collections.unmodifiableList(new ArrayList<PropertyKey>() {
            {
                add(PropertyKey.BORDER_WEIGHT_LEFT);
                add(PropertyKey.BORDER_WEIGHT_RIGHT);
                add(PropertyKey.BORDER_WEIGHT_BOTTOM);
                add(PropertyKey.BORDER_WEIGHT_TOP);
                // The radius keys pair with themselves. For a radius entry, presence as a style
                // key also satisfies the thickness check, and its own amount is tested against
                // zero.
                add(PropertyKey.BORDER_RADIUS_BOTTOM_LEFT);
                add(PropertyKey.BORDER_RADIUS_BOTTOM_RIGHT);
                add(PropertyKey.BORDER_RADIUS_TOP_LEFT);
                add(PropertyKey.BORDER_RADIUS_TOP_RIGHT);
                add(PropertyKey.OUTLINE_WEIGHT);
            }
        });

    }

    /**
     * Returns whether key is one of the border or outline style keys.
     *
     * @param key
     * @return true if key is a style key
     */
    public static boolean isStyleKey(PropertyKey key) {
        for (PropertyKey p : styleKeys) {
            if (p == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * generates a new named YJStyle off of given style, giving it a unique name.
     * 
     * @param style     The base YJStyle
     * @param yjDocument The document to create the newly named YJStyle in
     * @param kind      The content kind
     * @param name      The classname the new YJStyle should get
     */
    public static ViewSource createNamedStyle(ViewSource style, DocumentModel yjDocument, ContentKind kind,
            String name) {
        StyleClassName className = null;
        if (style != null) {
            className = StyleClassName.parse(style.getName());
            // This will lose the existing ElementName if existing.
        }
        if (className == null) {
            className = new StyleClassName(kind, name, IdGenerator.generateId());
        } else {
            className.setElementName(IdGenerator.generateId());
        }
        return YjStyleUtils.createStyleNamed(className.toString(), style, yjDocument);
    }

    /**
     * Creates a copy of a YJstyle, allowing you to exclude the top or bottom of the
     * boxes. Uses createStyle method of EditingSDK to build YJStyle
     * 
     * @param origStyle
     * @param yjDocument
     * @param excludeTop
     * @param keepBottom
     * @return a new filtered YJStyle
     */
    public static ViewSource createFilteredStyle(ViewSource origStyle, DocumentModel yjDocument, boolean excludeTop,
            boolean keepBottom) {
        Validate.notNull(yjDocument, "Input Context object cannot be null");
        Validate.notNull(origStyle, "Input Style object cannot be null");
        Set<PropertyKey> keysToDrop = new HashSet();
        if (excludeTop) {
            // Top keys are dropped only when excludeTop is true, while bottom keys are dropped
            // unless keepBottom is true. The two flags have opposite senses.
            keysToDrop.addAll(topKeys);
        }
        if (!keepBottom) {
            keysToDrop.addAll(bottomKeys);
        }
        String styleName = "newStyle_" + IdGenerator.generateId();
        return createStyleNamedExcluding(styleName, origStyle, yjDocument, keysToDrop);
    }

    /**
     * These sets are filled by the static block below and are read to build the exclusion set in
     * createFilteredStyle.
     */
    private static Set<PropertyKey> topKeys = new HashSet();
    private static Set<PropertyKey> bottomKeys = new HashSet();
    static {
        topKeys.add(PropertyKey.BORDER_COLOR_TOP);
        topKeys.add(PropertyKey.BORDER_OPACITY_TOP);
        topKeys.add(PropertyKey.BORDER_STYLE_TOP);
        topKeys.add(PropertyKey.BORDER_WIDTH_TOP);
        topKeys.add(PropertyKey.BORDER_WEIGHT_TOP);
        topKeys.add(PropertyKey.MARGIN_TOP);
        topKeys.add(PropertyKey.PADDING_TOP);

        bottomKeys.add(PropertyKey.BORDER_COLOR_BOTTOM);
        bottomKeys.add(PropertyKey.BORDER_OPACITY_BOTTOM);
        bottomKeys.add(PropertyKey.BORDER_STYLE_BOTTOM);
        bottomKeys.add(PropertyKey.BORDER_WIDTH_BOTTOM);
        bottomKeys.add(PropertyKey.BORDER_WEIGHT_BOTTOM);
        bottomKeys.add(PropertyKey.MARGIN_BOTTOM);
        bottomKeys.add(PropertyKey.PADDING_BOTTOM);
    }

    /**
     * Check if style has float property
     *
     * @param style
     * @return true if has float property
     */
    public static boolean hasFloat(ViewSource style) {
        if (style == null) {
            return false;
        }
        // This assumes a non-null descriptor whenever the style itself is non-null.
        return style.getDescriptor().getProperty(PropertyKey.FLOAT) != null;
    }

    public static boolean hasAnyKey(ViewSource style, List<PropertyKey> keys) {
        if (style == null) {
            return false;
        }
        PropertyMap properties = style.getDescriptor();
        // A null keys list is not handled, and an empty list returns false.
        for (PropertyKey key : keys) {
            if (properties.getProperty(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether two styles are equal.
     * 
     * @param style1
     * @param style2
     * @return true if the styles are equal, false otherwise
     */
    public static boolean stylesEqual(ViewSource style1, ViewSource style2) {
        Validate.notNull(style1, "Style1 cannot be null");
        Validate.notNull(style2, "Style2 cannot be null");
        return propertiesEqual(style1.getDescriptor(), style2.getDescriptor());
    }

    /**
     * Helper method for stylesEqual(). Returns whether two YJproperties are equal
     * 
     * @param pm1
     * @param pm2
     * @return true if the properties are equal, false otherwise
     */
    public static boolean propertiesEqual(PropertyMap pm1, PropertyMap pm2) {
        // The keys are copied into new lists so sorting cannot reorder the lists that the maps
        // return.
        List<PropertyKey> keys1 = new ArrayList<PropertyKey>(pm1.getKeys());
        List<PropertyKey> keys2 = new ArrayList<PropertyKey>(pm2.getKeys());

        // Maps with different key counts are unequal before any sorting happens. Sorting both
        // lists by name then lets matching keys be compared by position.
        if (keys1.size() != keys2.size()) {
            return false;
        }

        Collections.sort(keys1, new Comparator() {
            public int compare(Object a, Object b) {
                return compareByName((PropertyKey) a, (PropertyKey) b);
            }

            public int compareByName(PropertyKey key1, PropertyKey key2) {
                return key1.getName().compareTo(key2.getName());
            }
        });
        Collections.sort(keys2, new Comparator() {
            public int compare(Object a, Object b) {
                return compareByName((PropertyKey) a, (PropertyKey) b);
            }

            public int compareByName(PropertyKey key1, PropertyKey key2) {
                return key1.getName().compareTo(key2.getName());
            }
        });

        for (int i = 0; i < keys1.size(); i++) {
            PropertyKey key1 = keys1.get(i);
            PropertyKey key2 = keys2.get(i);
            // If the keys at the same sorted position differ, one map has a key the other lacks,
            // so the maps are unequal.
            if (!key1.equals(key2)) {
                return false;
            }
            PropertyValue2 v1 = pm1.getProperty(key1);
            PropertyValue2 v2 = pm2.getProperty(key2);
            if (!valuesEqual(v1, v2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether the shared properties of two maps have equal values. Maps
     * whose key counts differ by more than two are treated as similar.
     * 
     * @param pm1
     * @param pm2
     * @return true if the properties are similar, false otherwise
     */
    public static boolean propertiesSimilar(PropertyMap pm1, PropertyMap pm2) {
        List<PropertyKey> keys1 = new ArrayList<PropertyKey>(pm1.getKeys());
        List<PropertyKey> keys2 = new ArrayList<PropertyKey>(pm2.getKeys());
        List<PropertyKey> matchKeys = null;
        // When the key counts differ by more than two, the maps are reported similar without
        // comparing any value. For example, 3 keys against 6 returns true at once.
        if (Math.abs(keys1.size() - keys2.size()) > 2) {
            return true;
        } else if (keys1.size() > keys2.size()) {
            matchKeys = keys2;
        } else {
            matchKeys = keys1;
        }
        // After retainAll, keys1 holds only the keys that pm1 shares with pm2. The loop walks
        // those keys by index against matchKeys, which is the sorted list of the same shared keys
        // (keys1 itself unless the first map is larger).
        keys1.retainAll(keys2);
        matchKeys.retainAll(keys1);
        Collections.sort(keys1, new Comparator() {
            public int compare(Object a, Object b) {
                return compareByName((PropertyKey) a, (PropertyKey) b);
            }

            public int compareByName(PropertyKey key1, PropertyKey key2) {
                return key1.getName().compareTo(key2.getName());
            }
        });
        Collections.sort(matchKeys, new Comparator() {
            public int compare(Object a, Object b) {
                return compareByName((PropertyKey) a, (PropertyKey) b);
            }

            public int compareByName(PropertyKey key1, PropertyKey key2) {
                return key1.getName().compareTo(key2.getName());
            }
        });

        // When the two lists line up position by position, each shared key's values are compared
        // with valuesEqual. The first key or value that differs returns false.
        for (int i = 0; i < keys1.size(); i++) {
            PropertyKey key1 = keys1.get(i);
            PropertyKey key2 = matchKeys.get(i);
            if (!key1.equals(key2)) {
                return false;
            }
            PropertyValue2 v1 = pm1.getProperty(key1);
            PropertyValue2 v2 = pm2.getProperty(key2);
            if (!valuesEqual(v1, v2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether two properties are equal.
     * 
     * @param value1
     * @param value2
     * @return true if the properties are equal, false otherwise
     */
    public static boolean valuesEqual(PropertyValue2 value1, PropertyValue2 value2) {
        boolean equal = false;
        // The type of value1 decides how both values are read, so value2 is assumed to hold the
        // same type. Any type not listed leaves equal as false.
        switch (value1.getType()) {
            case VALUE_TYPE_BOOL:
                equal = value1.getBoolean() == value2.getBoolean();
                break;
            case VALUE_TYPE_STRING:
                equal = value1.getString().equals(value2.getString());
                break;
            case VALUE_TYPE_INT:
                equal = value1.getLong() == value2.getLong();
                break;
            case VALUE_TYPE_DECIMAL:
                // Decimals and measure amounts are compared within EPSILON rather than exactly, so
                // 0.1 + 0.2 matches 0.3.
                equal = approxEquals(value1.getDouble(), value2.getDouble());
                break;
            case VALUE_TYPE_MEASURE:
                equal = entriesEqual(value1.getMeasure(), value2.getMeasure());
                break;
            case VALUE_TYPE_COMPOSITE:
                equal = propertiesEqual(value1.getComposite(), value2.getComposite());
                break;
            case VALUE_TYPE_LIST:
                equal = listsEqual(value1.getList(), value2.getList());
                break;
            case VALUE_TYPE_REFERENCE:
                equal = value1.getReference().equals(value2.getReference());
            default:
                break;
        }
        return equal;
    }

    /**
     * Returns whether two {@link List}s are equal.
     * 
     * @param lhs
     * @param rhs
     * @return true if the {@link List}s are equal, false otherwise
     */
    private static boolean listsEqual(List<PropertyValue2> lhs, List<PropertyValue2> rhs) {
        // The lists are compared as multisets, so order does not matter. Each rhs element can
        // match at most one lhs element, which means [a, a] does not equal [a, b]. The nested scan
        // is quadratic in the list length.
        Set<Integer> matchedRhsIndices = new HashSet<Integer>();
        if (lhs.size() != rhs.size()) {
            return false;
        }

        for (int i = 0; i < lhs.size(); i++) {
            for (int j = 0; j < rhs.size(); j++) {
                if (matchedRhsIndices.contains(j)) {
                    continue;
                }

                PropertyValue2 value1 = lhs.get(i);
                PropertyValue2 value2 = rhs.get(j);

                if (valuesEqual(value1, value2)) {
                    matchedRhsIndices.add(j);
                    break;
                }
            }
        }

        // Every lhs element found a distinct partner exactly when the count of matched rhs indices
        // equals the list size.
        return matchedRhsIndices.size() == lhs.size();
    }

    /**
     * Helper method to valuesEqual(). Returns whether amounts and units of two
     * measures are equal
     * 
     * @param entry1
     * @param entry2
     * @return true if the entries are equal, false otherwise
     */
    private static boolean entriesEqual(MeasureValue entry1, MeasureValue entry2) {
        boolean equal = approxEquals(entry1.getAmount(), entry2.getAmount());
        equal &= entry1.getUnit().equals(entry2.getUnit());
        return equal;
    }

    /**
     * Return true if more work needs to be done to correct the border for this
     * style else return false;
     *
     * @param style The need to check for border issues
     * @return true if has border issues
     */
    public static boolean hasInconsistentBorder(ViewSource style) {
        if (style == null) {
            return false;
        }
        PropertyMap properties = style.getDescriptor();
        // The loop depends on styleKeys and thicknessKeys being index-aligned. Element i of one
        // list pairs with element i of the other, so reordering or adding an entry in only one
        // list pairs the wrong keys.
        for (int i = 0; i < styleKeys.size(); i++) {
            PropertyKey styleKey = styleKeys.get(i);
            PropertyKey thicknessKey = thicknessKeys.get(i);
            if (properties.hasProperty(styleKey)) {
                // does it have a thickness?
                if (!properties.hasProperty(thicknessKey)) {
                    return true;
                }
                PropertyValue2 thickness = properties.getProperty(thicknessKey);
                // a thickness that is not a measure counts as inconsistent
                if (thickness == null || !thickness.getType().equals(ValueType.VALUE_TYPE_MEASURE)) {
                    return true;
                }
                // is thickness 0
                if (!(approxEquals(Double.valueOf(thickness.getMeasure().getAmount()).doubleValue(), 0))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if style has a shadow offset.
     * 
     * @param style
     * @return true if style has both a vertical and a horizontal shadow offset
     */
    public static boolean hasShadowOffset(ViewSource style) {
        if (style == null) {
            return false;
        }
        PropertyMap properties = style.getDescriptor();
        if (!properties.hasProperty(PropertyKey.SHADOWS)) {
            return false;
        } else {
            PropertyMap shadowProperties = properties.getProperty(PropertyKey.SHADOWS).getComposite();
            double shadowVertival = 0;
            double shadowHorizontal = 0;
            if (shadowProperties.hasProperty(PropertyKey.VERTICAL_OFFSET)) {
                shadowVertival = shadowProperties.getProperty(PropertyKey.VERTICAL_OFFSET).getMeasure().getAmount();
            }
            if (shadowProperties.hasProperty(PropertyKey.HORIZONTAL_OFFSET)) {
                shadowHorizontal = shadowProperties.getProperty(PropertyKey.HORIZONTAL_OFFSET).getMeasure()
                        .getAmount();
            }
            // A shadow counts as offset only when both offsets are nonzero. A vertical offset of 2
            // with a horizontal offset of 0 returns false, and so does a shadow that has neither
            // offset key.
            return (shadowVertival != 0) && (shadowHorizontal != 0);
        }
    }

    private static final double EPSILON = 0.0000001;

    /**
     * Return true if a is approximately equal to b when compared against a hard
     * coded epsilon.
     *
     * @param a A double precision floating point value
     * @param b Another double precision floating point value
     * @return whether the values differ by less than the epsilon
     */
    public static boolean approxEquals(double a, double b) {
        // The difference must be strictly below EPSILON (1e-7). For example, 1.0 and 1.00000005
        // are equal, while 1.0 and 1.0000002 are not.
        return Math.abs(a - b) < EPSILON;
    }
}
