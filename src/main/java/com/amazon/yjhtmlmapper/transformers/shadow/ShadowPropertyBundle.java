package com.amazon.yjhtmlmapper.transformers.shadow;

import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.color.CssColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Shadow property bundle class for efficiently parsing the string properties and converting
 * to the StylePropertyValue2.
 */
public class ShadowPropertyBundle {
    
    /**
     * Offsets are mandatory and final. Each pair holds a numeric value and a unit string, which
     * may be null.
     */
    private final Pair<Double, String> horizontalOffset;
    private final Pair<Double, String> verticalOffset;
    private Pair<Double, String> blur;
    private Pair<Double, String> spread;
    private Long color;
    private boolean inset;

    /**
     * Constructor
     * @param horizontalOffset Mandatory Offset
     * @param verticalOffset Mandatory vertical offset
     */
    public ShadowPropertyBundle(final Pair<Double, String> horizontalOffset,
                                final Pair<Double, String> verticalOffset) {
        Validate.notNull(horizontalOffset, "Horizontal Offset cannot be null.");
        Validate.notNull(verticalOffset, "Vertical Offset cannot be null.");
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
        this.color = null;
        this.inset = false;
        this.blur = null;
        this.spread = null;
    }

    /**
     * Gets the Blur value pair.
     * @return Blur value pair
     */
    public Pair<Double, String> getBlur() {
        return blur;
    }

    /**
     * Sets the blur pair. Positive value only.
     * @param blur Blur pair.
     */
    public void setBlur(final Pair<Double, String> blur) {
        if (blur != null) {
            // Negative blur fails with an IllegalArgumentException, but spread has no such check
            // here.
            Validate.isTrue(blur.getFirst() >= 0, "Blur cannot be negative");
        }
        this.blur = blur;
    }

    /**
     * Gets the Spread pair to set.
     * @return the spread
     */
    public Pair<Double, String> getSpread() {
        return spread;
    }

    /**
     * Sets the Spread pair.
     * @param spread the spread to set
     */
    public void setSpread(final Pair<Double, String> spread) {
        this.spread = spread;
    }

    /**
     * Gets the color value.
     * @return the color
     */
    public Long getColor() {
        return color;
    }

    /**
     * Sets the color for the shadow.
     * @param color the color to set
     */
    public void setColor(final Long color) {
        this.color = color;
    }

    /**
     * Defines if the shadow is external or internal.
     * @return true if inset is defined. false otherwise
     */
    public boolean isInset() {
        return inset;
    }

    /**
     * Sets whether shadow is internal or external.
     * @param inset the inset to set
     */
    public void setInset(final boolean inset) {
        this.inset = inset;
    }

    /**
     * gets the horizontal offset pair(Mandatory)
     * @return the horizontalOffset
     */
    public Pair<Double, String> getHorizontalOffset() {
        return horizontalOffset;
    }

    /**
     * gets the vertical offset pair(Mandatory)
     * @return the verticalOffset
     */
    public Pair<Double, String> getVerticalOffset() {
        return verticalOffset;
    }
    
