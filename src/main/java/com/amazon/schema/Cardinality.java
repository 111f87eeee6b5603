/*
 * Holds a type reference with optional minimum and maximum occurrence bounds, a label and a map of
 * Ion annotation values, all taken from a ParticleBuilder at construction and never reassigned.
 * Unset bounds are read through minimumValue and maximumValue, which substitute 0 and
 * Integer.MAX_VALUE. The typed property accessors look up one annotation by name and cast it to an
 * Ion string, int or bool. equals and hashCode consider only the kind and the two bounds, never
 * the label or the properties.
 */
package com.amazon.schema;

import com.amazon.S.builder.ParticleBuilder;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

import java.util.Map;

public class Cardinality
{
    public static final int MIN_ZERO = 0;
    public static final int MAX_VALUE = Integer.MAX_VALUE;
    public static final int MAX_LIMIT = Integer.MAX_VALUE;

    /// Implementation

    private final TypeReference            kind;
    private final Integer                  minimum;
    private final Integer                  maximum;
    private final String                   label;
    private final Map<String, IonValue> properties;

    /// Access

    public TypeReference getKind() { return this.kind; }
    public Integer getMinimum()        { return this.minimum; }
    /**
     * Returns the lower bound as a primitive, treating an unset minimum as MIN_ZERO, so a builder
     * that never set minOccurs reads as 0.
     */
    public int minimumValue()
    {
        if (this.minimum == null) return MIN_ZERO;
        return this.minimum;
    }

    public Integer getMaximum()        { return this.maximum; }
    /**
     * Treats an unset maximum as Integer.MAX_VALUE, so an absent upper bound reads as unbounded
     * instead of null.
     */
    public int maximumValue()
    {
        if (this.maximum == null) return MAX_VALUE;
        return this.maximum;
    }
    public String getLabel()             { return this.label; }

    public Map<String, IonValue> getProperties()
    {
        return this.properties;
    }

    /**
     * Returns null both when there is no annotation map and when the name is absent, so callers
     * cannot tell those two cases apart.
     */
    public IonValue property(String name)
    {
        if (this.properties == null) return null;
        return (this.properties.get(name));
    }

    /**
     * The null-map and missing-name checks run before the type check, so absence yields null while
     * a present value of another Ion type throws ClassCastException naming the property.
     */
    public String stringProperty(String name)
    {
        if (this.properties == null) return null;

        IonValue value = this.properties.get(name);
        if (value == null) return null;
        if (value instanceof IonString == false)
            throw new ClassCastException(name + " is not a String");

        return ((IonString)value).stringValue();
    }

    /**
     * Same lookup order as stringProperty, but the value must be an IonInt.
     */
    public Integer integerProperty(String name)
    {
        if (this.properties == null) return null;

        IonValue value = this.properties.get(name);
        if (value == null) return null;
        if (value instanceof IonInt == false)
            throw new ClassCastException(name + " is not an Integer");

        return ((IonInt)value).getValue();
    }

    /**
     * Same lookup order as stringProperty, but the value must be an IonBool.
     */
    public Boolean booleanProperty(String name)
    {
        if (this.properties == null) return null;

        IonValue value = this.properties.get(name);
        if (value == null) return null;
        if (value instanceof IonBool == false)
            throw new ClassCastException(name + " is not a Boolean");

        return ((IonBool)value).getValue();
    }

    /// Hashing

    @Override
    public int hashCode()
    {
        // XORs exactly the fields equals compares, so equal particles hash alike; for example
        // minimum 1 and maximum 1 cancel to 0, leaving only the kind's hash.
        int result = 0;

        if (kind != null) result ^= kind.hashCode();
        if (minimum != null) result ^= minimum;
        if (maximum != null) result ^= maximum;
        return result;
    }

    @Override
    public boolean equals(Object candidate)
    {
        if (candidate == null)           return false;
        if (this == candidate)           return true;

        Cardinality me = this;
        Cardinality other = (Cardinality)candidate;

        // Returns false at the first differing field; two particles that differ only in label or
        // properties still compare equal.
        if (Values.isEqual(me.kind, other.kind) == false) return false;
        if (Values.isEqual((Object)me.minimum, (Object)other.minimum) == false) return false;
        if (Values.isEqual((Object)me.maximum, (Object)other.maximum) == false) return false;

        return true;
    }

    /// Construction

    public static Cardinality create(ParticleBuilder builder)
    {
        return new Cardinality(builder);
    }

    /// Internal construction

    /**
     * Internal constructor for a particle from its builder.
     *
     * @param builder
     * the particle builder holding type, occurrence bounds, name and annotations.
     */
    protected Cardinality(ParticleBuilder builder)
    {
        this.kind = builder.getType();
        this.minimum = builder.getMinOccurs();
        this.maximum = builder.getMaxOccurs();
        this.label = builder.getName();
        // The builder's annotations pass through Values.wrapValueMap before being stored as the
        // properties map.
        this.properties = Values.wrapValueMap(builder.getAnnotations());
    }

    /// Default instance

    private Cardinality()
    {
        // With every field null, minimumValue reports 0, maximumValue reports Integer.MAX_VALUE
        // and every property lookup returns null.
        this.kind = null;
        this.minimum = null;
        this.maximum = null;
        this.label = null;
        this.properties = null;
    }

    /**
     * Shared instance built through the private constructor, so it has no kind and no explicit
     * bounds.
     */
    public static final Cardinality UNBOUNDED = new Cardinality();


    public static final Cardinality ONE_OR_MORE = new ParticleBuilder()
            .setType(TypeReference.VOID)
            .setMinOccurs(MIN_ZERO)
            .setMaxOccurs(MIN_ZERO)
            .build();

    /**
     * Reports the same effective bounds as UNBOUNDED (0 and Integer.MAX_VALUE), but it has a kind
     * and explicit bounds, so equals does not match it to UNBOUNDED.
     */
    public static final Cardinality ZERO_OR_MORE = new ParticleBuilder()
            .setType(TypeReference.ANY)
            .setMinOccurs(MIN_ZERO)
            .setMaxOccurs(MAX_VALUE)
            .build();



}
