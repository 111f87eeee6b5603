/*
 * Holds the fields every schema element shares (location, kind, name, major and minor version,
 * title, summary and annotations) for subclasses that build specific elements, together with a
 * directory fixed at construction. Setters return the builder for chaining, and the name and
 * version setters validate their argument against the current location before storing it.
 * getLocation and buildName turn kind, name and version into a path or a VersionedName. clear
 * resets every field except the final directory.
 */
package com.amazon.S.builder;

import com.amazon.S.format.SdlFormat;
import com.amazon.schema.Definition;
import com.amazon.schema.Path2;
import com.amazon.schema.RelationshipRegistry;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.ion.IonValue;

import java.util.HashMap;
import java.util.Map;

public abstract class ElementBuilder {
    private final ReferenceDirectory context;
    private Path2 location;
    private SdlFormat kind;
    private String name;
    private Integer major;
    private Integer minor;
    private String title;
    private String summary;
    private Map<String, IonValue> annotations;

    // Constructors
    // --------------------------------------------------------------------------------------------

    public ElementBuilder() {
        this(null, null);
    }

    public ElementBuilder(ReferenceDirectory context) {
        this(context, null);
    }

    public ElementBuilder(Definition orig) {
        this(null, orig);
    }

    public ElementBuilder(ReferenceDirectory context, Definition orig) {
        if (context == null) {
            // A null directory is replaced by the registry's resolver, so a builder constructed
            // without one still has a directory to work with.
            context = RelationshipRegistry.getResolver();
        }
        this.context = context;
        // annotations is created once and afterwards only cleared, never reassigned, so it stays
        // non-null for the builder's lifetime.
        this.annotations = new HashMap<>();
        this.location = Path2.ROOT;

        if (orig == null) {
            return;
        }

        // Location is copied first because setName, setMajor and setMinor report errors against
        // getLocation.
        setLocation(orig.getLocation());
        setKind(orig.getKind());
        setName(orig.getName());
        setMajor(orig.getMajor());
        setMinor(orig.getMinor());
        setTitle(orig.getTitle());
        setSummary(orig.getSummary());
        setAnnotations(orig.getAnnotations());
    }

    // Accessors
    // --------------------------------------------------------------------------------------------

    public ReferenceDirectory getContext() {
        return context;
    }

    public Path2 getLocation() {
        // With no explicit location but with a name, the path is derived from the versioned name;
        // if building that name throws a SchemaException, the exception is swallowed and the root
        // is returned.
        if (location == Path2.ROOT && name != null) {
            try {
                return new Path2(new VersionedName(kind, name, major, minor));
            } catch (SchemaException ex) {
                return Path2.ROOT;
            }
        }
        return location;
    }

    public SdlFormat getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public Map<String, IonValue> getAnnotations() {
        return annotations;
    }

    public IonValue getAnnotation(String key) {
        return annotations.get(key);
    }

    // Setters
    // --------------------------------------------------------------------------------------------

    public ElementBuilder setLocation(Path2 value) {
        if (value == null) {
            value = Path2.ROOT;
        }
        location = value;
        return this;
    }

    public ElementBuilder setQualifiedName(VersionedName n) {
        if (n == null) {
            kind = null;
            name = null;
            major = null;
            minor = null;
            return this;
        }

        setKind(n.getCatalog());
        setName(n.getName());
        setMajor(n.getMajor());
        setMinor(n.getMinor());
        return this;
    }

    public ElementBuilder setKind(SdlFormat value) {
        kind = value;
        return this;
    }

    public ElementBuilder setName(String value) {
        // Validation runs before assignment, so when the path is derived from the name, an error
        // is reported against the previous name, not the one being set.
        Values.requireFullName(value, null, getLocation());
        name = value;
        return this;
    }

    public ElementBuilder setMajor(Integer value) {
        // The value is validated before the field changes, so a failing call leaves the old
        // version in place; setMinor below works the same way.
        Values.requireNonNegative(value, getLocation());
        major = value;
        return this;
    }

    public ElementBuilder setMinor(Integer value) {
        Values.requireNonNegative(value, getLocation());
        minor = value;
        return this;
    }

    public ElementBuilder setTitle(String value) {
        title = value;
        return this;
    }

    public ElementBuilder setSummary(String value) {
        summary = value;
        return this;
    }

    public ElementBuilder addAnnotation(String key, IonValue value) {
        annotations.put(key, value);
        return this;
    }

    public ElementBuilder addAnnotations(Map<String, IonValue> vals) {
        if (vals == null) {
            return this;
        }

        annotations.putAll(vals);
        return this;
    }

    public ElementBuilder setAnnotations(Map<String, IonValue> vals) {
        // Clearing first makes this a replacement; a null map leaves the builder with no
        // annotations.
        annotations.clear();
        return addAnnotations(vals);
    }

    public ElementBuilder removeAnnotation(String key) {
        annotations.remove(key);
        return this;
    }

    public ElementBuilder clearAnnotations() {
        annotations.clear();
        return this;
    }

    // Builders
    // --------------------------------------------------------------------------------------------

    public ElementBuilder reset() {
        return clear();
    }

    /** Clears this builder's own fields; IonTypeBuilder.reset calls it for the base part. */
    public ElementBuilder clear() {
        // Location returns to the root, so getLocation derives the path from the name again once a
        // name is set.
        location = Path2.ROOT;
        kind = null;
        name = null;
        major = null;
        minor = null;
        title = null;
        summary = null;
        annotations.clear();
        return this;
    }

    public VersionedName buildName() {
        // Without a name there is nothing to version, so null is returned even if kind or version
        // are set.
        if (name == null) {
            return null;
        }

        return new VersionedName(kind, name, major, minor);
    }

    // Static Validators

    public static void validate(Definition def, Path2 location) {
        Values.requireNoNullMapValues(def.getAnnotations(), location);
    }

    public static void validateDefault(Definition def, Path2 location) {
        validateWith(def, null, location);
    }

    public static void validateWith(Definition def, ReferenceDirectory context, Path2 location) {
    }

    /**
     * setFormat, setScope, setContext, addField and addProperty delegate to the setters above;
     * getQualifiedName returns the kind, not a VersionedName.
     */
    public ElementBuilder setFormat(SdlFormat value) {
        return setKind(value);
    }

    public ElementBuilder setScope(SdlFormat value) {
        return setKind(value);
    }

    public SdlFormat getQualifiedName() {
        return getKind();
    }

    public ElementBuilder setContext(Path2 value) {
        return setLocation(value);
    }

    public ElementBuilder addField(String key, IonValue value) {
        return addAnnotation(key, value);
    }

    public ElementBuilder addProperty(String key, IonValue value) {
        return addAnnotation(key, value);
    }

}
