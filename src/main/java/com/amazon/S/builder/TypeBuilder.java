/*
 * Builds a Component field definition from a name, a type reference, occurrence bounds, nullable
 * and immutable flags, a pattern and a map of extra Ion values keyed by name. Setters store values
 * as given, except that occurrence bounds are checked for non-negativity at once, while the
 * sentinels from Values pass through unchecked. buildAndReset hands the builder to
 * Component.applyFormat and then clears it. The static validate checks a built Component on its
 * own, while validateWith also resolves the type and, when the ancestor has a parent, checks the
 * two flags against the resolved base type.
 */
package com.amazon.S.builder;

import com.amazon.ion.IonValue;
import com.amazon.schema.Component;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;

import java.util.HashMap;
import java.util.Map;

public class TypeBuilder
{
    /**
     * Path2.ROOT stands for no context; getContext may replace it with a path derived from the
     * name.
     */
    private Path2 context;
    private String name;
    private TypeReference type;
    private Integer minOccurs;
    private Integer maxOccurs;
    private Boolean nullable;
    private Boolean immutable;
    private String pattern;
    /**
     * Created in both constructors and afterwards only cleared, never set to null, so the map
     * methods use it without a null check.
     */
    private Map<String, IonValue> children;
    
    /**
     * When the context is still the exact Path2.ROOT instance and a name is set, this builds and
     * stores a path from "unknown." plus the name; for example, name foo gives a path from
     * unknown.foo, and later calls return that stored path. If the name cannot form a
     * VersionedName, the context stays ROOT.
     */
    public Path2 getContext() {
        if (this.context == Path2.ROOT && this.name != null) {
            try {
                if (this.name != null) {
                    this.context = new Path2(new VersionedName(null, "unknown." + this.name, null, null));
                }
            }
            catch (SchemaException ignored) {
                this.context = Path2.ROOT;
            }
        }
        return this.context;
    }
    
    public String getName() {
        return this.name;
    }
    
    public TypeReference getType() {
        return this.type;
    }
    
    public Integer getMinOccurs() {
        return this.minOccurs;
    }
    
    public Integer getMaxOccurs() {
        return this.maxOccurs;
    }
    
    public Boolean getNullable() {
        return this.nullable;
    }
    
    public Boolean getImmutable() {
        return this.immutable;
    }
    
    public String getPattern() {
        return this.pattern;
    }
    
    public Map<String, IonValue> getChildren() {
        return this.children;
    }
    
    /**
     * Returns null for a key with no entry.
     */
    public IonValue getChild(final String key) {
        return this.children.get(key);
    }
    
    /**
     * A null context is stored as Path2.ROOT, which lets getContext derive a path from the name
     * again.
     */
    public TypeBuilder setContext(final Path2 context) {
        this.context = ((context == null) ? Path2.ROOT : context);
        return this;
    }
    
    /**
     * The RESET_STRING sentinel is matched by identity and stored as is, like any other value.
     */
    public TypeBuilder setName(final String name) {
        if (name == Values.RESET_STRING) {
            this.name = Values.RESET_STRING;
            return this;
        }
        this.name = name;
        return this;
    }
    
    public TypeBuilder setType(final TypeReference type) {
        if (type == Values.NO_PATH) {
            this.type = Values.NO_PATH;
            return this;
        }
        this.type = type;
        return this;
    }
    
    /**
     * The NO_INTEGER sentinel, matched by identity, skips the non-negative check. Any other value
     * must pass that check, with its error path built from getContext, so a name set earlier
     * shapes that path.
     */
    public TypeBuilder setMinOccurs(final Integer minOccurs) {
        if (minOccurs == Values.NO_INTEGER) {
            this.minOccurs = Values.NO_INTEGER;
            return this;
        }
        Values.requireNonNegative(minOccurs, this.getContext().child("min_occurs"));
        this.minOccurs = minOccurs;
        return this;
    }
    
    public TypeBuilder setMaxOccurs(final Integer maxOccurs) {
        if (maxOccurs == Values.NO_INTEGER) {
            this.maxOccurs = Values.NO_INTEGER;
            return this;
        }
        Values.requireNonNegative(maxOccurs, this.getContext().child("max_occurs"));
        this.maxOccurs = maxOccurs;
        return this;
    }
    
    public TypeBuilder setNullable(final Boolean nullable) {
        if (nullable == Values.NO_BOOLEAN) {
            this.nullable = Values.NO_BOOLEAN;
            return this;
        }
        this.nullable = nullable;
        return this;
    }
    
