/*
 * Maps a CSS property that has x and y parts, such as a background position, onto paired x/y model
 * properties. getElementStyles finds the matching sibling mapping for the other axis in the shared
 * mapping set, removes it, and emits a single combined CSS declaration in its place.
 * getStyledProperties splits the value into one or two measures and pairs them with the x and y
 * property keys; background-size may keep a single side. The propertyName field is set at the
 * start of getStyledProperties and read by every parsing helper, so those helpers only work after
 * that assignment.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.color.CssValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps a multi arg css property
 *
 */
public class XYStyleTransformer extends SpecialStyleTransformer {
    
    /**
     * These one-character suffixes identify the axis at the end of mapping names and property
     * keys, and are swapped to build the sibling's name.
     */
    private static String xSuffix = "x";
    private static String ySuffix = "y";

    /**
     * Construct a new XYStyleTransformer
     *  @param info input item being transformed
     * @param mapping configured mapping
     * @param model model descriptor
     * @param styleContext constraints for transformation
     * @param allMappings all style mappings that were generated up to now, in this phase
     * @param mappingContext current mapping context
     */
    public XYStyleTransformer(HtmlStyleInfo info, StyleMapping mapping, DocumentModel model, StyleContext styleContext,
                                 Set allMappings,
                                 MappingContext mappingContext) {
        super(info, mapping, model, styleContext, allMappings, mappingContext);
    }
    
    
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        // styles points at the inherited set rather than a copy, so removing the sibling here
        // changes what the rest of the phase sees.
        final Set styles = set;
        final List<ElementStyle> newMappings = new ArrayList<ElementStyle>();

        Map<String, String> extraCss = new HashMap<String, String>();
        String xValue = null;
        String yValue = null;
        final String name = styleMapping.getName();
        // The axis is taken from the presentation property key, while the sibling name is built
        // from the mapping name. Any key that does not end in "x" is handled as the y case.
        if (styleInfo.getPropertyKey().endsWith(xSuffix)) {
            // The text is the first value followed by its unit name; for example, a value of "10"
            // with a pixel unit gives "10px".
            xValue = styleMapping.getValues().get(0) + CssValues.toUnitName(UnitType.getPropertyUnit(styleMapping.getUnit()));

            // The copy differs from this mapping only by its swapped last character, so the search
            // below finds the set element that StyleMapping.equals matches against it.
            StyleMapping siblingY = new StyleMapping(styleMapping);
            // change X to Y
            siblingY.setName(name.substring(0, name.length() - xSuffix.length()) + ySuffix);
            StyleMapping found = null;
            // The loop keeps the last match and only copies it; the removal happens after the
            // loop, so the set is not changed while it is being iterated.
            for (Iterator<StyleMapping> yItr = styles.iterator(); yItr.hasNext();) {
                final StyleMapping y = yItr.next();
                if (siblingY.equals(y)) {
                    found = new StyleMapping(y);
                }
            }

            if (found != null) {
                // remove y and replace it with combined style
                styles.remove(found);
                yValue = found.getValues().get(0) + CssValues.toUnitName(UnitType.getPropertyUnit(found.getUnit()));
            }
        } else {
            // Y case
            yValue = styleMapping.getValues().get(0) + CssValues.toUnitName(UnitType.getPropertyUnit(styleMapping.getUnit()));

            StyleMapping siblingX = new StyleMapping(styleMapping);
            // change Y to X
            siblingX.setName(name.substring(0, name.length() - ySuffix.length()) + xSuffix);

            StyleMapping found = null;
            for (Iterator<StyleMapping> xItr = styles.iterator(); xItr.hasNext();) {
                final StyleMapping x = xItr.next();
                if (siblingX.equals(x)) {
                    found = new StyleMapping(x);
                }
            }

            if (found != null) {
                // remove x and replace it with combined style
                styles.remove(found);
                // When no x sibling exists, xValue stays null and no combined value is emitted.
                xValue = found.getValues().get(0) + CssValues.toUnitName(UnitType.getPropertyUnit(found.getUnit()));
            }
        }
        final String presentationPropName = styleInfo.getPropertyKey();
        // The combined key drops the trailing axis character. For example, "background-positionx"
        // with "10px" and a y sibling of "20px" gives "background-position" mapped to "10px 20px".
        // When there is a y value but no x value, nothing is put, and the returned style has empty
        // extra CSS.
        if (xValue != null) {
            extraCss.put(presentationPropName.substring(0, presentationPropName.length() - xSuffix.length()),
                         xValue + (yValue != null ? " " + yValue : ""));
        }

        // The list always holds exactly one ElementStyle, even when extraCss is empty.
        newMappings.add(new ElementStyle(null, new HashMap<String, String>(), extraCss));

