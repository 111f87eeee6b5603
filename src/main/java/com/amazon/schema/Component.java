/*
 * Captures one field's settings from a TypeBuilder once, at construction, and exposes them through
 * plain getters and through value getters that fill in schema defaults. The constructor only
 * copies; build adds validation against the builder's context, while the three shared constants
 * skip it. A setting counts as unset when it is null or one of the identity-compared reset markers
 * in Values, and then the SchemaType default applies. Annotations are cloned into a read-only
 * ordered map, so later changes to the builder or its Ion values do not reach this object.
 */
package com.amazon.schema;

import com.amazon.S.builder.TypeBuilder;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;

import java.util.Map;

/**
 * A field or element of a type: its name, type, occurrence limits, flags and annotations, as a
 * TypeBuilder holds them. Immutable.
 */
public class Component {
    /** Any value, untyped. */
    public static final Component ANY = new Component(new TypeBuilder().setType(TypeReference.ANY));
    /** No value at all. */
    public static final Component EMPTY = new Component(new TypeBuilder().setType(TypeReference.VOID));
    /** Nothing set. */
    public static final Component DEFAULT = new Component(new TypeBuilder());

    private final Path2 context;
    private final String name;
    private final TypeReference path;
    private final Integer minOccurs;
    private final Integer maxOccurs;
    private final Boolean requiredFlag;
    private final Boolean repeatedFlag;
    private final String typeName;
    private final Map<String, IonValue> attributes;

    /**
     * requiredFlag takes the builder's nullable setting, repeatedFlag its immutable setting and
     * typeName its pattern; the getter pairs below return these same fields.
     */
    protected Component(TypeBuilder builder) {
        this.context = builder.getContext();
        this.name = builder.getName();
        this.path = builder.getType();
        this.minOccurs = builder.getMinOccurs();
        this.maxOccurs = builder.getMaxOccurs();
        this.requiredFlag = builder.getNullable();
        this.repeatedFlag = builder.getImmutable();
        this.typeName = builder.getPattern();
        this.attributes = Values.wrapValueMap(builder.getChildren());
    }

    /** A validated component from the builder's state. */
    public static Component build(TypeBuilder builder) {
        Component c = new Component(builder);
        // Validation needs the finished component, so it runs only after construction.
        TypeBuilder.validate(c, builder.getContext());
        return c;
    }

    public static Component applyFormat(TypeBuilder builder) {
        return build(builder);
    }

    public Path2 getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public TypeReference getPath() {
        return path;
    }

    public Integer getMinOccurs() {
        return minOccurs;
    }

    public Integer getMaxOccurs() {
        return maxOccurs;
    }

    /** The nullable flag. */
    public Boolean getRequiredFlag() {
        return requiredFlag;
    }

    /** The immutable flag. */
    public Boolean getRepeatedFlag() {
        return repeatedFlag;
    }

    /** The pattern. */
    public String getTypeName() {
        return typeName;
    }

    public Map<String, IonValue> getAttributes() {
        return attributes;
    }

    public IonValue getAnnotation(String key) {
        return attributes == null ? null : attributes.get(key);
    }

    public IonValue getAttribute(String key) {
        return getAnnotation(key);
    }

    public TypeReference getType() {
        return path;
    }

    public Boolean getNullable() {
        return requiredFlag;
    }

    public Boolean getImmutable() {
        return repeatedFlag;
    }

    /** The doc text. */
    public String getAnnotations() {
        return typeName;
    }

    /**
     * Reset markers are compared by identity, so an Integer equal to -1 made elsewhere still
     * counts as set.
     */
    private static boolean set(Object value) {
        return value != null && value != Values.NO_INTEGER && value != Values.NO_BOOLEAN;
    }

    public int getMinOccursValue() {
        return set(minOccurs) ? minOccurs : SchemaType.MIN_OCCURS;
    }

    public int getMaxOccursValue() {
        // With maxOccurs unset, the bound never falls below the effective minimum: a minOccurs of
        // 3 gives 3, or SchemaType.MIN_OCCURS if that is larger.
        return set(maxOccurs) ? maxOccurs : Math.max(getMinOccursValue(), SchemaType.MIN_OCCURS);
    }

    /** Whether the field may hold a null value. */
    public boolean isNullable() {
        return set(requiredFlag) ? requiredFlag : SchemaType.DEFAULT_NULLABLE;
    }

    public boolean isRequired() {
        return isNullable();
    }

    public Boolean getRequired() {
        return requiredFlag;
    }

    public boolean isRepeated() {
        return set(repeatedFlag) ? repeatedFlag : SchemaType.DEFAULT_IMMUTABLE;
    }

    public Boolean getRepeated() {
        return repeatedFlag;
    }

    public String getStringAttribute(String key) {
        IonValue v = getAnnotation(key);
        // Returns null when the key is missing, the map is null, the value is not text, or it is
        // an Ion null.
        return v instanceof IonText && !v.isNullValue() ? ((IonText) v).stringValue() : null;
    }

    public Boolean getBooleanAttribute(String key) {
        IonValue v = getAnnotation(key);
        return v instanceof IonBool && !v.isNullValue() ? ((IonBool) v).booleanValue() : null;
    }

    @Override
    public String toString() {
        // A named component prints as name, colon and type, so a field named id gives "id:"
        // followed by the type; an unnamed one prints only the type.
        return (name == null ? "" : name + ":") + path;
    }
}