    public TypeBuilder setImmutable(final Boolean immutable) {
        if (immutable == Values.NO_BOOLEAN) {
            this.immutable = Values.NO_BOOLEAN;
            return this;
        }
        this.immutable = immutable;
        return this;
    }
    
    public TypeBuilder setPattern(final String pattern) {
        if (pattern == Values.RESET_STRING) {
            this.pattern = Values.RESET_STRING;
            return this;
        }
        this.pattern = pattern;
        return this;
    }
    
    /**
     * HashMap accepts a null value here; validate rejects null map values later.
     */
    public TypeBuilder addChild(final String key, final IonValue val) {
        this.children.put(key, val);
        return this;
    }
    
    public TypeBuilder addChildren(final Map<String, IonValue> params) {
        if (params == null) {
            return this;
        }
        this.children.putAll(params);
        return this;
    }
    
    /**
     * Clears first, so setChildren(null) leaves an empty map.
     */
    public TypeBuilder setChildren(final Map<String, IonValue> params) {
        this.children.clear();
        return this.addChildren(params);
    }
    
    public TypeBuilder removeChild(final String key) {
        this.children.remove(key);
        return this;
    }
    
    public TypeBuilder clearChildren() {
        this.children.clear();
        return this;
    }
    
    /**
     * Builds from the current state before reset clears it.
     */
    public Component buildAndReset() {
        final Component result = Component.applyFormat(this);
        this.reset();
        return result;
    }
    
    /**
     * Clears the map in place instead of replacing it, keeping children non-null.
     */
    public TypeBuilder reset() {
        this.context = Path2.ROOT;
        this.name = null;
        this.type = null;
        this.minOccurs = null;
        this.maxOccurs = null;
        this.nullable = null;
        this.immutable = null;
        this.pattern = null;
        this.children.clear();
        return this;
    }
    
    public TypeBuilder() {
        this.context = Path2.ROOT;
        this.children = new HashMap<String, IonValue>();
    }
    
    /**
     * Copies a Component field by field: path to type, required flag to nullable, repeated flag to
     * immutable, type name to pattern, and attributes to children. The name is set first, so if a
     * negative occurrence count makes setMinOccurs or setMaxOccurs throw, the error path is
     * derived from that name.
     */
    public TypeBuilder(final Component that) {
        this.context = Path2.ROOT;
        this.children = new HashMap<String, IonValue>();
        if (that == null) {
            return;
        }
        this.setName(that.getName());
        this.setType(that.getPath());
        this.setMinOccurs(that.getMinOccurs());
        this.setMaxOccurs(that.getMaxOccurs());
        this.setNullable(that.getRequiredFlag());
        this.setImmutable(that.getRepeatedFlag());
        this.setPattern(that.getTypeName());
        this.setChildren(that.getAttributes());
    }
    
    /**
     * Rejects the NO_PATH sentinel by identity before any other type check, and reports it at
     * context.child("type").
     */
    public static void validate(final Component self, final Path2 context) {
        final Path2 typeContext = context.child("type");
        if (self.getPath() == Values.NO_PATH) {
            throw new SchemaException("value must not be RESET_REFERENCE", typeContext);
        }
        TypeRefValidator.validateType(self.getPath(), typeContext);
        Values.requireNonNegative(self.getMinOccurs(), context.child("min_occurs"));
        Values.requireNonNegative(self.getMaxOccurs(), context.child("max_occurs"));
        // Runs only after both bounds have passed their non-negative checks, and names both
        // fields.
        Values.requireOrdered(self.getMinOccurs(), self.getMaxOccurs(), "min_occurs", "max_occurs", context);
        Values.requireNoNullMapValues(self.getAttributes(), context);
    }
    
    public static void validateDefault(final Component self, final SchemaType ancestor, final Path2 context) {
        validateWith(self, ancestor, null, context);
    }
    
    /**
     * ancestor must not be null, because its parent is read. The flag checks run only when the
     * Component has a type path and the ancestor has a parent; resolveRef then throws
     * NotFoundException if the named type cannot be found.
     */
    public static void validateWith(final Component self, final SchemaType ancestor, final ReferenceDirectory scope, final Path2 context) {
        TypeRefValidator.validateTypeResolved(self.getPath(), scope, context.child("type"));
        if (self.getPath() != null && ancestor.getParent() != null) {
            final SchemaType selfType = self.getPath().resolveRef().getBaseType();
            Values.requireNotOverridden(self.getRequiredFlag(), selfType.getNullable(), context.child("nullable"));
            Values.requireNotOverridden(self.getRepeatedFlag(), selfType.getImmutable(), context.child("immutable"));
        }
    }
}
