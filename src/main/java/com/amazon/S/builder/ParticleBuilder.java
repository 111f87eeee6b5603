/*
 * Builds and validates Cardinality values: an entity's type reference with minimum and maximum
 * occurrence counts, a label and annotations. Unlike the element builders it has no superclass and
 * keeps no directory; build passes the builder to Cardinality.create and then resets it. The
 * structural validator checks the type, both counts and their order against each other, while the
 * context validator only checks the type against a directory. The list forms give each element its
 * index under the path and skip a null list.
 */
package com.amazon.S.builder;

import com.amazon.schema.Cardinality;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.ion.IonValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParticleBuilder {
    /**
     * Only the count setters read this, so it must be set before them for their errors to carry
     * the right path.
     */
    private Path2 location;
    private TypeReference type;
    private Integer minOccurs;
    private Integer maxOccurs;
    private String name;
    /**
     * Created in each constructor and afterwards only cleared, so it is never null.
     */
    private Map<String,IonValue> annotations;

    // Constructors and Utils
    // --------------------------------------------------------------------------------------------

    public ParticleBuilder() {
        annotations = new HashMap<>();
        location = Path2.ROOT;
    }

    public ParticleBuilder(Cardinality orig) {
        annotations = new HashMap<>();
        location = Path2.ROOT;

        if (orig == null) {
            return;
        }

        // Copying happens with location still at the root, so a negative count in orig is reported
        // under the root's min_occurs or max_occurs.
        setType(orig.getKind());
        setMinOccurs(orig.getMinimum());
        setMaxOccurs(orig.getMaximum());
        setName(orig.getLabel());
        setAnnotations(orig.getProperties());
    }

    // Accessors
    // --------------------------------------------------------------------------------------------

    public TypeReference getType() {
        return type;
    }

    public Integer getMinOccurs() {
        return minOccurs;
    }

    public Integer getMaxOccurs() {
        return maxOccurs;
    }

    public String getName() {
        return name;
    }

    public Map<String,IonValue> getAnnotations() {
        return annotations;
    }

    public IonValue getAnnotation(String key) {
        return annotations.get(key);
    }

    // Setters
    // --------------------------------------------------------------------------------------------

    public ParticleBuilder setLocation(Path2 value) {
        if (value == null) {
            value = Path2.ROOT;
        }
        location = value;
        return this;
    }

    public ParticleBuilder setType(TypeReference value) {
        type = value;
        return this;
    }

    public ParticleBuilder setMinOccurs(Integer value) {
        // The count is validated before the field changes, so a failing call leaves the previous
        // value; setMaxOccurs works the same way.
        Values.requireNonNegative(value, location.child("min_occurs"));
        minOccurs = value;
        return this;
    }

    public ParticleBuilder setMaxOccurs(Integer value) {
        Values.requireNonNegative(value, location.child("max_occurs"));
        maxOccurs = value;
        return this;
    }

    public ParticleBuilder setName(String value) {
        this.name = value;
        return this;
    }

    public ParticleBuilder addAnnotation(String key, IonValue val) {
        annotations.put(key, val);
        return this;
    }

    public ParticleBuilder addAnnotations(Map<String,IonValue> vals) {
        if (vals == null) {
            return this;
        }
        annotations.putAll(vals);
        return this;
    }

    public ParticleBuilder setAnnotations(Map<String,IonValue> vals) {
        annotations.clear();
        return addAnnotations(vals);
    }

    public ParticleBuilder removeAnnotation(String key) {
        annotations.remove(key);
        return this;
    }

    public ParticleBuilder clearAnnotations() {
        annotations.clear();
        return this;
    }

    // Builders
    // --------------------------------------------------------------------------------------------

    public Cardinality build() {
        // Cardinality.create reads the builder's state, so reset must follow it.
        Cardinality o = Cardinality.create(this);
        reset();
        return o;
    }

    public ParticleBuilder reset() {
        location = Path2.ROOT;
        type = null;
        minOccurs = null;
        maxOccurs = null;
        name = null;
        // annotations is emptied rather than replaced, keeping the same map object.
        annotations.clear();
        return this;
    }

    // Static Validators

    public static void validateParticle(Cardinality entry, Path2 location) {
        Path2 p = location.child("type");
        // The type must be present before its own validation runs at the same path.
        Values.requireNonNullValue(entry.getKind(), p);
        TypeRefValidator.validateType(entry.getKind(), p);
        Values.requireNonNegative(entry.getMinimum(), location.child("min_occurs"));
        Values.requireNonNegative(entry.getMaximum(), location.child("max_occurs"));
        // Checks the two counts against each other, passing their field names so the error can
        // name them.
        Values.requireOrdered(entry.getMinimum(), entry.getMaximum(), "min_occurs", "max_occurs", location);
        Values.requireNoNullMapValues(entry.getProperties(), location);
    }

    public static void validateParticleDefault(Cardinality entry, Path2 location) {
        validateParticleWith(entry, null, location);
    }

    public static void validateParticleWith(Cardinality entry, ReferenceDirectory context, Path2 location) {
        // Only the type is checked against the directory; counts and annotations are left to
        // validateParticle.
        TypeRefValidator.validateTypeResolved(entry.getKind(), context, location.child("type"));
    }

    public static void validateParticles(List<Cardinality> entries, Path2 location) {
        if (entries == null) {
            return;
        }

        // Each element is validated at its index under location; for example, the third element is
        // checked at child 2.
        int i = 0;
        for (Cardinality element : entries) {
            validateParticle(element, location.child(i++));
        }
    }

    public static void validateParticlesDefault(List<Cardinality> entries, Path2 location) {
        validateParticlesWith(entries, null, location);
    }

    public static void validateParticlesWith(List<Cardinality> entries, ReferenceDirectory context, Path2 location) {
        if (entries == null) {
            return;
        }

        int i = 0;
        for (Cardinality element : entries) {
            validateParticleWith(element, context, location.child(i++));
        }
    }
}
