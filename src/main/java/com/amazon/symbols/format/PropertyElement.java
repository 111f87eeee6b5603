/*
 * Holds one property element's settings and renders them as a declaration macro call whose macro
 * name depends on the fast-property flag.
 */
package com.amazon.symbols.format;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class PropertyElement extends AnchorSerializer {

    private final boolean inherit;
    private final boolean fastProperty;
    private final String defaultValue;

    public PropertyElement(final String propertyName, final String interfaceName, boolean inherit, String defaultValue, boolean fastProperty) {
        super(propertyName, interfaceName);
        this.inherit = inherit; this.defaultValue = defaultValue; this.fastProperty = fastProperty;
    }

    public boolean getInherit() { return inherit; }
    public String getDefaultValue() { return defaultValue; }
    public boolean getFastProperty() { return fastProperty; }

    @Override
    public String toDeclaration() {
        // Example: property name color, name Color, inherit false, default 0 and no fast flag
        // render DECLARE_PROPERTY_ELEMENT(color,"Color",false,0); the default is inserted
        // unquoted.
        StringBuilder sb = new StringBuilder();
        if (fastProperty) {
            sb.append("DECLARE_FAST_PROPERTY_ELEMENT(");
        }
        else {
            sb.append("DECLARE_PROPERTY_ELEMENT(");
        }
        sb.append(getPropertyName()).append(",\"").append(getName()).append("\",").
                append(getInherit()).append(",").append(getDefaultValue()).append(")");

        return sb.toString();
    }

    @Override
    public int computeHashCode() {
        HashCodeBuilder b = new HashCodeBuilder();
        // fastProperty is left out, so elements differing only in that flag hash alike.
        return b.append(getPropertyName()).append(getName()).append(getInherit()).append(getDefaultValue()).hashCode();
    }
}