    /**
     * Parses the css written in DOM and breaks it
     * down into its wrapped properties.
     * @param cssWrittenProperties String containing the CSS property written through the page
     * @return the object containing all the shadow properties.
     */
    public static ShadowPropertyBundle parse(final String cssWrittenProperties) {
        if (StringUtils.isBlank(cssWrittenProperties)) {
            return null;
        }
        Pair<Double, String> horizontalOffset = null;
        Pair<Double, String> verticalOffset = null;
        Pair<Double, String> blur = null;
        Pair<Double, String> spread = null;
        Long color = null;
        boolean inset = false;

        final String[] splitByPropertyBundle = cssWrittenProperties.split(";");
        // Accepts 2 to 6 segments separated by ";", one for each property; the same name appearing
        // twice keeps the last value.
        Validate.isTrue(splitByPropertyBundle.length >= 2 && splitByPropertyBundle.length <= 6);
        for (final String propertyBundle : splitByPropertyBundle) {
            final String [] splitProperty = propertyBundle.split("/");
            // Each segment is "name/valueType/value" with an optional "/unit", so 3 or 4 parts.
            Validate.isTrue(splitProperty.length == 4 || splitProperty.length == 3);
            final String propertyName = splitProperty[0];
            final String valueTypeName = splitProperty[1];
            final String value = splitProperty[2];
            final String unit = (splitProperty.length == 4) ? splitProperty[3] : null;
            // apply the different StyleProperties
            if (EShadowPropertyBundle.HORIZONTAL_OFFSET.getPropertyName().equals(propertyName)) {
                Validate.isTrue (ValueType.VALUE_TYPE_MEASURE.name().equalsIgnoreCase(valueTypeName));
                    horizontalOffset =  Pair.of(Double.valueOf(value), unit);
            } else if (EShadowPropertyBundle.VERTICAL_OFFSET.getPropertyName().equals(propertyName)) {
                Validate.isTrue (ValueType.VALUE_TYPE_MEASURE.name().equalsIgnoreCase(valueTypeName));
                    verticalOffset =  Pair.of(Double.valueOf(value), unit);
            } else if (EShadowPropertyBundle.BLUR.getPropertyName().equals(propertyName)) {
                Validate.isTrue (ValueType.VALUE_TYPE_MEASURE.name().equalsIgnoreCase(valueTypeName));
                    blur =  Pair.of(Double.valueOf(value), unit);
            } else if (EShadowPropertyBundle.SPREAD.getPropertyName().equals(propertyName)) {
                Validate.isTrue (ValueType.VALUE_TYPE_MEASURE.name().equalsIgnoreCase(valueTypeName));
                    spread =  Pair.of(Double.valueOf(value), unit);
            } else if (EShadowPropertyBundle.COLOR.getPropertyName().equals(propertyName)) {
                Validate.isTrue (ValueType.VALUE_TYPE_INT.name().equalsIgnoreCase(valueTypeName));
                    // The color is read as a decimal long and later written out in hex by
                    // toCssString.
                    color = Long.parseLong(value);
            } else if (EShadowPropertyBundle.INSET.getPropertyName().equals(propertyName)) {
                Validate.isTrue (ValueType.VALUE_TYPE_BOOL.name().equalsIgnoreCase(valueTypeName));
                    inset = Boolean.valueOf(value);
            } else { 
                // unknown property name
                Validate.isTrue(false);
            }
        }
        
        // If either offset segment is missing, the constructor's notNull check throws.
        final ShadowPropertyBundle bundle = new ShadowPropertyBundle(horizontalOffset, verticalOffset);
        // set the values and return
        if (blur != null) {
            bundle.setBlur(blur);
        }
        if (spread != null) {
            bundle.setSpread(spread);
        }
        if (inset) {
            bundle.setInset(inset);
        }
        if (color != null) {
            bundle.setColor(color);
        }
        return bundle;
    }

    /**
     * Serialize the value of this as a string.
     * @return The CSS style definition representing this object. 
     */
    public String toCssString() {
        final List<String> values = new ArrayList<String>();

        if (getColor() != null) {
            // The color comes first in the CSS output, converted from hex into an rgba string.
            values.add(CssColors.toRgbaString(Long.toHexString(getColor())));
        }

        values.add(toCssMeasure(getHorizontalOffset()));
        values.add(toCssMeasure(getVerticalOffset()));

        if (getBlur() != null) {
            values.add(toCssMeasure(getBlur()));
        }
        if (getSpread() != null) {
            // CSS places spread after blur, so a zero em blur fills the blur slot. For example,
            // spread 2px gives "0.0em 2.0px".
            if (getBlur() == null) {
                values.add(toCssMeasure(zeroEmMeasure()));
            }
            values.add(toCssMeasure(getSpread()));
        }
        if (isInset()) {
            values.add("inset");
        }

        return StringUtils.join(values.toArray(new String[values.size()]), " ");
    }

