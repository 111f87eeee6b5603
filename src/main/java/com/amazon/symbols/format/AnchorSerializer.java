package com.amazon.symbols.format;

/**
 * An element of the element names table: its property name and its name, written as one C
 * declaration. Elements are equal when their hash codes agree.
 */
public abstract class AnchorSerializer {
    private final String propertyName;
    private final String name;

    protected AnchorSerializer(final String propertyName, final String name) {
        this.propertyName = propertyName;
        this.name = name;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getName() {
        return name;
    }

    /** The C declaration of this element. */
    public abstract String toDeclaration();

    public abstract int computeHashCode();

    @Override
    public int hashCode() {
        // Subclasses define identity through computeHashCode; both hashCode and equals rest on it.
        return computeHashCode();
    }

    @Override
    public boolean equals(final Object other) {
        // Objects of the same class with equal computeHashCode results count as equal, so elements
        // whose hashes collide are treated as one.
        return other != null && other.getClass() == getClass() && ((AnchorSerializer) other).computeHashCode() == computeHashCode();
    }

    @Override
    public String toString() {
        return toDeclaration();
    }
}