        return newMappings;
    }
    
    private static final List<String> backgroundSizeNames = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    add(PropertyKey.BACKGROUND_SIZE.getName());
                }
            }
    );
    
    /**
     * If propertyName is in this list, values are parsed with single-side rules, and an unparsable
     * value returns no properties instead of throwing.
     */
    private static final List<String> backgroundSizeKeys = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    add(PropertyKey.BACKGROUND_SIZE.getName());
                }
            }
    );

    private String propertyName;
    
    /**
     * convert the css property to a list of style2 property value with the property keys
     */
    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        // This must come first, because getPropertyKeys, getValues and parseMeasure all read
        // propertyName.
        this.propertyName = styleMapping.getName();
        final String value = styleInfo.getPropertyValue();
        final List<PropertyKey> keys = getPropertyKeys();
        final List<PropertyValue2> values = getValues(value);
        
        final List<StyledProperty> properties = new ArrayList<StyledProperty>();
        final String[] splits = value.split("\\s+");
        
        // keys is never null here; values is null only when getTwoValues rejects the token count.
        if(keys == null || values == null) {
            if(backgroundSizeKeys.contains(propertyName)) {
                return properties;
            } else {
                throw new MappingException(ErrorCode.NO_MAPPING_FOR_VALID_STYLE,
                        value + " is not a supported value");
            }
        }
        
        // A single background-size value goes to the x key unless the text starts with "auto". For
        // example, with "auto 50%", getSingleValues keeps only the parsed 50%, and this branch
        // assigns it to the y key.
        if(values.size() == 1) {
            if(backgroundSizeKeys.contains(propertyName)) {
                if(splits[0].equalsIgnoreCase("auto")) {
                    properties.add(new StyledProperty(keys.get(1), values.get(0)));
                } else {
                    properties.add(new StyledProperty(keys.get(0), values.get(0)));
                }
            }
        }


        // Two values always pair in order: the first with the x key and the second with the y key.
        if (keys.size() == 2 && values.size() == 2) {
            properties.add(new StyledProperty(keys.get(0), values.get(0)));
            properties.add(new StyledProperty(keys.get(1), values.get(1)));
        }
        return properties;
    }
    
    private List<PropertyKey> getPropertyKeys() {
        final List<PropertyKey> result = new ArrayList<PropertyKey>();
        
        PropertyKey xPropertyKey;
        PropertyKey yPropertyKey;
        
        // Background-position x/y names use fixed keys. Other names have "x" and "y" appended to
        // the mapping name to look up their keys.
        if("background_positionx".equalsIgnoreCase(propertyName)
                || "background_positiony".equalsIgnoreCase(propertyName)) {
            xPropertyKey = PropertyKey.BACKGROUND_POSITIONX;
            yPropertyKey = PropertyKey.BACKGROUND_POSITIONY;
        } else {
            xPropertyKey = PropertyKey.getPropertyKey(propertyName + xSuffix);
            yPropertyKey = PropertyKey.getPropertyKey(propertyName + ySuffix);
        }
        
        result.add(xPropertyKey);
        result.add(yPropertyKey);
        return result;
    }
    
    private List<PropertyValue2> getValues(String value) {
        final List<PropertyValue2> result;
        if(!backgroundSizeKeys.contains(propertyName)) {
            result = getTwoValues(value);
        }  else {
            result = getSingleValues(value);
        }
        
        return result;
    }
    
    private List<PropertyValue2> getTwoValues(String value) {
        final String[] splits = value.split("\\s+");
        List<PropertyValue2> list = new ArrayList<PropertyValue2>();

        PropertyValue2 xValue = null;
        PropertyValue2 yValue = null;
        // For background-position x/y, only the first token is used and the other axis is set to
        // "0%". Any other property needs exactly two tokens, such as "1px 2px"; otherwise null is
        // returned.
        if(isBackgroundPosition() || splits.length == 2) {
            if("background_positionx".equalsIgnoreCase(propertyName) && (splits[0] != null)) {
                xValue = parseMeasure(splits[0]);
                yValue = parseMeasure("0%");
            } else if("background_positiony".equalsIgnoreCase(propertyName) && (splits[0] != null)) {
                xValue = parseMeasure("0%");
                yValue = parseMeasure(splits[0]);
            } else {
                xValue = parseMeasure(splits[0]);
                yValue = parseMeasure(splits[1]);
            }
            
            list.add(xValue);
            list.add(yValue);
            return list;
        } else {
            return null;
        }
    }
    
    private boolean isBackgroundPosition() {
        return ("background_positionx".equalsIgnoreCase(propertyName)
             || "background_positiony".equalsIgnoreCase(propertyName));
    }
    
    /**
     * Only the first two tokens are considered; any later tokens are ignored.
     */
    private List<PropertyValue2> getSingleValues(String value) {
        final String[] splits = value.split("\\s+");
        List<PropertyValue2> list = new ArrayList<PropertyValue2>();
        PropertyValue2 xValue = parseMeasure(splits[0]);
        PropertyValue2 yValue = ((splits.length == 2) ? parseMeasure(splits[1]) : null);
        // If neither token parses, an empty list is returned, and getStyledProperties then
        // produces no properties.
        if(xValue == null && yValue == null) return list;
        else if(xValue != null && yValue != null) {
            list.add(xValue);
            list.add(yValue);
            return list;
        } else if(splits[0].equalsIgnoreCase("auto")) {
            list.add(yValue);
            return list;
        } else if(splits.length == 1 || splits[1].equalsIgnoreCase("auto")) {
            list.add(xValue);
            return list;
        }

        return list;
    }
    
    private List<PropertyValue2> parseSingleValue(String value) {
        final PropertyValue2 result = parseMeasure(value);
        
        if (result == null) {
            return null;
        }
        
        List<PropertyValue2> list = new ArrayList<PropertyValue2>();
        list.add(result);
        return list;
    }
    
    /**
     * convertValue yields the number text and the unit text, and a null unit means the value is
     * not a measure. A non-numeric first part makes Double.valueOf throw NumberFormatException.
     */
    private PropertyValue2 parseMeasure(String value) {
        final Pair<String, String> pair = HtmlStyleInfo.convertValue(propertyName, value);
        if(pair.getSecond() == null) {
            return null;
        }
        final UnitType unit = CssValues.parseUnit(pair.getSecond());
        return valueFactory.createDoubleValueWithUnit(Double.valueOf(pair.getFirst()), unit);
    }

}