    /**
     * Apply these shadows to a ValueFactory-produced PropertyValue2 object.
     * @param pm The ValueFactory used to create the PropertyValue2 object.
     * @return A PropertyValue2 based on this shadow.
     */
    public PropertyValue2 applyTo(final ValueFactory pm) {
        Validate.notNull(pm, "Property Manager cannot be null");
        final PropertyValue2 pv = pm.createEmptyValue();
        final PropertyMap properties = pv.getComposite();

        // apply the different StyleProperties
        if (getHorizontalOffset() != null) {
            applyMeasure(pm, getHorizontalOffset(),
                         properties, EShadowPropertyBundle.HORIZONTAL_OFFSET.getPropertyName());
        }

        if (getVerticalOffset() != null) {
            applyMeasure(pm, getVerticalOffset(),
                         properties, EShadowPropertyBundle.VERTICAL_OFFSET.getPropertyName());
        }
        if (getBlur() != null) {
            applyMeasure(pm, getBlur(), properties,  EShadowPropertyBundle.BLUR.getPropertyName());
        }
        if (getSpread() != null) {
            applyMeasure(pm, getSpread(), properties,  EShadowPropertyBundle.SPREAD.getPropertyName());
        }
        if (getColor() != null) {
            properties.setProperty(PropertyKey.getPropertyKey(EShadowPropertyBundle.COLOR.getPropertyName()),
                                   pm.createLongValue(getColor()));
        }
        if (isInset()) {
            properties.setProperty(PropertyKey.getPropertyKey(EShadowPropertyBundle.INSET.getPropertyName()),
                                pm.createBooleanValue(true));
        }

        return pv;
    }

    /**
     * Helper method - adds shadow-property measure to a composite PropertyValue2's collection of
     * properties.
     * @param pm The ValueFactory used to create the PropertyValue2 proper.
     * @param pair The value-type pair measure.
     * @param properties The properties collection within PropertyValue2 that will hold this property.
     * @param keyname Identifying element for the property being added.
     */
    void applyMeasure(final ValueFactory pm, final Pair<Double, String> pair,
                              final PropertyMap properties, final String keyname) {
        Validate.notNull(pm, "Property Manager cannot be null");
        Validate.notNull(pair, "Measure pair cannot be null");
        Validate.notNull(properties, "YJProperties cannot be null");
        Validate.notBlank(keyname, "Keyname cannot be blank");

        properties.setProperty(PropertyKey.getPropertyKey(keyname),
                pm.createDoubleValueWithUnit(pair.getFirst(), UnitType.getPropertyUnit(pair.getSecond())));
    }

    /**
     * Gets the CSS representation of {@link Pair} that has the given value representing a
     * measure, and a unit string.
     * @param pair The shadow Pair.
     * @return the string representation
     */
    String toCssMeasure(final Pair<Double, String> pair) {
        Validate.notNull(pair, "Pair cannot be null");
        // The number is printed as a double, so 3 with px becomes "3.0px"; a null unit appends
        // nothing.
        return String.valueOf(pair.getFirst()) + StringUtils.defaultString(pair.getSecond());
    }

    /**
     * Gets a measure pair that represents a value of zero in em.
     * @return the pair representing zero.
     */
    Pair<Double, String> zeroEmMeasure() {
        return Pair.of(0.0, "em");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShadowPropertyBundle other = (ShadowPropertyBundle) obj;
        if (blur == null) {
            if (other.blur != null) {
                return false;
            }
        } else if (!blur.equals(other.blur)) {
            return false;
        }
        if (color == null) {
            if (other.color != null) {
                return false;
            }
        } else if (!color.equals(other.color)) {
            return false;
        }
        if (horizontalOffset == null) {
            if (other.horizontalOffset != null) {
                return false;
            }
        } else if (!horizontalOffset.equals(other.horizontalOffset)) {
            return false;
        }
        if (inset != other.inset) {
            return false;
        }
        if (spread == null) {
            if (other.spread != null) {
                return false;
            }
        } else if (!spread.equals(other.spread)) {
            return false;
        }
        if (verticalOffset == null) {
            if (other.verticalOffset != null) {
                return false;
            }
        } else if (!verticalOffset.equals(other.verticalOffset)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return Objects.hash(horizontalOffset, verticalOffset, blur, spread, color, inset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ShadowPropertyBundle [");
        sb.append("m_horizontalOffset=");
        sb.append(toCssMeasure(horizontalOffset));
        sb.append(", m_verticalOffset=");
        sb.append(toCssMeasure(verticalOffset));
        sb.append(", m_blur=");
        // blur and spread are optional
        sb.append(blur == null ? null : toCssMeasure(blur));
        sb.append(", m_spread=");
        sb.append(spread == null ? null : toCssMeasure(spread));
        sb.append(", m_color=");
        sb.append(color);
        sb.append(", m_inset=");
        sb.append(inset);
        sb.append("]");
        return sb.toString();
    }
}
