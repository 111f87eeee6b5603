package com.amazon.schema;

import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.format.FormatType;
import com.amazon.S.format.SdlFormat;
import com.amazon.ion.IonSexp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inherits naming, lookup, annotations and the bind/convert hooks from Definition; buildName,
 * getVersionedName and getAnnotation used below come from there.
 */
public class SchemaType extends Definition {

    /**
     * Filled by getLineage on its first call and never cleared, so later changes reachable through
     * the parent references are not reflected; volatile so a list set by one thread is seen whole
     * by others.
     */
    private volatile List<SchemaType> cachedLineage = null;

    
    /**
     * Passes a null directory to the two-argument form.
     */
    public static SchemaType resolve(VersionedName name) {
        return resolve(null, name);
    }

    
    /**
     * Returns null when Definition.resolve finds nothing, and throws ClassCastException when the
     * name belongs to a definition that is not a type, so null always means "absent", never "wrong
     * kind".
     */
    public static SchemaType resolve(ReferenceDirectory dir, VersionedName name) {
        Definition def = Definition.resolve(dir, name);
        if (def == null) {
            return null;
        }
        if (!(def instanceof SchemaType)) {
            throw new ClassCastException(name + " is not a Type");
        }
        return (SchemaType)def;
    }

    
    /**
     * Passes a null directory to the two-argument form.
     */
    public static SchemaType find(VersionedName name) {
        return find(null, name);
    }

    
    /**
     * Same contract as resolve, but built on Definition.find: null for no match,
     * ClassCastException for a non-type match.
     */
    public static SchemaType find(ReferenceDirectory dir, VersionedName name) {
        Definition def = Definition.find(dir, name);
        if (def == null) {
            return null;
        }
        if (!(def instanceof SchemaType)) {
            throw new ClassCastException(name + " is not a Type");
        }
        return (SchemaType)def;
    }


    // Returned by the legacy accessor when the union list is present but empty
    private static final List<TypeReference> VOID_REF_LIST
            = Collections.<TypeReference>singletonList(TypeReference.VOID);

    
    /**
     * The inheriting boolean getters use these as plain true/false defaults: isClosed falls back
     * to DEFAULT_OPEN (true), while isOpen, isOpenValuesEnabled and isOpenAnnotationsEnabled fall
     * back to DEFAULT_CLOSED (false).
     */
    public static final boolean DEFAULT_OPEN = true;

    
    public static final boolean DEFAULT_CLOSED = false;

    
    @Deprecated
    public static final boolean LEGACY_OPEN = SchemaType.DEFAULT_CLOSED;

    
    @Deprecated
    public static final boolean LEGACY_CLOSED = SchemaType.DEFAULT_CLOSED;

    
    /**
     * Refers to MAX_COUNT before its declaration, which Java allows because both are compile-time
     * constants; the value is Integer.MAX_VALUE.
     */
    public static final int MAX_OCCURS = SchemaType.MAX_COUNT;

    
    public static final int MAX_COUNT = Integer.MAX_VALUE;

    
    /**
     * Raw bytes the single marker value in MARKER_VALUES is built from; that list is their only
     * reader.
     */
    private static final byte[] MARKER_BYTES = { (byte)0xef, (byte)0x34, (byte)0xc1, (byte)0x9a,
                                                 (byte)0x00, (byte)0xea };

    // Single value that no real data should match; stands in for an empty value list
    private static final List<IonValue> MARKER_VALUES
            = Collections.<IonValue>singletonList(Values.factory.e(MARKER_BYTES));

    
    public static final boolean DEFAULT_NULLABLE = false;

    // Annotation that no real data should carry; stands in for an empty annotation list
    private static final List<String> MARKER_ANNOTATIONS
            = Collections.singletonList("---really----unlikely---annotation---");

    
    public static final boolean DEFAULT_IMMUTABLE = true;

    
    /**
     * Fallback of getMinLengthValue when no type in the chain sets a minimum length.
     */
    public static final long MIN_LENGTH = 0L;

    
    public static final long MAX_LENGTH = Long.MAX_VALUE;

    
    public static final long MAX_UTF8_LENGTH = Long.MAX_VALUE;

    
    public static final long MIN_UTF8_LENGTH = 0L;

    
    public static final long MAX_PRECISION_LONG = Long.MAX_VALUE;

    
    public static final long MAX_SCALE_LONG = Long.MAX_VALUE;

    
    /**
     * Also the fallback of getMinPrecisionValue, so an unset minimum precision reads as 1.
     */
    public final static int MIN_OCCURS = 1;

    
    public static final int MAX_PRECISION_INT = Integer.MAX_VALUE;

    
    public static final int MAX_SCALE_INT = Integer.MAX_VALUE;

    
    /**
     * Fallback of getMinScaleValue; scale bounds may be negative, so the range runs down to
     * Integer.MIN_VALUE.
     */
    public static final int MIN_SCALE_INT = Integer.MIN_VALUE;

    
    public static final int MIN_PRECISION_INT = Integer.MIN_VALUE;

    
    public static final int MAX_OPEN_CONTENT_OCCURS = Integer.MAX_VALUE;

    
    public static final int MAX_VALUE_INT = Integer.MAX_VALUE;

    
    public static final boolean DEFAULT_TRUE_FLAG = true;

    
    public static final boolean DEFAULT_FALSE_FLAG = false;

    /**
     * Set lazily by getResolved under this object's lock; protected, so subclasses can also read
     * or preset it.
     */
    protected SchemaType resolved = null;

