/*
 * Pairs a property name with a name, renders the two as a structure-element declaration macro call
 * and hashes on those same two values.
 */
package com.amazon.symbols.format;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class StructureElement extends AnchorSerializer {


    public StructureElement(final String propertyName, final String interfaceName) {
        super(propertyName, interfaceName);
    }

    @Override
    public String toDeclaration() {
        StringBuilder sb = new StringBuilder();
        // Example: property name box and name Box render DECLARE_STRUCTURE_ELEMENT(box,"Box").
        sb.append("DECLARE_STRUCTURE_ELEMENT(").append(getPropertyName()).append(",\"").append(getName()).append("\")");

        return sb.toString();
    }

    @Override
    public int computeHashCode() {
        HashCodeBuilder b = new HashCodeBuilder();
        return b.append(getPropertyName()).append(getName()).hashCode();
    }

}
