/*
 * Holds one YJ style mapping (property name, value type name, string values, unit, conversion
 * factor and an optional transformer class) and converts between it and a StyledProperty.
 * fromProperty turns a property's values into strings, splitting measures into number and unit and
 * flattening composites through compositeValue. toProperty goes the other way, parsing the first
 * stored string according to the value type name. The constructors store only non-blank inputs, so
 * blank arguments leave fields null. equals and hashCode take values into account only when the
 * unit is null.
 */
package com.amazon.yjhtmlmapper.style2;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.StringPropertyValue;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.transformers.SpecialStyleTransformer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This class is responsible to implement mapping of a Html style attribute value(Class name) to a single or
 * a group of YJ properties (correspond to same style name as html style name). There will be included (1)html style
 * class name, (2)java YJ property equivalent to the class, (3)java value to be assigned for the YJ property, and
 * (4)unit of YJ property value (if applicable like EM etc.)
 */
public class StyleMapping {
    /**
     * Class to provide a mapping for a particular style.
     */

    // YJ property name corresponding to a Html style.
    private String name;

    // YJ value type corresponding to the html style
    private String valueType;

    // Value to be set for YJ property (corresponding to a Css style)
    private List<String> values;

    // Unit attribute of the YJ property, valid in case of some Css classes like
    // (margin-left).
    private String unit;

    // Conversion factor needs to be applied if KFX unit is different from SDK.
    private String conversionFactor;

    // Class name used to transform the content of the block associated with corresponding Html tag.
    private Class<SpecialStyleTransformer> specialMappingClass;

    /**
     * Blank strings and null or empty value lists leave the matching field null; e.g. a unit of "
     * " is stored as null, which later makes equals compare values. A non-blank mappingClassName
     * is loaded with Class.forName, and a missing class becomes a MappingException with
     * INTERNAL_TOOL_ERROR.
     */
    public StyleMapping(
        final String name,
        final String valueType,
        final List<String> values,
        final String unit,
        final String conversionFactor,
        final String mappingClassName) throws MappingException {

        if (!StringUtils.isBlank(name)) {
            this.name = name;
        }
        if (!StringUtils.isBlank(valueType)) {
            this.valueType = valueType;
        }
        if ((values != null) && (!values.isEmpty())) {
            this.values = values;
        }
        if (!StringUtils.isBlank(unit)) {
            this.unit = unit;
        }
        if (!StringUtils.isBlank(conversionFactor)) {
            this.conversionFactor = conversionFactor;
        }

        if (!StringUtils.isBlank(mappingClassName)) {
            try {
                this.specialMappingClass = (Class<SpecialStyleTransformer>) Class.forName(mappingClassName);
            } catch (ClassNotFoundException e) {
                throw new MappingException(ErrorCode.INTERNAL_TOOL_ERROR, "Could not load MappingClass:" + mappingClassName);
            }
        }
    }

    /**
     * The four-argument form leaves the conversion factor and transformer class null.
     */
    public StyleMapping(final String name, final String valueType, final List<String> values, final String unit)
            throws MappingException {
        this(name, valueType, values, unit, null, null);
    }

    /**
     * Copy constructor.
     *
     * @param styleMapping mapping to copy
     */
    public StyleMapping(final StyleMapping styleMapping) throws MappingException {
        String name = styleMapping.getName();
        if (name != null) {
            this.name = name;
        }

        String unit = styleMapping.getUnit();
        if (unit != null) {
            this.unit = unit;
        }

        List<String> values = styleMapping.getValues();
        if (values != null) {
            // The values list is copied into a new ArrayList, so calling addValue on the copy does
            // not change the source mapping's list.
            this.values = new ArrayList<String>();
            this.values.addAll(values);
        }

        String valueType = styleMapping.getValueType();
        if (valueType != null) {
            this.valueType = valueType;
        }

        String conversionFactor = styleMapping.getConversionFactor();
        if (conversionFactor != null) {
            this.conversionFactor = conversionFactor;
        }

        try {
            Class<SpecialStyleTransformer> specialMappingClass = styleMapping.getSpecialMappingClass();
            if (specialMappingClass != null) {
                // The transformer class is looked up again by name with Class.forName; a
                // ClassNotFoundException is rethrown as a MappingException naming that class.
                this.specialMappingClass = (Class<SpecialStyleTransformer>) Class.forName(specialMappingClass.getName());
            }
        } catch (ClassNotFoundException e) {
            throw new MappingException(ErrorCode.INTERNAL_TOOL_ERROR, "Could not load MappingClass:" + styleMapping.getSpecialMappingClass().toString());
        }
    }