    /**
     * Every constraint below is final and may be null; null means "not set here", which the
     * inheriting getters treat as "ask the parent", so a null must never be replaced by a default
     * at construction.
     */
    private final IonType ionType;
    private final TypeReference ionDataType;
    private final TypeReference base;
    private final TypeReference superType;
    private final List<TypeReference> unionTypes;
    private final List<TypeReference> intersectionTypes;
    private final List<Component> fields;
    private final List<String> stringValues;
    private final Boolean nullable;
    private final TypeReference template;
    private final List<Component> elements;
    private final List<TypeReference> invalidElements;
    private final Boolean open;
    private final TypeReference openContentType;
    private final Integer openContentMaxOccurs;
    private final List<IonValue> values;
    private final List<IonValue> invalidValues;
    private final Boolean openValuesEnabled;
    private final List<String> keys;
    private final List<String> annotations2;
    private final Boolean closed;
    private final IonValue minValue;
    private final IonValue maxValue;
    private final IonValue minValueExclusive;
    private final IonValue maxValueExclusive;
    private final Long minLength;
    private final Long maxLength;
    private final Long minUtf8ByteLength;
    private final Long maxUtf8ByteLength;
    private final Integer minPrecision;
    private final Integer maxPrecision;
    private final Integer minScale;
    private final Integer maxScale;
    private final IonSexp constraint;
    private final Boolean immutable;
    private final Boolean openAnnotationsEnabled;
    private final IonSexp typeAnnotation;
    private final String description;
    private final List<KeyDefinition> constraints;

    /**
     * Read and set by bind to stop nested or repeated validation of this type.
     */
    private volatile boolean validating = false;

    
    /**
     * Keeps "absent" and "present but empty" apart for this accessor: null becomes an empty list,
     * while an empty union becomes the one-element list holding TypeReference.VOID, so the result
     * is empty only when no union is declared.
     */
    @Deprecated
    public List<TypeReference> getUnionTypesLegacy() {
        if (unionTypes == null) {
            return Collections.emptyList();
        } else if (unionTypes.isEmpty()) {
            return VOID_REF_LIST;
        } else {
            return unionTypes;
        }
    }

    
    /**
     * Returns the raw field, null when this type declares no union; use isUnion to ask whether an
     * ancestor does.
     */
    public List<TypeReference> getUnionTypes() {
            return unionTypes;
    }

    
    public List<TypeReference> getIntersectionTypes() {
            return intersectionTypes;
    }

    
    /**
     * Null becomes an empty list; unlike getUnionTypesLegacy, an empty field list is returned as
     * it is.
     */
    @Deprecated
    public List<Component> getFieldsLegacy() {
        if (fields == null) {
            return Collections.emptyList();
        } else {
            return fields;
        }
    }

    
    public List<Component> getFields() {
            return fields;
    }

    
    /**
     * Linear scan of this type's own fields only, returning the first whose name equals the
     * argument; a null name never matches, so it yields null.
     */
    public Component getFieldByName(String name) {
        if (fields == null) {
            return null;
        }
        for (final Component element : fields) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }


    
    @Deprecated
    public List<String> getStringValuesLegacy() {
        if (stringValues == null) {
            return Collections.emptyList();
        } else {
            return stringValues;
        }
    }

    
    public List<String> getStringValues() {
            return stringValues;
    }

    
    public Boolean getNullable() {
            return nullable;
    }

    
    /**
     * Walks this type and then each resolved parent, returning the first nullable flag that is
     * set. Example: A sets nothing, its base B sets true, so A.isNullable() is true; with no flag
     * anywhere it is DEFAULT_NULLABLE (false). The parent chain must end, or the loop never
     * returns.
     */
    public boolean isNullable() {
        SchemaType type = this;
        for (;;) {
            Boolean nullable = type.getNullable();
            if (nullable != null) {
                return nullable;
            }
            if (type.getParent() == null) {
                return DEFAULT_NULLABLE;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }
    
    public TypeReference getTemplate() {
            return template;
    }

    
    @Deprecated
    public List<Component> getElementsLegacy() {
        if (elements == null) {
            return Collections.emptyList();
        } else {
            return elements;
        }
    }

    
    public List<Component> getElements() {
            return elements;
    }

    
    /**
     * With no elements the call goes to an empty list, so any index throws
     * IndexOutOfBoundsException, the same kind of failure as an out-of-range index on a real list.
     */
    public Component getElement(final int index) {
        if (elements == null) {
            return Collections.<Component>emptyList().get(index);
        } else {
            return elements.get(index);
        }
    }

    
    @Deprecated
    public List<TypeReference> getInvalidElementsLegacy() {
        if (invalidElements == null) {
            return Collections.emptyList();
        } else {
            return invalidElements;
        }
    }

    
    public List<TypeReference> getInvalidElements() {
            return invalidElements;
    }

    
    public Boolean getOpen() {
            return open;
    }

    
    /**
     * Same walk as isNullable over the open flag; with nothing set in the chain the result is
     * DEFAULT_CLOSED, that is false.
     */
    public boolean isOpen() {
        SchemaType type = this;
        for (;;) {
            Boolean open = type.getOpen();
            if (open != null) {
                return open;
            }
            if (type.getParent() == null) {
                return DEFAULT_CLOSED;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public TypeReference getOpenContentType() {
            return openContentType;
    }

    
    public Integer getOpenContentMaxOccurs() {
            return openContentMaxOccurs;
    }

    
    /**
     * Unlike the other inheriting getters, this loop follows only ionDataType links, not
     * getParent, so a type reached only through base or superType is never consulted. With no
     * count found the result is MAX_OPEN_CONTENT_OCCURS (Integer.MAX_VALUE).
     */
    public int getOpenContentMaxOccursValue() {
        SchemaType type = this;
        for (;;) {
            Integer maxOccurs = type.getOpenContentMaxOccurs();
            if (maxOccurs != null) {
                return maxOccurs;
            }
            if (type.getIonDataType() == null) {
                return MAX_OPEN_CONTENT_OCCURS;
            } else {
                type = type.getIonDataType().resolveRef();
            }
        }
    }

    
    /**
     * Null becomes an empty list, and an empty value list becomes MARKER_VALUES, a one-element
     * list, so callers of this accessor never see an empty list for a declared but empty value
     * set.
     */
    @Deprecated
    public List<IonValue> getValuesLegacy() {
            if (values == null) {
                    return Collections.emptyList();
            } else if (values.isEmpty()) {
                    return MARKER_VALUES;
            } else {
                    return values;
            }
    }

    
    public List<IonValue> getValues() {
            return values;
    }

    
    @Deprecated
    public List<IonValue> getInvalidValuesLegacy() {
        if (invalidValues == null) {
            return Collections.emptyList();
        } else {
            return invalidValues;
        }
    }

    
    public List<IonValue> getInvalidValues() {
            return invalidValues;
    }

    
    public Boolean getOpenValuesEnabled() {
        return openValuesEnabled;
    }

    
    /**
     * Same walk over openValuesEnabled; defaults to false when the chain sets nothing.
     */
    public boolean isOpenValuesEnabled() {
        SchemaType type = this;
        for (;;) {
            Boolean openValues = type.getOpenValuesEnabled();
            if (openValues != null) {
                return openValues;
            }
            if (type.getParent() == null) {
                return DEFAULT_CLOSED;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    /**
     * Mirrors getValuesLegacy: null gives an empty list, an empty key list gives the one-element
     * MARKER_ANNOTATIONS list, anything else is returned unchanged.
     */
    @Deprecated
    public List<String> getKeysLegacy() {
        if (keys == null) {
            return Collections.emptyList();
        } else if (keys.isEmpty()) {
            return MARKER_ANNOTATIONS;
        } else {
            return keys;
        }
    }

    
    public List<String> getKeys() {
            return keys;
    }

    
    @Deprecated
    public List<String> getAnnotations2Legacy() {
        if (annotations2 == null) {
            return Collections.emptyList();
        } else {
            return annotations2;
        }
    }

    
    public List<String> getAnnotations2() {
            return annotations2;
    }

    
    public Boolean getClosed() {
        return closed;
    }

    
    /**
     * Same walk over the closed flag, but the fallback is DEFAULT_OPEN, so an unset chain reads as
     * closed (true), the opposite default to isOpen.
     */
    public boolean isClosed() {
        SchemaType type = this;
        for (;;) {
            Boolean closed = type.getClosed();
            if (closed != null) {
                return closed;
            }
            if (type.getParent() == null) {
                return DEFAULT_OPEN;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public IonValue getMinValue() {
        return minValue;
    }

    
    public IonValue getMaxValue() {
        return maxValue;
    }

    
    public IonValue getMinValueExclusive() {
        return minValueExclusive;
    }

    
    public IonValue getMaxValueExclusive() {
        return maxValueExclusive;
    }

    
    public Long getMinLength() {
        return minLength;
    }

    
    /**
     * Each …Value getter from here follows the same walk: the first type in the chain that sets
     * the bound wins. Example: C sets no minimum, its parent B sets 3, B's parent sets 5, so the
     * result is 3; with none set it is MIN_LENGTH, 0.
     */
    public long getMinLengthValue() {
        SchemaType type = this;
        for (;;) {
            Long minLength = type.getMinLength();
            if (minLength != null) {
                return minLength;
            }
            if (type.getParent() == null) {
                return MIN_LENGTH;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Long getMaxLength() {
        return maxLength;
    }

    
    /**
     * Defaults to MAX_LENGTH (Long.MAX_VALUE), so an unbounded chain imposes no upper limit.
     */
    public long getMaxLengthValue() {
        SchemaType type = this;
        for (;;) {
            Long maxLength = type.getMaxLength();
            if (maxLength != null) {
                return maxLength;
            }
            if (type.getParent() == null) {
                return MAX_LENGTH;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Long getMinUtf8ByteLength() {
        return minUtf8ByteLength;
    }

    
    /**
     * Byte-length bounds inherit separately from character-length bounds; the fallback is 0.
     */
    public long getMinUtf8ByteLengthValue() {
        SchemaType type = this;
        for (;;) {
            Long minLength = type.getMinUtf8ByteLength();
            if (minLength != null) {
                return minLength;
            }
            if (type.getParent() == null) {
                return MIN_UTF8_LENGTH;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Long getMaxUtf8ByteLength() {
        return maxUtf8ByteLength;
    }

    
    /**
     * Falls back to MAX_UTF8_LENGTH (Long.MAX_VALUE) when no type sets it.
     */
    public long getMaxUtf8ByteLengthValue() {
        SchemaType type = this;
        for (;;) {
            Long maxLength = type.getMaxUtf8ByteLength();
            if (maxLength != null) {
                return maxLength;
            }
            if (type.getParent() == null) {
                return MAX_UTF8_LENGTH;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Integer getMinPrecision() {
        return minPrecision;
    }

    
    /**
     * The fallback here is MIN_OCCURS, 1, rather than MIN_PRECISION_INT.
     */
    public int getMinPrecisionValue() {
        SchemaType type = this;
        for (;;) {
            Integer minPrecision = type.getMinPrecision();
            if (minPrecision != null) {
                return minPrecision;
            }
            if (type.getParent() == null) {
                return MIN_OCCURS;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Integer getMaxPrecision() {
        return maxPrecision;
    }

    
    /**
     * Falls back to MAX_PRECISION_INT (Integer.MAX_VALUE).
     */
    public int getMaxPrecisionValue() {
        SchemaType type = this;
        for (;;) {
            Integer maxPrecision = type.getMaxPrecision();
            if (maxPrecision != null) {
                return maxPrecision;
            }
            if (type.getParent() == null) {
                return MAX_PRECISION_INT;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Integer getMinScale() {
        return minScale;
    }

    
    /**
     * Falls back to MIN_SCALE_INT (Integer.MIN_VALUE), so an unset chain allows any scale from
     * below.
     */
    public int getMinScaleValue() {
        SchemaType type = this;
        for (;;) {
            Integer minScale = type.getMinScale();
            if (minScale != null) {
                return minScale;
            }
            if (type.getParent() == null) {
                return MIN_SCALE_INT;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Integer getMaxScale() {
        return maxScale;
    }

    
    /**
     * Falls back to MAX_SCALE_INT (Integer.MAX_VALUE).
     */
    public int getMaxScaleValue() {
        SchemaType type = this;
        for (;;) {
            Integer maxScale = type.getMaxScale();
            if (maxScale != null) {
                return maxScale;
            }
            if (type.getParent() == null) {
                return MAX_SCALE_INT;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public IonSexp getConstraint() {
        return constraint;
    }

    
    public Boolean getImmutable() {
        return immutable;
    }

    
    /**
     * Same walk over the immutable flag; defaults to DEFAULT_IMMUTABLE, true.
     */
    public boolean isImmutable() {
        SchemaType type = this;
        for (;;) {
            Boolean immutable = type.getImmutable();
            if (immutable != null) {
                return immutable;
            }
            if (type.getParent() == null) {
                return DEFAULT_IMMUTABLE;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public Boolean getOpenAnnotationsEnabled() {
        return openAnnotationsEnabled;
    }

    
    /**
     * Same walk over openAnnotationsEnabled; defaults to false.
     */
    public boolean isOpenAnnotationsEnabled() {
        SchemaType type = this;
        for (;;) {
            Boolean openAnnotations = type.getOpenAnnotationsEnabled();
            if (openAnnotations != null) {
                return openAnnotations;
            }
            if (type.getParent() == null) {
                return SchemaType.DEFAULT_CLOSED;
            } else {
                type = type.getParent().resolveRef();
            }
        }
    }

    
    public IonSexp getTypeAnnotation() {
        return typeAnnotation;
    }

    public String getDescription() {
        return description;
    }

    
    public List<KeyDefinition> getConstraints() {
        return constraints;
    }

    /**
     * Returns the first key definition whose type equals the argument, skipping entries with a
     * null type; a null argument therefore never matches and the result is null.
     */
    public KeyDefinition getConstraintByType(final String type) {
        if (constraints == null) {
            return null;
        }
        for (final KeyDefinition keyDef : constraints) {
            if (keyDef.getType() == null) {
                continue;
            }
            if (!keyDef.getType().equals(type)) {
                continue;
            }
            return keyDef;
        }
        return null;
    }

    /**
     * Returns the first key definition named "primary" from this type's own list; inherited key
     * definitions are not searched.
     */
    public KeyDefinition getPrimaryConstraint() {
        if (constraints == null) {
            return null;
        }
        for (final KeyDefinition keyDef : constraints) {
            if (!keyDef.getName().equals("primary")) {
                continue;
            }
            return keyDef;
        }
        return null;
    }

    
    /**
     * Starting with this type, climbs parents until one declares a union or intersection list
     * (even an empty one) and returns that type; if none does, the root of the chain is returned.
     */
    public SchemaType getNonUnionType() {
        SchemaType type = this;
        while ((type.unionTypes == null) && (type.intersectionTypes == null)) {
            TypeReference parent = type.getParent();
            if (parent == null) {
                return type;
            } else {
                type = parent.resolveRef();
            }
        }
        return type;
    }
    
    /**
     * Returns the first type in the chain, starting here, that fixes a kind by setting a union
     * list, an intersection list or an Ion type; a chain that sets none yields its root. Example:
     * T sets nothing and its base is the int builtin, so the int builtin is returned. Every kind
     * query below relies on this.
     */
    public SchemaType getDefiningAncestor() {
        SchemaType type = this;
        while ((type.unionTypes == null) && (type.intersectionTypes == null) && (type.ionType == null)) {
            TypeReference parent = type.getParent();
            if (parent == null) {
                return type;
            } else {
                type = parent.resolveRef();
            }
        }
        return type;
    }

    /**
     * Null covers four cases: union, intersection, no Ion type at all (as for ANY) and
     * IonType.NULL (as for VOID); only a concrete non-null Ion type is returned.
     */
    public IonType getIonTypeOrNull() {
        SchemaType ancestor = this.getDefiningAncestor();
        if (ancestor.unionTypes != null) {
            return null;
        }
        if (ancestor.intersectionTypes != null) {
            return null;
        }
        if (ancestor.ionType == null) {
            return null;
        }
        if (ancestor.ionType == IonType.NULL) {
            return null;
        }
        return ancestor.ionType;
    }

    public boolean hasIonType() {
        IonType ionType = this.getIonTypeOrNull();
        if (ionType == null) {
            return false;
        }
        return true;
    }

    /**
     * Because getIonTypeOrNull already maps NULL to null, that case never reaches the switch. The
     * default branch throws for any IonType constant not listed, naming the type and this schema
     * type.
     */
    public boolean isScalar() {
        IonType type = this.getIonTypeOrNull();
        if (type == null) {
            return false;
        }
        switch (type) {
            case NULL:
                return false;
            case BOOL:
                return true;
            case INT:
                return true;
            case FLOAT:
                return true;
            case DECIMAL:
                return true;
            case TIMESTAMP:
                return true;
            case SYMBOL:
                return true;
            case STRING:
                return true;
            case CLOB:
                return true;
            case BLOB:
                return true;
            case LIST:
                return false;
            case SEXP:
                return false;
            case STRUCT:
                return false;
            case DATAGRAM:
                return false;
            default:
                throw new IllegalStateException("Unknown value type " + type
                        + " in (ancestor of) type " + this);
        }
    }

    /**
     * Mirror of isScalar: true only for LIST, SEXP, STRUCT and DATAGRAM; types without a concrete
     * Ion type are neither scalar nor container.
     */
    public boolean isContainer() {
        IonType type = this.getIonTypeOrNull();
        if (type == null) {
            return false;
        }
        switch (type) {
            case NULL:
                return false;
            case BOOL:
                return false;
            case INT:
                return false;
            case FLOAT:
                return false;
            case DECIMAL:
                return false;
            case TIMESTAMP:
                return false;
            case SYMBOL:
                return false;
            case STRING:
                return false;
            case CLOB:
                return false;
            case BLOB:
                return false;
            case LIST:
                return true;
            case SEXP:
                return true;
            case STRUCT:
                return true;
            case DATAGRAM:
                return true;
            default:
                throw new IllegalStateException("Unknown value type " + type
                        + " in (ancestor of) type " + this);
        }
    }

    /**
     * True when the defining ancestor sets none of union, intersection or Ion type, which holds
     * for ANY, EMPTY and any chain of types that only add constraints to them.
     */
    public boolean isAny() {
        SchemaType ancestor = this.getDefiningAncestor();
        return ((ancestor.unionTypes == null)
                && (ancestor.intersectionTypes == null)
                && (ancestor.ionType == null));
    }

    
    /**
     * True only when the defining ancestor's Ion type is NULL, as for VOID and types derived from
     * it.
     */
    public boolean isNull() {
        SchemaType ancestor = getDefiningAncestor();
        return (ancestor.ionType == IonType.NULL);
    }

    
    public boolean isUnion() {
        SchemaType ancestor = getDefiningAncestor();
        return (ancestor.unionTypes != null);
    }

    
    public boolean isIntersection() {
        SchemaType ancestor = getDefiningAncestor();
        return (ancestor.intersectionTypes != null);
    }


    
    /**
     * With no format, a FormatType is unwrapped to the type it carries and any other type is
     * returned as is; with a format, the choice is left entirely to format.resolveType.
     */
    public SchemaType toFormat(SdlFormat format) {
        if (format == null) {
            if (this instanceof FormatType) {
                return ((FormatType) this).getType();
            } else {
                return this;
            }
        } else {
            return format.resolveType(this);
        }
    }

    // Lazily created and cached
    public synchronized SchemaType getResolved() {
        // Created at most once per instance, since the check and assignment run under this
        // object's lock; later calls return the same object.
        if (resolved == null) {
            resolved = ProxyFactory.getInstance().wrapQuery( this );
        }
        return resolved;
    }

    public SchemaType getSelf() {
        return this;
    }

    @Override
    public String toString() {
        // Prefixes Definition's text with "type::" so types are told apart from other definitions
        // in output.
        return "type::" + super.toString();
    }

    
    public IonType getIonType() { return ionType; }
    
    /**
     * Builds the name only when the builder carries one, so an anonymous type is valid but
     * unnamed; createUnlinked never builds a name.
     */
    public static SchemaType create(IonTypeBuilder builder) {
        SchemaType self = new SchemaType(builder);

        
        if (builder.getName() != null) {
            self.buildName();
        }

        return self;
    }
    
    public static SchemaType createUnlinked(IonTypeBuilder builder) {
        return new SchemaType(builder);
    }

    /**
     * Every public factory and the builtins pass through here; reading all fields before
     * validating means validateSchema sees a fully assigned object.
     */
    protected SchemaType(IonTypeBuilder builder) {
        super(builder);
        ionType = builder.getIonType();
        ionDataType = builder.getIonDataType();
        base = builder.getBase();
        superType = builder.getSuperType();
        // Lists go through Values.unmodifiableListCopy, value lists through Values.wrapValues and
        // single Ion values through Values.copyValue; constraints is the one list stored exactly
        // as the builder returns it.
        unionTypes = Values.unmodifiableListCopy(builder.getUnionTypes());
        intersectionTypes = Values.unmodifiableListCopy(builder.getIntersectionTypes());
        fields = Values.unmodifiableListCopy(builder.getFields());
        stringValues = Values.unmodifiableListCopy(builder.getStringValues());
        nullable = builder.getNullable();
        template = builder.getTemplate();
        elements = Values.unmodifiableListCopy(builder.getElements());
        invalidElements = Values.unmodifiableListCopy(builder.getInvalidElements());
        open = builder.getOpen();
        openContentType = builder.getOpenContentType();
        openContentMaxOccurs = builder.getOpenContentMaxOccurs();
        values = Values.wrapValues(builder.getValues());
        invalidValues = Values.wrapValues(builder.getInvalidValues());
        openValuesEnabled = builder.getOpenValuesEnabled();
        keys = Values.unmodifiableListCopy(builder.getKeys());
        annotations2 = Values.unmodifiableListCopy(builder.getAnnotations2());
        closed = builder.getClosed();
        minValue = Values.copyValue(builder.getMinValue());
        maxValue = Values.copyValue(builder.getMaxValue());
        minValueExclusive = Values.copyValue(builder.getMinValueExclusive());
        maxValueExclusive = Values.copyValue(builder.getMaxValueExclusive());
        minLength = builder.getMinLength();
        maxLength = builder.getMaxLength();
        minUtf8ByteLength = builder.getMinUtf8ByteLength();
        maxUtf8ByteLength = builder.getMaxUtf8ByteLength();
        minPrecision = builder.getMinPrecision();
        maxPrecision = builder.getMaxPrecision();
        minScale = builder.getMinScale();
        maxScale = builder.getMaxScale();
        // The casts through IonValue let the same copy helper serve both sexp fields; the result
        // is cast back to IonSexp.
        constraint = (IonSexp) Values.copyValue((IonValue) builder.getConstraint());
        immutable = builder.getImmutable();
        openAnnotationsEnabled = builder.getOpenAnnotationsEnabled();
        typeAnnotation = (IonSexp) Values.copyValue((IonValue) builder.getTypeAnnotation());
        description = builder.getDescription();
        constraints = builder.getConstraints();

        
        // Runs on every construction, builtins included; if it throws, the constructor fails and
        // no factory method returns a type.
        IonTypeBuilder.validateSchema(this, builder.getPath());
    }

    /**
     * Checks this type against its parent in the given directory. It runs once per instance: after
     * a successful bind, later calls return at once.
     */
    @Override
    public void bind(ReferenceDirectory dir, Path2 path) {
        // Guards against re-entry while validation is in progress
        if (validating) {
            return;
        }

        try {
            // The flag is raised before validating, so a bind on this same type reached from
            // inside validation returns immediately instead of recursing.
            validating = true;

            IonTypeBuilder.validateSchemaWithParent(this, dir, path);
        } catch (RuntimeException cause) {
            // Clearing the flag before rethrowing lets a later bind run validation again after a
            // failure.
            validating = false;
            throw cause;
        }
    }

    /**
     * Must stay declared above the builtin constants: static initializers run in source order and
     * builtin() appends here, after which the static block swaps in an unmodifiable view.
     */
    private static List<SchemaType> builtins = new ArrayList<SchemaType>();

    
    public static List<SchemaType> getBuiltins() {
        return builtins;
    }

    
    /**
     * Scans the builtins in declaration order; IonType.NULL and DATAGRAM find nothing and give
     * null, because VOID and ANY both report a null Ion type.
     */
    public static SchemaType forIonType(IonType ionType) {
        if (ionType == null) {
        	return null;
        } 
        
        for (SchemaType schemaType : builtins) {
            if (schemaType.getIonTypeOrNull() == ionType) {
                return schemaType;
            }
        }
        
        return null;
    }

    
    /**
     * A null reference gives null; any Ion null, such as a typed null int, gives ANY rather than
     * the int builtin; other values map to the builtin for their Ion type, and a datagram finds
     * none.
     */
    public static SchemaType forValue(IonValue ionValue) {
        if (ionValue == null) {
            return null;
        }
        if (ionValue.isNullValue()) {
            return ANY;
        }
        IonType ionType = ionValue.getType();
        // Any value of Ion type NULL also maps to ANY, alongside the isNullValue check above.
        if (ionType == IonType.NULL) {
            return ANY;
        }
        for (SchemaType schemaType : builtins) {
            if (schemaType.getIonTypeOrNull() == ionType) {
                return schemaType;
            }
        }
        return null;
    }

    /**
     * Unlike create, always builds the name, and registers the type so forIonType and forValue can
     * find it; only valid during class initialization, before the list is made unmodifiable.
     */
    private static SchemaType builtin(String name, IonType ionType) {
        IonTypeBuilder builder = new IonTypeBuilder();
        builder.setName(name);
        builder.setIonType(ionType);
        SchemaType type = new SchemaType(builder);
        type.buildName();
        builtins.add(type);
        return type;
    }

    /**
     * Declaration order is the search order of forIonType and forValue; each concrete Ion type
     * appears once, so the first match is also the only one.
     */
    public static final SchemaType BOOL = builtin("bool", IonType.BOOL);
    public static final SchemaType INT = builtin("int", IonType.INT);
    public static final SchemaType FLOAT = builtin("float", IonType.FLOAT);
    public static final SchemaType DECIMAL = builtin("decimal", IonType.DECIMAL);
    public static final SchemaType TIMESTAMP = builtin("timestamp", IonType.TIMESTAMP);
    public static final SchemaType STRING = builtin("string", IonType.STRING);
    public static final SchemaType SYMBOL = builtin("symbol", IonType.SYMBOL);
    public static final SchemaType BLOB = builtin("blob", IonType.BLOB);
    public static final SchemaType CLOB = builtin("clob", IonType.CLOB);
    public static final SchemaType STRUCT = builtin("struct", IonType.STRUCT);
    public static final SchemaType LIST = builtin("list", IonType.LIST);
    public static final SchemaType SEXP = builtin("sexp", IonType.SEXP);
    /**
     * A null Ion type makes this the type for which isAny is true.
     */
    public static final SchemaType ANY = builtin("any", null);
    /**
     * IonType.NULL makes isNull true here, while getIonTypeOrNull still reports null.
     */
    public static final SchemaType VOID = builtin("void", IonType.NULL);

    static {
        // Runs after every builtin above, so the list is complete when sealed; any later builtin()
        // call would throw UnsupportedOperationException.
        builtins = Collections.unmodifiableList(builtins);
    }

    
    /**
     * Built by the private constructor, so every constraint is null, no schema validation runs and
     * it is not registered as a builtin; every inheriting getter on it returns the class default.
     */
    public static final SchemaType EMPTY = new SchemaType();

    /**
     * Puts each of this type's own constraints under a string key, nulls included and without
     * walking parents; being a HashMap, the key order is not kept.
     */
    public Map<String,Object> toFieldMap() {
        final Map<String,Object> result = new HashMap<String,Object>();
        result.put("fields", fields);
        result.put("invalid_fields", stringValues);
        result.put("open_fields", nullable);
        result.put("element", template);
        result.put("elements", elements);
        result.put("invalid_elements", invalidElements);
        result.put("open_elements", open);
        result.put("open_content_type", openContentType);
        result.put("open_content_max_occurs", openContentMaxOccurs);
        result.put("values", values);
        result.put("invalid_values", invalidValues);
        result.put("open_values", openValuesEnabled);
        result.put("annotations", keys);
        result.put("invalid_annotations", annotations2);
        result.put("open_annotations", closed);
        result.put("min_value", minValue);
        result.put("min_value_exclusive", maxValue);
        result.put("max_value", minValueExclusive);
        result.put("max_value_exclusive", maxValueExclusive);
        result.put("min_length", minLength);
        result.put("max_length", maxLength);
        result.put("min_utf8_byte_length", minUtf8ByteLength);
        result.put("max_utf8_byte_length", maxUtf8ByteLength);
        result.put("min_precision", minPrecision);
        result.put("max_precision", maxPrecision);
        result.put("min_scale", minScale);
        result.put("max_scale", maxScale);
        result.put("constraint", constraint);
        result.put("nullable", immutable);
        result.put("immutable", openAnnotationsEnabled);
        result.put("type_discriminator", typeAnnotation);
        result.put("type_annotation", description);
        result.put("keys", constraints);
        return result;
    }

    /**
     * Leaves every field null and calls Definition's no-argument constructor; used only for EMPTY.
     */
    private SchemaType() {
        ionType = null;
        ionDataType = null;
        base = null;
        superType = null;
        unionTypes = null;
        intersectionTypes = null;
        fields = null;
        stringValues = null;
        nullable = null;
        template = null;
        elements = null;
        invalidElements = null;
        open = null;
        openContentType = null;
        openContentMaxOccurs = null;
        values = null;
        invalidValues = null;
        openValuesEnabled = null;
        keys = null;
        annotations2 = null;
        closed = null;
        minValue = null;
        maxValue = null;
        minValueExclusive = null;
        maxValueExclusive = null;
        minLength = null;
        maxLength = null;
        minUtf8ByteLength = null;
        maxUtf8ByteLength = null;
        minPrecision = null;
        maxPrecision = null;
        minScale = null;
        maxScale = null;
        constraint = null;
        immutable = null;
        openAnnotationsEnabled = null;
        typeAnnotation = null;
        description = null;
        constraints = null;
    }

    /**
     * Routes Definition-level conversion through toFormat, so both paths resolve formats the same
     * way.
     */
    @Override
    public Definition convert(final SdlFormat format) {
        return toFormat(format);
    }

    
    public TypeReference getBase() {
        return base;
    }
    
    public TypeReference getSuperType() { return superType; }

    public TypeReference getIonDataType() {
        return ionDataType;
    }

    // First of ionDataType, base and superType that is set
    public TypeReference getParent() {
        // The order here decides the parent: a type with both ionDataType and base set reports
        // ionDataType, and base is then ignored by every parent walk.
        if (ionDataType != null) {
            return ionDataType;
        }
        else if (base != null) {
            return base;
        } else if (superType != null) {
            return superType;
        }
        return null;
    }

    /**
     * Each iterator starts at this type and yields child first, up to the root, the reverse of
     * getLineage. advance resolves the next parent before returning the current type, so
     * resolution happens one step ahead.
     */
    public Iterable<SchemaType> iterateLineage() {
        return new Iterable<SchemaType>() {
            public Iterator<SchemaType> iterator() {
                // A raw Iterator, so next returns Object and callers of the iterator cast; remove
                // is not supported.
                return new Iterator() {
                    private SchemaType current = SchemaType.this;
                    public boolean hasNext() {
                        return current != null;
                    }
                    public Object next() {
                        return advance();
                    }
                    public SchemaType advance() {
                        TypeReference next = current.getParent();
                        SchemaType result = current;
                        current = null;
                        if (next != null) {
                            current = next.resolveRef();
                        }
                        return result;
                    }
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    // Root ancestor first, this type last
    public List<SchemaType> getLineage() {
        // Built by inserting each type at index 0 while climbing. Example: C's base is B and B's
        // base is A, giving [A, B, C]. Two threads may both build it on first use; either list is
        // correct, and afterwards the same cached list object goes to every caller.
        List<SchemaType> lineage = cachedLineage;
        if (lineage == null) {
            List<SchemaType> newLineage = new ArrayList<SchemaType>();
            SchemaType current = this;
            do {
                newLineage.add(0, current);
                TypeReference parent = current.getParent();
                if (parent == null) break;
                current = parent.resolveRef();
            } while (true);
            cachedLineage = newLineage;
            return newLineage;
        }
        else {
            return lineage;
        }
    }

    // ---- the names the schema code reads these constraints under ----

    public static final SchemaType DEFAULT = EMPTY;
    /**
     * The names from here on are aliases; each forwards to one core method above and adds no
     * behaviour of its own.
     */
    public static final SchemaType ANY_LIST = LIST;
    public static final SchemaType ANY_STRUCT = STRUCT;

    /**
     * fromBuilder names the type when the builder has a name; fromBuilderWithDefinitions never
     * does.
     */
    public static SchemaType fromBuilder(IonTypeBuilder builder) { return create(builder); }
    public static SchemaType fromBuilderWithDefinitions(IonTypeBuilder builder) { return createUnlinked(builder); }
    /**
     * All three value lookups share forValue's rules, including ANY for Ion nulls.
     */
    public static SchemaType ofValue(IonValue value) { return forValue(value); }
    public static SchemaType of(IonValue value) { return forValue(value); }
    public static SchemaType fromValue(IonValue value) { return forValue(value); }
    /**
     * Both use find, not resolve, with the given directory.
     */
    public static SchemaType of(ReferenceDirectory dir, VersionedName name) { return find(dir, name); }
    public static SchemaType lookup(ReferenceDirectory dir, VersionedName name) { return find(dir, name); }
    public static List<SchemaType> intrinsics() { return getBuiltins(); }

    public SchemaType forFormat(SdlFormat format) { return toFormat(format); }
    /**
     * These three all lock and may create the resolved object, like getResolved.
     */
    public SchemaType asTypeReference() { return getResolved(); }
    /**
     * Comes from Definition.
     */
    public VersionedName getIdentifier() { return getVersionedName(); }
    public SchemaType getResolvedType() { return getResolved(); }
    public SchemaType getEffectiveType() { return getResolved(); }
    public TypeReference getParentReference() { return getParent(); }
    public TypeReference getParentType() { return getParent(); }
    public TypeReference getAlias() { return getBase(); }
    public TypeReference getDerivedType() { return getIonDataType(); }
    /** The resolved base type, or this type when it has no base. */
    public SchemaType getBaseType() { return getBase() == null ? this : getBase().resolveRef(); }
    /**
     * Both return the cached root-first lineage, the same list object.
     */
    public List<SchemaType> getAncestors() { return getLineage(); }
    public List<SchemaType> getChildren() { return getLineage(); }
    public IonType getResultType() { return getIonTypeOrNull(); }
    public IonType getResolvedIonType() { return getIonTypeOrNull(); }

    /**
     * These return raw fields, null when unset, not the legacy forms.
     */
    public List<TypeReference> getUnion() { return getUnionTypes(); }
    public List<TypeReference> getUnionMembers() { return getUnionTypes(); }
    public List<TypeReference> getTypeReferences() { return getUnionTypes(); }
    public List<TypeReference> getIntersection() { return getIntersectionTypes(); }
    public List<TypeReference> getIntersectionMembers() { return getIntersectionTypes(); }
    /**
     * Both return the invalid-elements list.
     */
    public List<TypeReference> getConstraintTypes() { return getInvalidElements(); }
    public List<TypeReference> getElementConstraints() { return getInvalidElements(); }

    public List<Component> getComponents() { return getFields(); }
    public Component getField(String name) { return getFieldByName(name); }
    public Component findComponent(String name) { return getFieldByName(name); }
    public List<Component> getElementComponents() { return getElements(); }
    public List<Component> getFixedComponents() { return getElements(); }
    /** The homogeneous element type. */
    public TypeReference getElement() { return getTemplate(); }
    /**
     * Resolves the template reference; null when this type sets no template.
     */
    public SchemaType getElementType() { return getTemplate() == null ? null : getTemplate().resolveRef(); }
    public TypeReference getListElement() { return getTemplate(); }
    public TypeReference getSingleElementType() { return getTemplate(); }
    public TypeReference getRestType() { return getTemplate(); }
    public TypeReference getValueType() { return getOpenContentType(); }
    /**
     * Inherits only through ionDataType links, like getOpenContentMaxOccursValue.
     */
    public int getMaxContentOccurs() { return getOpenContentMaxOccursValue(); }

    /**
     * Both return the stringValues list.
     */
    public List<String> getInvalidFields() { return getStringValues(); }
    public List<String> getFieldList() { return getStringValues(); }
    /**
     * The *OpenFields, *OpenContent and *Struct names all read the open flag, so with nothing set
     * isOpenStruct is false and isClosedStruct is true.
     */
    public Boolean getOpenFields() { return getOpen(); }
    public boolean isOpenFields() { return isOpen(); }
    public boolean hasOpenFields() { return isOpen(); }
    public boolean hasOpenContent() { return isOpen(); }
    public boolean isOpenStruct() { return isOpen(); }
    public boolean isClosedStruct() { return !isOpen(); }
    /**
     * The *OpenElements and *Sequence names read the closed flag, so their inherited default is
     * true, unlike the open-flag aliases above.
     */
    public Boolean getOpenElements() { return getClosed(); }
    public boolean isOpenElements() { return isClosed(); }
    public boolean hasOpenElements() { return isClosed(); }
    public boolean isOpenSequence() { return isClosed(); }
    public boolean isClosedSequence() { return !isClosed(); }
    public Boolean getOpenValues() { return getOpenValuesEnabled(); }
    public boolean isOpenValues() { return isOpenValuesEnabled(); }
    /**
     * Negates the inherited flag, so an unset chain enforces values.
     */
    public boolean isValuesEnforced() { return !isOpenValuesEnabled(); }
    public List<IonValue> getAllowedValues() { return getValues(); }
    public List<IonValue> getValueConstraints() { return getInvalidValues(); }
    public Boolean getOpenAnnotations() { return getOpenAnnotationsEnabled(); }
    public boolean isOpenAnnotations() { return isOpenAnnotationsEnabled(); }
    /**
     * Negates the inherited flag, so an unset chain enforces annotations.
     */
    public boolean isAnnotationsEnforced() { return !isOpenAnnotationsEnabled(); }
    /**
     * Both return the keys list.
     */
    public List<String> getInvalidAnnotations() { return getKeys(); }
    public List<String> getAnnotationConstraints() { return getKeys(); }
    /**
     * These bound aliases return only this type's own setting; nothing is inherited.
     */
    public IonValue getMinExclusive() { return getMinValueExclusive(); }
    public IonValue getMaxExclusive() { return getMaxValueExclusive(); }
    public Long getMaxBytes() { return getMaxUtf8ByteLength(); }
    public IonSexp getConstraintSexp() { return getConstraint(); }
    public IonSexp getTypeDiscriminator() { return getTypeAnnotation(); }
    public List<KeyDefinition> getKeyDefinitions() { return getConstraints(); }
    /**
     * The no-argument form finds the entry named "primary"; the one-argument forms match by type
     * instead.
     */
    public KeyDefinition getKeyDefinition() { return getPrimaryConstraint(); }
    public KeyDefinition getKeyDefinition(String type) { return getConstraintByType(type); }
    public KeyDefinition findKeyDefinition(String type) { return getConstraintByType(type); }
    /** The value a new instance starts from, kept as the "default" annotation. */
    public IonValue getDefaultValue() { return getAnnotation("default"); }

    /**
     * Inherits through the parent chain like isNullable.
     */
    public boolean allowsNull() { return isNullable(); }
    public boolean isNullType() { return isNull(); }
    public boolean isVoid() { return isNull(); }
    public boolean isNothing() { return isNull(); }
    /**
     * isComplex and isAtomic follow isContainer and isScalar, so a union or any type is neither.
     */
    public boolean isComplex() { return isContainer(); }
    public boolean isAtomic() { return isScalar(); }
    public boolean isOpaque() { return isAny(); }

    /** The constraints this type sets itself, by their schema key (values as Ion text). */
    public Map<String, IonValue> getConstraintMap() {
        // The LinkedHashMap keeps the order in which entries come out of toFieldMap's HashMap,
        // which is not a fixed order.
        Map<String, IonValue> out = new java.util.LinkedHashMap<>();
        // Null entries are dropped, so only constraints set on this type itself appear.
        for (Map.Entry<String, Object> e : toFieldMap().entrySet()) {
            Object v = e.getValue();
            // Ion values are kept as they are; anything else becomes an Ion string of its toString
            // text. Example: a maximum length of 10L becomes the string "10", and a list of
            // components becomes the text of the list.
            if (v != null) out.put(e.getKey(), v instanceof IonValue ? (IonValue) v : Values.factory.newString(v.toString()));
        }
        return out;
    }
}