    /**
     * Name, valueType and unit are always hashed; values are added only when unit is null and the
     * name is not in StyleConstants.ignoredStyleNames. This agrees with equals, which compares
     * values only when both units are null.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder()
                .append(this.name)
                .append(this.valueType);
        if ((this.unit == null) && !StyleConstants.ignoredStyleNames.contains(this.name)) {
            builder = builder.append(this.values);
        }
        return builder.append(this.unit)
                .toHashCode();
    }

    /**
     * Name, valueType and unit must match, with both-null counting as a match. Values are compared
     * only when both units are null, so two mappings with the same non-null unit and values ["1"]
     * and ["2"] are equal. The conversion factor and transformer class are never compared.
     */
    public boolean equals(final Object obj) {
        if (!(obj instanceof StyleMapping)) {
            return false;
        }
        StyleMapping other = (StyleMapping) obj;

        if ((other.name != null) && (this.name != null)) {
            if (!other.name.equals(this.name)) {
                return false;
            }
        } else if ((other.name != null) || (this.name != null)) {
            return false;
        }

        if ((other.valueType != null) && (this.valueType != null)) {
            if (!other.valueType.equals(this.valueType)) {
                return false;
            }
        } else if ((other.valueType != null) || (this.valueType != null)) {
            return false;
        }

        if ((other.unit != null) && (this.unit != null)) {
            if (!other.unit.equals(this.unit)) {
                return false;
            }
        } else if ((other.unit != null) || (this.unit != null)) {
            return false;
        } else {
            // {both unit stmts are null}
            if ((other.values != null) && (this.values != null)) {
                if (!other.values.equals(this.values)) {
                    return false;
                }
            } else if ((other.values != null) || (this.values != null)) {
                return false;
            }
        }

        return true;
    }

    public String toString() {
        return "KfxStyleName:" + this.name + "; KfxStyleValueType:" + this.valueType + "; KfxStyleValue:" + this.values
               + "; KfxStyleValueUnit:" + this.unit + "; KfxValueConversionFactor:" + this.conversionFactor + "; SpecialMappingClass:"
               + this.specialMappingClass;
    }

    public String getName() {
        return this.name;
    }

    public void setValueType(final String valueType) {
        this.valueType = valueType;
    }

    public String getValueType() {
        return this.valueType;
    }

    public List<String> getValues() {
        return this.values;
    }

    /**
     * The list is created here on first use, since a mapping built with null or empty values holds
     * no list.
     */
    public void addValue(final String value) {
        if (this.values == null) {
            this.values = new ArrayList<String>();
        }
        this.values.add(value);
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getConversionFactor() {
        return this.conversionFactor;
    }

    public void setConversionFactor(final String conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public Class<SpecialStyleTransformer> getSpecialMappingClass() {
        return this.specialMappingClass;
    }

    public void setSpecialMappingClass(final Class<SpecialStyleTransformer> specialMappingClass) {
        this.specialMappingClass = specialMappingClass;
    }

    public boolean hasSpecialMappingClass() {
        return specialMappingClass != null;
    }

    /**
     * Creates a mapping from the given styled property.
     */
    public static StyleMapping fromProperty(final StyledProperty styledProperty) throws MappingException {
        String key = styledProperty.getKey().getName();
        List<PropertyValue2> propertyValues = styledProperty.getValues();
        ValueType valueType = null;
        String value = null;
        String unit = null;
        List<String> values = null;
        // Each pass overwrites valueType, so the mapping takes the type of the last value while
        // values collects one string per input value; once set, unit carries over to later passes.
        for (PropertyValue2 pvalue : propertyValues) {
            valueType = pvalue.getType();
            // For the "transform" key every value is read as a double, whatever its type.
            if (key.equals("transform")) {
                value = String.valueOf(pvalue.getDouble());
            } else if (ValueType.VALUE_TYPE_MEASURE.equals(valueType)) {
                // A measure is split: its number becomes the value string and its unit's name
                // becomes the unit.
                value = String.valueOf(pvalue.getMeasure().getValue());
                unit = pvalue.getMeasure().getUnit().getName();
            } else if (ValueType.VALUE_TYPE_COMPOSITE.equals(valueType)) {
                // A composite is flattened into one string by compositeValue and carries no unit.
                value = compositeValue(pvalue);
                unit = null;
            } else {
                // Uses the second ':'-separated part of the value's string form
                value = pvalue.toString().split(":")[1];
                // Keys in StyleConstants.wrapTags get the color unit.
                if (StyleConstants.wrapTags.contains(key)) {
                    unit = StyleConstants.LengthUnit.color_unit.getString();
                }
            }
            // With no unit yet, an ignored style name gets the special unit; because the unit is
            // then non-null, equals and hashCode ignore this mapping's values.
            if ((unit == null) && StyleConstants.ignoredStyleNames.contains(key)) {
                unit = StyleConstants.LengthUnit.special_unit.getString();
            }
            if (values == null) {
                values = new ArrayList<String>();
            }
            values.add(value);
        }
        return new StyleMapping(key, valueType.getName(), values, unit);
    }

    /**
     * Flattens each entry of a composite into "name/type/value/unit", with the type written in its
     * string form, and joins the entries with ";". For example, a bool entry k set to true gives
     * "k/" + type + "/true/", ending in "/" because it has no unit. Any type other than measure,
     * bool, string, decimal or int raises UNSUPPORTED_PROPERTY_VALUE.
     */
    static String compositeValue(PropertyValue2 propertyValue) throws MappingException {
        // Commons Validate throws NullPointerException for a null value and
        // IllegalArgumentException when the type is not composite.
        Validate.notNull(propertyValue, "Composite Property value cannot be null");
        Validate.isTrue(propertyValue.getType().equals(ValueType.VALUE_TYPE_COMPOSITE));
        PropertyMap composite = propertyValue.getComposite();
        List<PropertyKey> keys = composite.getKeys();
        List<String> compositeString = new ArrayList<String>();
        for (PropertyKey key : keys) {
            PropertyValue2 v = composite.getProperty(key);
            String value = "";
            String unit = "";
            String c = "/";
            ValueType valueType = v.getType();
            String sb = key.getName() + c + valueType + c;
            if (ValueType.VALUE_TYPE_MEASURE == valueType) {
                value = String.valueOf(v.getMeasure().getValue());
                unit = v.getMeasure().getUnit().getName();
            } else if (ValueType.VALUE_TYPE_BOOL == valueType) {
                value = String.valueOf(v.getBoolean());
            } else if (ValueType.VALUE_TYPE_STRING == valueType) {
                value = String.valueOf(v.getString());
            } else if (ValueType.VALUE_TYPE_DECIMAL == valueType) {
                value = String.valueOf(v.getDouble());
            } else if (ValueType.VALUE_TYPE_INT == valueType) {
                value = String.valueOf(v.getLong());
            } else {
                throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, valueType.name() + " not yet supported for composites");
            }
            if (StyleConstants.wrapTags.contains(key.getName())) {
                // Color style names always use the color unit
                unit = StyleConstants.LengthUnit.color_unit.name();
            }
            sb += value;
            sb += c;
            // The separator after the value is always written, so a unitless entry still ends in
            // "/".
            if (StringUtils.isNotBlank(unit)) {
                sb += unit;
            }
            compositeString.add(sb);
        }
        return StringUtils.join(compositeString.toArray(new String[compositeString.size()]), ";");
    }

    /**
     * Converts the KFX mapping to a property.
     *
     * @param documentModel model used to create the property values
     *
     * @return property that is equivalent to this mapping. Can be null if this mapping has no value.
     * @throws MappingException if any error occurs such as unrecoverable or unresolvable issue in unit.
     */
    public StyledProperty toProperty(final DocumentModel documentModel) throws MappingException {

        // A mapping with no values converts to null rather than raising an error.
        if (this.values == null) {
            return null;
        }
        // Only the first stored value is converted and any further values are ignored.
        String values = this.values.get(0);
        // A blank first value raises INVALID_NUMERIC_VALUE before any parsing.
        if (StringUtils.isBlank(values)) {
            throw new MappingException(ErrorCode.INVALID_NUMERIC_VALUE, "Null kfxStyleValue Values, hence could not convert. Key:" + this.name);
        }
        try {
            PropertyKey propertyKey = PropertyKey.getPropertyKey(this.name);
            List<PropertyValue2> list = new ArrayList<PropertyValue2>();
            // The value type name picks the parse: "string", "int", "decimal", "measure", "bool"
            // or "forcedString"; any other name, or null, raises MAPPING_FAILED_FOR_HTML_TAG.
            if ("string".equals(this.valueType)) {
                list.add(documentModel.getValueFactory().createString(values));
            } else if ("int".equals(this.valueType)) {
                // With the color unit an int is read as hexadecimal, e.g. "ff0000" becomes
                // 16711680, and the literal "none" is kept as a string.
                if ("color_unit".equals(this.unit)) {
                    if (values.equals("none")) {
                        list.add(documentModel.getValueFactory().createString(values));
                    } else {
                        list.add(documentModel.getValueFactory().createLongValue(Long.parseLong(values, 16)));
                    }
                } else {
                    // Other ints are parsed in base 10 by Integer.parseInt, so a value outside the
                    // int range throws NumberFormatException.
                    list.add(documentModel.getValueFactory().createLongValue(Integer.parseInt(values)));
                }
            } else if ("decimal".equals(this.valueType)) {
                list.add(documentModel.getValueFactory().createDoubleValue(Double.valueOf(values)));
            } else if ("measure".equals(this.valueType)) {
                // The stored unit name is resolved through UnitType.getPropertyUnit to build the
                // measure.
                list.add(documentModel.getValueFactory().createMeasure(Double.valueOf(values), UnitType.getPropertyUnit(this.unit)));
            } else if ("bool".equals(this.valueType)) {
                // Boolean.valueOf yields true only for "true" in any letter case and false for
                // anything else.
                list.add(documentModel.getValueFactory().createBooleanValue(Boolean.valueOf(values)));
            } else if ("forcedString".equals(this.valueType)) {
                // A forced string is built directly as a StringPropertyValue with its flag set to
                // true, instead of through the value factory.
                list.add(new StringPropertyValue(values, true));
            } else {
                throw new MappingException(ErrorCode.MAPPING_FAILED_FOR_HTML_TAG, "Unknown(or null) kfx Values, hence could not convert");
            }
            return new StyledProperty(propertyKey, list);
        } catch (NumberFormatException nfE) {
            throw new MappingException(ErrorCode.INVALID_NUMERIC_VALUE, "Key:" + this.name + " Value:" + values, nfE);
        }
    }
}
