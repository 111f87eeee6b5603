/*
 * Collects the properties of one schema type in mutable fields, passes itself to SchemaType.create
 * when build is called, and then resets so the same builder can be reused. Setters return the
 * builder for chaining, and the set methods for list properties copy the given elements into
 * builder-owned ArrayLists, while the EMPTY_* and NO_* markers from Values are stored exactly as
 * given. The static validateSchema checks a type using only what it declares. The static
 * validateSchemaWithParent resolves references, walks for reference cycles and checks the type
 * against its resolved parent. Both validators use reservedKeys and constraintsByType, which the
 * static initializer fills at class load, to reject constraints that do not fit the type's
 * category.
 */
package com.amazon.S.builder;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Component;
import com.amazon.schema.DisjointnessChecker;
import com.amazon.schema.KeyDefinition;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeMismatch;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.schema.ViolationException;
import com.amazon.S.transform.SchemaCompatibilityChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Builder for {@link SchemaType} instances.
 */
public final class IonTypeBuilder extends ElementBuilder {
    /**
     * Every property starts as null, meaning not set, and reset returns each one to null.
     */
    private IonType ionType;
    private TypeReference ionDataType;
    private TypeReference base;
    private TypeReference superType;
    private List<TypeReference> unionTypes;
    private List<TypeReference> intersectionTypes;
    private List<Component> fields;
    private List<String> stringValues;
    private Boolean nullable;
    private TypeReference template;
    private List<Component> elements;
    private List<TypeReference> invalidElements;
    private Boolean open;
    private TypeReference openContentType;
    private Integer openContentMaxOccurs;
    private List<IonValue> values;
    private List<IonValue> invalidValues;
    private Boolean openValuesEnabled;
    private List<String> keys;
    private List<String> invalidAnnotations;
    private Boolean closed;
    private IonValue minValue;
    private IonValue maxValue;
    private IonValue minValueExclusive;
    private IonValue maxValueExclusive;
    private Long minLength;
    private Long maxLength;
    private Long minUtf8ByteLength;
    private Long maxUtf8ByteLength;
    private Integer minPrecision;
    private Integer maxPrecision;
    private Integer minScale;
    private Integer maxScale;
    private IonSexp constraint;
    private Boolean immutable;
    private Boolean openAnnotationsEnabled;
    private IonSexp typeAnnotation;
    private String description;
    /**
     * Key definitions, the one list property whose addAll has no empty-marker case.
     */
    private List<KeyDefinition> constraints;

    /**
     * Gets the Ion type of the values in this schema type.
     *
     * @return value to return.
     */
    public IonType getIonType() {
        return ionType;
    }

    public TypeReference getIonDataType() {
        return ionDataType;
    }

    public TypeReference getBase() {
        return base;
    }

    public TypeReference getSuperType() {
        return superType;
    }

    public List<TypeReference> getUnionTypes() {
        // Returns the builder's own list rather than a copy, so a change made through the result
        // also changes what the next build sees.
        return unionTypes;
    }

    public List<TypeReference> getIntersectionTypes() {
        return intersectionTypes;
    }

    /**
     * Gets the list of fields in the container type.
     *
     * @return value to return.
     */
    public List<Component> getFields() {
        // Returns the live list, the same way getUnionTypes does.
        return fields;
    }

    public List<String> getStringValues() {
        return stringValues;
    }

    public Boolean getNullable() {
        return nullable;
    }

    /**
     * Gets the all elements template for this container type.
     *
     * @return value to return.
     */
    public TypeReference getTemplate() {
        return template;
    }

    /**
     * Gets the list of elements in the container type.
     *
     * @return value to return.
     */
    public List<Component> getElements() {
        return elements;
    }

    public List<TypeReference> getInvalidElements() {
        return invalidElements;
    }

    public Boolean getOpen() {
        return open;
    }

    public TypeReference getOpenContentType() {
        return openContentType;
    }

    public Integer getOpenContentMaxOccurs() {
        return openContentMaxOccurs;
    }

    public List<IonValue> getValues() {
        return values;
    }

    public List<IonValue> getInvalidValues() {
        return invalidValues;
    }

    public Boolean getOpenValuesEnabled() {
        return openValuesEnabled;
    }

    public List<String> getKeys() {
        return keys;
    }

    public List<String> getInvalidAnnotations() {
        return invalidAnnotations;
    }

    public Boolean getClosed() {
        return closed;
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

    public Long getMaxLength() {
        return maxLength;
    }

    public Long getMinUtf8ByteLength() {
        return minUtf8ByteLength;
    }

    public Long getMaxUtf8ByteLength() {
        return maxUtf8ByteLength;
    }

    public Integer getMinPrecision() {
        return minPrecision;
    }

    public Integer getMaxPrecision() {
        return maxPrecision;
    }

    public Integer getMinScale() {
        return minScale;
    }

    public Integer getMaxScale() {
        return maxScale;
    }

    /**
     * Gets the constraint on values in the schema type.
     *
     * @return value to return.
     */
    public IonSexp getConstraint() {
        return constraint;
    }

    public Boolean getImmutable() {
        return immutable;
    }

    public Boolean getOpenAnnotationsEnabled() {
        return openAnnotationsEnabled;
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
     * Sets the Ion type of the values in this schema type.
     *
     * @param ionType value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setIonType(final IonType ionType) {
        this.ionType = ionType;
        return this;
    }

    public IonTypeBuilder setIonDataType(final TypeReference ionDataType) {
        this.ionDataType = ionDataType;
        return this;
    }

    public IonTypeBuilder setBase(final TypeReference base) {
        this.base = base;
        return this;
    }

    public IonTypeBuilder setSuperType(final TypeReference superType) {
        this.superType = superType;
        return this;
    }

    public IonTypeBuilder addUnionType(final TypeReference unionType) {
        // The shared EMPTY_PATHS marker is swapped for a fresh ArrayList before adding, so the new
        // element never goes into the marker list itself.
        if (unionTypes == null || unionTypes == Values.EMPTY_PATHS) {
            unionTypes = new ArrayList<>();
        }
        unionTypes.add(unionType);
        return this;
    }

    /**
     * Null is ignored and keeps the current entries. The marker replaces any entries instead of
     * being appended, so the field then holds exactly the marker. Any other list is appended:
     * adding [A, B] to an existing [C] gives [C, A, B].
     */
    public IonTypeBuilder addAllUnionTypes(final List<TypeReference> unionTypes) {
        if (unionTypes == null) {
            return this;
        }
        if (unionTypes == Values.EMPTY_PATHS) {
            this.unionTypes = Values.EMPTY_PATHS;
            return this;
        }
        if (this.unionTypes == null || this.unionTypes == Values.EMPTY_PATHS) {
            this.unionTypes = new ArrayList<>();
        }
        this.unionTypes.addAll(unionTypes);
        return this;
    }

    /**
     * Clearing first turns addAll into a replace. Null leaves the property unset, the marker is
     * stored as is, and any other list is copied into a new ArrayList, so later changes to the
     * caller's list do not reach the builder.
     */
    public IonTypeBuilder setUnionTypes(final List<TypeReference> unionTypes) {
        this.unionTypes = null;
        return addAllUnionTypes(unionTypes);
    }

    /**
     * Clears to unset (null), not to the empty marker.
     */
    public IonTypeBuilder clearUnionTypes() {
        this.unionTypes = null;
        return this;
    }

    /**
     * Same marker swap as addUnionType, so the shared EMPTY_PATHS list is never added to.
     */
    public IonTypeBuilder addIntersectionType(final TypeReference intersectionType) {
        if (intersectionTypes == null || intersectionTypes == Values.EMPTY_PATHS) {
            intersectionTypes = new ArrayList<>();
        }
        intersectionTypes.add(intersectionType);
        return this;
    }

    public IonTypeBuilder addAllIntersectionTypes(final List<TypeReference> intersectionTypes) {
        if (intersectionTypes == null) {
            return this;
        }
        if (intersectionTypes == Values.EMPTY_PATHS) {
            this.intersectionTypes = Values.EMPTY_PATHS;
            return this;
        }
        if (this.intersectionTypes == null || this.intersectionTypes == Values.EMPTY_PATHS) {
            this.intersectionTypes = new ArrayList<>();
        }
        this.intersectionTypes.addAll(intersectionTypes);
        return this;
    }

    /**
     * Replace semantics as in setUnionTypes: null leaves intersections unset, the marker is kept,
     * and any other list is copied.
     */
    public IonTypeBuilder setIntersectionTypes(final List<TypeReference> intersectionTypes) {
        this.intersectionTypes = null;
        return addAllIntersectionTypes(intersectionTypes);
    }

    public IonTypeBuilder clearIntersectionTypes() {
        this.intersectionTypes = null;
        return this;
    }

    public IonTypeBuilder setKind(final Component fields) {
        if (this.fields == null) {
            this.fields = new ArrayList<>();
        }
        this.fields.add(fields);
        return this;
    }

    public IonTypeBuilder addElement(final Component elements) {
        if (this.elements == null) {
            this.elements = new ArrayList<>();
        }
        this.elements.add(elements);
        return this;
    }

    /**
     * Null is ignored, the EMPTY_COMPONENTS marker replaces the list outright, and any other list
     * is appended, with the list created on first use.
     */
    public IonTypeBuilder addAllFields(final List<Component> fields) {
        if (fields == null) {
            return this;
        }
        if (fields == Values.EMPTY_COMPONENTS) {
            this.fields = Values.EMPTY_COMPONENTS;
            return this;
        }
        if (this.fields == null) {
            this.fields = new ArrayList<>();
        }
        this.fields.addAll(fields);
        return this;
    }

    /**
     * Clear then addAll. setFields(null) leaves fields unset, and a normal list ends up as the
     * builder's own copy.
     */
    public IonTypeBuilder setFields(final List<Component> fields) {
        this.fields = null;
        return addAllFields(fields);
    }

    public IonTypeBuilder clearFields() {
        this.fields = null;
        return this;
    }

    /**
     * Null is ignored, the marker replaces the list, and any other list is appended to a list
     * created on first use.
     */
    public IonTypeBuilder addAllElements(final List<Component> elements) {
        if (elements == null) {
            return this;
        }
        if (elements == Values.EMPTY_COMPONENTS) {
            this.elements = Values.EMPTY_COMPONENTS;
            return this;
        }
        if (this.elements == null) {
            this.elements = new ArrayList<>();
        }
        this.elements.addAll(elements);
        return this;
    }

    public IonTypeBuilder setElements(final List<Component> elements) {
        this.elements = null;
        return addAllElements(elements);
    }

    public IonTypeBuilder clearElements() {
        this.elements = null;
        return this;
    }

    /**
     * Follows the union pattern, including swapping the EMPTY_PATHS marker for a new list before
     * appending.
     */
    public IonTypeBuilder addAllInvalidElements(final List<TypeReference> invalidElements) {
        if (invalidElements == null) {
            return this;
        }
        if (invalidElements == Values.EMPTY_PATHS) {
            this.invalidElements = Values.EMPTY_PATHS;
            return this;
        }
        if (this.invalidElements == null || this.invalidElements == Values.EMPTY_PATHS) {
            this.invalidElements = new ArrayList<>();
        }
        this.invalidElements.addAll(invalidElements);
        return this;
    }

    /**
     * Replace semantics: null leaves invalid elements unset, and any other list is copied.
     */
    public IonTypeBuilder setInvalidElements(final List<TypeReference> invalidElements) {
        this.invalidElements = null;
        return addAllInvalidElements(invalidElements);
    }

    public IonTypeBuilder clearInvalidElements() {
        this.invalidElements = null;
        return this;
    }

    public IonTypeBuilder addInvalidElement(final TypeReference invalidElement) {
        if (invalidElements == null) {
            invalidElements = new ArrayList<>();
        }
        invalidElements.add(invalidElement);
        return this;
    }

    public IonTypeBuilder setOpenContentType(final TypeReference openContentType) {
        if (openContentType == Values.NO_PATH) {
            this.openContentType = Values.NO_PATH;
            return this;
        }
        this.openContentType = openContentType;
        return this;
    }

    /**
     * Sets the all elements template for this container type.
     *
     * @param template value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setTemplate(final TypeReference template) {
        if (template == Values.NO_PATH) {
            this.template = Values.NO_PATH;
            return this;
        }
        this.template = template;
        return this;
    }

    public IonTypeBuilder addStringValue(final String stringValue) {
        if (stringValues == null) {
            stringValues = new ArrayList<>();
        }
        stringValues.add(stringValue);
        return this;
    }

    /**
     * Null is ignored, the EMPTY_NAMES marker replaces the list, and any other list is appended.
     */
    public IonTypeBuilder addAllStringValues(final List<String> stringValues) {
        if (stringValues == null) {
            return this;
        }
        if (stringValues == Values.EMPTY_NAMES) {
            this.stringValues = Values.EMPTY_NAMES;
            return this;
        }
        if (this.stringValues == null) {
            this.stringValues = new ArrayList<>();
        }
        this.stringValues.addAll(stringValues);
        return this;
    }

    public IonTypeBuilder setStringValues(final List<String> stringValues) {
        this.stringValues = null;
        return addAllStringValues(stringValues);
    }

    public IonTypeBuilder clearStringValues() {
        this.stringValues = null;
        return this;
    }

    public IonTypeBuilder addKey(final String key) {
        if (this.keys == null) {
            this.keys = new ArrayList<>();
        }
        this.keys.add(key);
        return this;
    }

    /**
     * Null is ignored, the EMPTY_NAMES marker replaces the list, and other names are appended in
     * order, duplicates included.
     */
    public IonTypeBuilder addAllKeys(final List<String> keys) {
        if (keys == null) {
            return this;
        }
        if (keys == Values.EMPTY_NAMES) {
            this.keys = Values.EMPTY_NAMES;
            return this;
        }
        if (this.keys == null) {
            this.keys = new ArrayList<>();
        }
        this.keys.addAll(keys);
        return this;
    }

    public IonTypeBuilder setKeys(final List<String> keys) {
        this.keys = null;
        return addAllKeys(keys);
    }

    public IonTypeBuilder clearKeys() {
        this.keys = null;
        return this;
    }

    public IonTypeBuilder addAnnotation(final String annotation) {
        if (this.invalidAnnotations == null) {
            this.invalidAnnotations = new ArrayList<>();
        }
        this.invalidAnnotations.add(annotation);
        return this;
    }

    /**
     * Every annotation list is stored in invalidAnnotations, which is also what getAnnotations2
     * returns.
     */
    public IonTypeBuilder addAllAnnotations(final List<String> annotations) {
        if (annotations == null) {
            return this;
        }
        if (annotations == Values.EMPTY_NAMES) {
            this.invalidAnnotations = Values.EMPTY_NAMES;
            return this;
        }
        if (this.invalidAnnotations == null) {
            this.invalidAnnotations = new ArrayList<>();
        }
        this.invalidAnnotations.addAll(annotations);
        return this;
    }

    /**
     * Clears invalidAnnotations and then copies the given list in, so the constructor's call with
     * getAnnotations2 of the default rebuilds that list.
     */
    public IonTypeBuilder setAnnotations(final List<String> annotations) {
        this.invalidAnnotations = null;
        return addAllAnnotations(annotations);
    }

    public IonTypeBuilder clearInvalidAnnotations() {
        this.invalidAnnotations = null;
        return this;
    }

    /**
     * Boolean properties use null for unset, and NO_BOOLEAN is stored as given.
     */
    public IonTypeBuilder setNullable(final Boolean nullable) {
        if (nullable == Values.NO_BOOLEAN) {
            this.nullable = Values.NO_BOOLEAN;
            return this;
        }
        this.nullable = nullable;
        return this;
    }

    public IonTypeBuilder setOpen(final Boolean open) {
        if (open == Values.NO_BOOLEAN) {
            this.open = Values.NO_BOOLEAN;
            return this;
        }
        this.open = open;
        return this;
    }

    public IonTypeBuilder setOpenValuesEnabled(final Boolean openValuesEnabled) {
        if (openValuesEnabled == Values.NO_BOOLEAN) {
            this.openValuesEnabled = Values.NO_BOOLEAN;
            return this;
        }
        this.openValuesEnabled = openValuesEnabled;
        return this;
    }

    public IonTypeBuilder setClosed(final Boolean closed) {
        if (closed == Values.NO_BOOLEAN) {
            this.closed = Values.NO_BOOLEAN;
            return this;
        }
        this.closed = closed;
        return this;
    }

    /**
     * IonValue bounds are stored here without any type check. validateSchemaWithParent later
     * requires each bound to match the resolved Ion type.
     */
    public IonTypeBuilder setMinValue(final IonValue minValue) {
        if (minValue == Values.NO_VALUE) {
            this.minValue = Values.NO_VALUE;
            return this;
        }
        this.minValue = minValue;
        return this;
    }

    public IonTypeBuilder setMaxValue(final IonValue maxValue) {
        if (maxValue == Values.NO_VALUE) {
            this.maxValue = Values.NO_VALUE;
            return this;
        }
        this.maxValue = maxValue;
        return this;
    }

    public IonTypeBuilder setMinValueExclusive(final IonValue minValueExclusive) {
        if (minValueExclusive == Values.NO_VALUE) {
            this.minValueExclusive = Values.NO_VALUE;
            return this;
        }
        this.minValueExclusive = minValueExclusive;
        return this;
    }

    public IonTypeBuilder setMaxValueExclusive(final IonValue maxValueExclusive) {
        if (maxValueExclusive == Values.NO_VALUE) {
            this.maxValueExclusive = Values.NO_VALUE;
            return this;
        }
        this.maxValueExclusive = maxValueExclusive;
        return this;
    }

    public IonTypeBuilder setImmutable(final Boolean immutable) {
        if (immutable == Values.NO_BOOLEAN) {
            this.immutable = Values.NO_BOOLEAN;
            return this;
        }
        this.immutable = immutable;
        return this;
    }

    public IonTypeBuilder setOpenAnnotationsEnabled(final Boolean openAnnotationsEnabled) {
        if (openAnnotationsEnabled == Values.NO_BOOLEAN) {
            this.openAnnotationsEnabled = Values.NO_BOOLEAN;
            return this;
        }
        this.openAnnotationsEnabled = openAnnotationsEnabled;
        return this;
    }

    public IonTypeBuilder addValue(final IonValue value) {
        if (this.values == null) {
            this.values = new ArrayList<>();
        }
        this.values.add(value);
        return this;
    }

    /**
     * Null is ignored, the EMPTY_VALUES marker replaces the list, and other values are appended in
     * order.
     */
    public IonTypeBuilder addAllValues(final List<IonValue> values) {
        if (values == null) {
            return this;
        }
        if (values == Values.EMPTY_VALUES) {
            this.values = Values.EMPTY_VALUES;
            return this;
        }
        if (this.values == null) {
            this.values = new ArrayList<>();
        }
        this.values.addAll(values);
        return this;
    }

    public IonTypeBuilder setValues(final List<IonValue> values) {
        this.values = null;
        return addAllValues(values);
    }

    public IonTypeBuilder clearValues() {
        this.values = null;
        return this;
    }

    public IonTypeBuilder addInvalidValue(final IonValue invalidValue) {
        if (invalidValues == null) {
            invalidValues = new ArrayList<>();
        }
        invalidValues.add(invalidValue);
        return this;
    }

    /**
     * Same rules as addAllValues, applied to the invalid values list.
     */
    public IonTypeBuilder addAllInvalidValues(final List<IonValue> invalidValues) {
        if (invalidValues == null) {
            return this;
        }
        if (invalidValues == Values.EMPTY_VALUES) {
            this.invalidValues = Values.EMPTY_VALUES;
            return this;
        }
        if (this.invalidValues == null) {
            this.invalidValues = new ArrayList<>();
        }
        this.invalidValues.addAll(invalidValues);
        return this;
    }

    public IonTypeBuilder setInvalidValues(final List<IonValue> invalidValues) {
        this.invalidValues = null;
        return addAllInvalidValues(invalidValues);
    }

    public IonTypeBuilder clearInvalidValues() {
        this.invalidValues = null;
        return this;
    }

    /**
     * Stored without a range check here; validateSchema later requires the value to be
     * non-negative.
     */
    public IonTypeBuilder setOpenContentMaxOccurs(final Integer openContentMaxOccurs) {
        if (openContentMaxOccurs == Values.NO_INTEGER) {
            this.openContentMaxOccurs = Values.NO_INTEGER;
            return this;
        }
        this.openContentMaxOccurs = openContentMaxOccurs;
        return this;
    }

    /**
     * The NO_LONG marker skips the non-negative check and is stored as is. Any other value goes
     * through requireNonNegativeLong, with min_length under the builder location as the error
     * path.
     */
    public IonTypeBuilder setMinLength(final Long minLength) {
        if (minLength == Values.NO_LONG) {
            this.minLength = Values.NO_LONG;
            return this;
        }
        Values.requireNonNegativeLong(minLength, getLocation().child("min_length"));
        this.minLength = minLength;
        return this;
    }

    /**
     * Same pattern as setMinLength, with max_length as the error path. Ordering against min_length
     * is checked only later, in the validators.
     */
    public IonTypeBuilder setMaxLength(final Long maxLength) {
        if (maxLength == Values.NO_LONG) {
            this.maxLength = Values.NO_LONG;
            return this;
        }
        Values.requireNonNegativeLong(maxLength, getLocation().child("max_length"));
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Sets the minimum number of bytes a string can take when encoded in UTF-8.
     *
     * @param minUtf8ByteLength value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setMinUtf8ByteLength(final Long minUtf8ByteLength) {
        if (minUtf8ByteLength == Values.NO_LONG) {
            this.minUtf8ByteLength = Values.NO_LONG;
            return this;
        }
        Values.requireNonNegativeLong(minUtf8ByteLength, getLocation().child("min_utf8_byte_length"));
        this.minUtf8ByteLength = minUtf8ByteLength;
        return this;
    }

    /**
     * Sets the maximum number of bytes a string can take when encoded in UTF-8.
     *
     * @param maxUtf8ByteLength value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setMaxUtf8ByteLength(final Long maxUtf8ByteLength) {
        if (maxUtf8ByteLength == Values.NO_LONG) {
            this.maxUtf8ByteLength = Values.NO_LONG;
            return this;
        }
        Values.requireNonNegativeLong(maxUtf8ByteLength, getLocation().child("max_utf8_byte_length"));
        this.maxUtf8ByteLength = maxUtf8ByteLength;
        return this;
    }

    /**
     * Sets the minimum number of significant digits a decimal can have.
     *
     * @param minPrecision value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setMinPrecision(final Integer minPrecision) {
        if (minPrecision == Values.NO_INTEGER) {
            this.minPrecision = Values.NO_INTEGER;
            return this;
        }
        // Null and the marker are stored without a check. Any value below 1 throws: 0 fails with
        // the message min_precision "0" is not >= "1" at the min_precision path.
        if (minPrecision != null && minPrecision < 1) {
            throw new SchemaException("min_precision \"" + minPrecision + "\" is not >= \"1\"", getLocation().child("min_precision"));
        }
        this.minPrecision = minPrecision;
        return this;
    }

    /**
     * Sets the maximum number of significant digits a decimal can have.
     *
     * @param maxPrecision value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setMaxPrecision(final Integer maxPrecision) {
        if (maxPrecision == Values.NO_INTEGER) {
            this.maxPrecision = Values.NO_INTEGER;
            return this;
        }
        // Same lower bound of 1 as setMinPrecision. Whether max is at least min is left to the
        // validators.
        if (maxPrecision != null && maxPrecision < 1) {
            throw new SchemaException("max_precision \"" + maxPrecision + "\" is not >= \"1\"", getLocation().child("max_precision"));
        }
        this.maxPrecision = maxPrecision;
        return this;
    }

    /**
     * Sets the minimum number of places to the right of the decimal point.
     *
     * @param minScale value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setMinScale(final Integer minScale) {
        // Scale has no lower bound here, so negative values are stored. Only the min and max
        // ordering is checked later.
        if (minScale == Values.NO_INTEGER) {
            this.minScale = Values.NO_INTEGER;
            return this;
        }
        this.minScale = minScale;
        return this;
    }

    /**
     * Sets the maximum number of places to the right of the decimal point.
     *
     * @param maxScale value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setMaxScale(final Integer maxScale) {
        if (maxScale == Values.NO_INTEGER) {
            this.maxScale = Values.NO_INTEGER;
            return this;
        }
        this.maxScale = maxScale;
        return this;
    }

    /**
     * Sets the constraint on values in the schema type.
     *
     * @param constraint value for the field.
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder setConstraint(final IonSexp constraint) {
        if (constraint == Values.NO_TYPE) {
            this.constraint = Values.NO_TYPE;
            return this;
        }
        this.constraint = constraint;
        return this;
    }

    public IonTypeBuilder setTypeAnnotation(final IonSexp typeAnnotation) {
        this.typeAnnotation = typeAnnotation;
        return this;
    }

    public IonTypeBuilder setDescription(final String description) {
        this.description = description;
        return this;
    }

    public IonTypeBuilder addConstraint(final KeyDefinition constraint) {
        if (this.constraints == null) {
            this.constraints = new ArrayList<>();
        }
        this.constraints.add(constraint);
        return this;
    }

    /**
     * Null is ignored. With no marker case, an empty list passed while the property is unset still
     * creates an empty ArrayList, so setConstraints(empty) leaves an empty list rather than null.
     */
    public IonTypeBuilder addAllConstraints(final List<KeyDefinition> constraints) {
        if (constraints == null) {
            return this;
        }
        if (this.constraints == null) {
            this.constraints = new ArrayList<>();
        }
        this.constraints.addAll(constraints);
        return this;
    }

    public IonTypeBuilder setConstraints(final List<KeyDefinition> constraints) {
        this.constraints = null;
        return addAllConstraints(constraints);
    }

    public IonTypeBuilder clearConstraints() {
        this.constraints = null;
        return this;
    }

    /**
     * SchemaType.create reads this builder's current state, so reset must come after it. Once
     * reset runs, every property, including defaults copied in by the constructor, is null for the
     * next build.
     */
    public SchemaType build() {
        final SchemaType val = SchemaType.create(this);
        reset();
        return val;
    }

    /**
     * Resets the fields in the builder.
     *
     * @return a reference to this for method chaining.
     */
    public IonTypeBuilder reset() {
        // Uses super.clear so that ElementBuilder's clear runs. Calling this class's clear would
        // call reset again and recurse without end.
        super.clear();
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
        invalidAnnotations = null;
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
        return this;
    }

    /**
     * Constructs an empty builder with no default values.
     */
    public IonTypeBuilder() {
        // Delegates to the two-argument constructor, whose null default returns before any
        // property is copied.
        this(null, null);
    }

    /**
     * Constructs an empty builder with a reference directory.
     *
     * @param referenceDirectory for resolving references.
     */
    public IonTypeBuilder(final ReferenceDirectory referenceDirectory) {
        // Only the reference directory is passed on, and every property starts unset.
        this(referenceDirectory, null);
    }

    /**
     * Constructs an empty builder using a schema value as default values.
     *
     * @param defaultSchema default schema value for the new schema value.
     */
    public IonTypeBuilder(final SchemaType defaultSchema) {
        this(null, defaultSchema);
    }

    /**
     * Constructs an empty builder using a schema value as default values.
     *
     * @param referenceDirectory for resolving references.
     * @param defaultSchema default schema value for the new schema value.
     */
    public IonTypeBuilder(final ReferenceDirectory referenceDirectory, final SchemaType defaultSchema) {
        super(referenceDirectory, defaultSchema);
        // With no default, the builder keeps every property null.
        if (defaultSchema == null) {
            return;
        }
        // Each property is copied through its public setter, so the checks in setMinLength,
        // setMinPrecision and the others also run on the default's values and can throw from the
        // constructor. List properties arrive as builder-owned copies or as the same markers.
        setIonType(defaultSchema.getIonType());
        setIonDataType(defaultSchema.getIonDataType());
        setBase(defaultSchema.getBase());
        setSuperType(defaultSchema.getSuperType());
        setUnionTypes(defaultSchema.getUnionTypes());
        setIntersectionTypes(defaultSchema.getIntersectionTypes());
        setFields(defaultSchema.getFields());
        setStringValues(defaultSchema.getStringValues());
        setNullable(defaultSchema.getNullable());
        setTemplate(defaultSchema.getTemplate());
        setElements(defaultSchema.getElements());
        setInvalidElements(defaultSchema.getInvalidElements());
        setOpen(defaultSchema.getOpen());
        setOpenContentType(defaultSchema.getOpenContentType());
        setOpenContentMaxOccurs(defaultSchema.getOpenContentMaxOccurs());
        setValues(defaultSchema.getValues());
        setInvalidValues(defaultSchema.getInvalidValues());
        setOpenValuesEnabled(defaultSchema.getOpenValuesEnabled());
        setKeys(defaultSchema.getKeys());
        setAnnotations(defaultSchema.getAnnotations2());
        setClosed(defaultSchema.getClosed());
        setMinValue(defaultSchema.getMinValue());
        setMaxValue(defaultSchema.getMaxValue());
        setMinValueExclusive(defaultSchema.getMinValueExclusive());
        setMaxValueExclusive(defaultSchema.getMaxValueExclusive());
        setMinLength(defaultSchema.getMinLength());
        setMaxLength(defaultSchema.getMaxLength());
        setMinUtf8ByteLength(defaultSchema.getMinUtf8ByteLength());
        setMaxUtf8ByteLength(defaultSchema.getMaxUtf8ByteLength());
        setMinPrecision(defaultSchema.getMinPrecision());
        setMaxPrecision(defaultSchema.getMaxPrecision());
        setMinScale(defaultSchema.getMinScale());
        setMaxScale(defaultSchema.getMaxScale());
        setConstraint(defaultSchema.getConstraint());
        setImmutable(defaultSchema.getImmutable());
        setOpenAnnotationsEnabled(defaultSchema.getOpenAnnotationsEnabled());
        setTypeAnnotation(defaultSchema.getTypeAnnotation());
        setDescription(defaultSchema.getDescription());
        setConstraints(defaultSchema.getConstraints());
    }

    /**
     * Constraint names that validateTypeKeys accepts for every category, filled by the static
     * initializer.
     */
    private static Set<String> reservedKeys;
    /**
     * Maps each category key the validators use to the constraint names it allows beyond the
     * reserved ones. union, intersection, void and any allow none.
     */
    private static Map<String, Set<String>> constraintsByType;

    /**
     * Checks one type using only what it declares, without resolving references: null list
     * entries, reference form, intersection disjointness, mutually exclusive properties, the
     * constraint keys its kind allows, and its own ranges. Each failure reports a path built from
     * location plus the property name and, for lists, an index.
     */
    public static void validateSchema(SchemaType schemaType, Path2 location) {
        ElementBuilder.validate(schemaType, location);
        // Null entries are rejected before the loops below read each element, for example through
        // e.getName.
        Values.requireNoNullElements(schemaType.getUnion(), location.child("union"));
        Values.requireNoNullElements(schemaType.getIntersection(), location.child("intersection"));
        Values.requireNoNullElements(schemaType.getFields(), location.child("fields"));
        Values.requireNoNullElements(schemaType.getInvalidFields(), location.child("invalid_fields"));
        Values.requireNoNullElements(schemaType.getElements(), location.child("elements"));
        Values.requireNoNullElements(schemaType.getInvalidElements(), location.child("invalid_elements"));
        Values.requireNoNullElements(schemaType.getValues(), location.child("values"));
        Values.requireNoNullElements(schemaType.getInvalidValues(), location.child("invalid_values"));
        Values.requireNoNullElements(schemaType.getAnnotations2(), location.child("annotations"));
        Values.requireNoNullElements(schemaType.getInvalidAnnotations(), location.child("invalid_annotations"));
        int i = 0;
        // base, super and template are checked for form only; resolution is left to
        // validateSchemaWithParent.
        TypeRefValidator.validateType(schemaType.getBase(), location.child("base"));
        TypeRefValidator.validateType(schemaType.getSuperType(), location.child("super"));
        TypeRefValidator.validateType(schemaType.getTemplate(), location.child("template"));
        i = 0;
        for (TypeReference t : Values.nonNullList(schemaType.getUnion())) {
            TypeRefValidator.validateType(t, location.child("union").child(i++));
        }
        // DisjointnessChecker collects every local mismatch into errors, and all of them are
        // thrown together in one ViolationException.
        if (schemaType.getIntersection() != null) {
            ArrayList<TypeMismatch> errors = new ArrayList<>();
            if (!DisjointnessChecker.checkIntersection(schemaType, location, errors)) {
                throw new ViolationException("intersection has local incompatibilities: ", errors);
            }
        }
        i = 0;
        for (Component e : Values.nonNullList(schemaType.getFields())) {
            final String k = e.getName();
            // Named fields are reported by name and unnamed ones by position. i counts every
            // field, so an unnamed third field reports under fields with index 2.
            final Path2 path = (k == null) ? location.child("fields").child(i) : location.child("fields").child((Object) k);
            TypeBuilder.validate(e, path);
            i++;
        }
        TypeRefValidator.validateType(schemaType.getElement(), location.child("element"));
        i = 0;
        for (Component e : Values.nonNullList(schemaType.getElements())) {
            TypeBuilder.validate(e, location.child("elements").child(i++));
        }
        i = 0;
        // Invalid element types are checked for form, indexed by their position in the list.
        for (TypeReference t : Values.nonNullList(schemaType.getInvalidElements())) {
            TypeRefValidator.validateType(t, location.child("invalid_elements").child(i++));
        }
        // The three pairwise checks cover every pair, so at most one of base, super and template
        // can be set.
        if (schemaType.getBase() != null && schemaType.getSuperType() != null) {
            throw new SchemaException("base and super cannot both be specified", location);
        }
        if (schemaType.getSuperType() != null && schemaType.getTemplate() != null) {
            throw new SchemaException("super and template cannot both be specified", location);
        }
        if (schemaType.getTemplate() != null && schemaType.getBase() != null) {
            throw new SchemaException("template and base cannot both be specified", location);
        }
        schemaType.getParentReference();
        // ion_data_type names a concrete type directly, so it cannot be combined with a union or
        // an intersection.
        if (schemaType.getIonDataType() != null && schemaType.getUnion() != null) {
            throw new SchemaException("ion_data_type and union cannot both be specified", location);
        }
        if (schemaType.getIonDataType() != null && schemaType.getIntersection() != null) {
            throw new SchemaException("ion_data_type and intersection cannot both be specified", location);
        }
        // A union returns after its key check, and so does an intersection below. The element,
        // length, precision and scale checks that follow never run for either.
        if (schemaType.getUnion() != null) {
            validateTypeKeys(schemaType, "union", location);
            return;
        }
        if (schemaType.getIntersection() != null) {
            validateTypeKeys(schemaType, "intersection", location);
            return;
        }
        // With no parent link and no ion_data_type, the type is checked as any and the method
        // returns early; every other type goes on to the container and range checks below.
        if (schemaType.getParentReference() == null) {
            if (schemaType.getIonDataType() == null) {
                validateTypeKeys(schemaType, "any", location);
                return;
            }
        }
        // A type may have either a homogeneous element or a positional elements list, not both.
        if (schemaType.getElement() != null && schemaType.getElements() != null) {
            throw new SchemaException("element and elements are both specified", location);
        }
        // A homogeneous element excludes open content settings.
        if (schemaType.getElement() != null && schemaType.getOpenContentType() != null) {
            throw new SchemaException("open_content_type cannot be specified for homogeneous lists");
        }
        if (schemaType.getElement() != null && schemaType.getOpenContentMaxOccurs() != null) {
            throw new SchemaException("open_content_max_occurs cannot be specified for homogeneous lists");
        }
        // Lengths must be non-negative, and each min and max pair must be in order, for example
        // min_length 5 with max_length 3 is compared here.
        Values.requireNonNegative(schemaType.getOpenContentMaxOccurs(), location.child("open_content_max_occurs"));
        Values.requireNonNegativeLong(schemaType.getMinLength(), location.child("min_length"));
        Values.requireNonNegativeLong(schemaType.getMaxLength(), location.child("max_length"));
        Values.requireOrderedLong(schemaType.getMinLength(), schemaType.getMaxLength(), "min_length", "max_length", location);
        Values.requireNonNegativeLong(schemaType.getMinUtf8ByteLength(), location.child("min_utf8_byte_length"));
        Values.requireNonNegativeLong(schemaType.getMaxUtf8ByteLength(), location.child("max_utf8_byte_length"));
        Values.requireOrderedLong(schemaType.getMinUtf8ByteLength(), schemaType.getMaxUtf8ByteLength(), "min_utf8_byte_length", "max_utf8_byte_length", location);
        // Null and the NO_INTEGER marker are skipped. A min_precision of 0 fails with the message
        // min_precision "0" is not >= "1".
        if (schemaType.getMinPrecision() != null && schemaType.getMinPrecision() != Values.NO_INTEGER && schemaType.getMinPrecision() < 1) {
            throw new SchemaException(("min_precision \"" + schemaType.getMinPrecision() + "\" is not >= \"1\""), location);
        }
        // This condition compares getMaxPrecision against NO_INTEGER.
        if (schemaType.getMaxPrecision() != null && schemaType.getMaxPrecision() != Values.NO_INTEGER && schemaType.getMaxPrecision() < 1) {
            throw new SchemaException(("max_precision \"" + schemaType.getMaxPrecision() + "\" is not >= \"1\""), location);
        }
        // Ordering here uses this type's own values only; validateSchemaWithParent repeats these
        // checks on the effective type.
        Values.requireOrdered(schemaType.getMinPrecision(), schemaType.getMaxPrecision(), "min_precision", "max_precision", location);
        Values.requireOrdered(schemaType.getMinScale(), schemaType.getMaxScale(), "min_scale", "max_scale", location);
    }

    /**
     * Same as validateSchemaWithParent with no parent directory for resolving references.
     */
    public static void validateSchemaStandalone(final SchemaType top, Path2 location) {
        validateSchemaWithParent(top, null, location);
    }

    /**
     * Runs the resolved checks. Every reference must resolve through parentDirectory, no
     * unavoidable reference cycle may exist, and a type with a parent link must fit its parent's
     * effective type in kind, inherited constraints, value types and, for super, compatibility.
     */
    public static void validateSchemaWithParent(final SchemaType top, ReferenceDirectory parentDirectory, Path2 location) {
        // A named type reports errors under its own versioned name, so the given location is
        // dropped for it. An unnamed type uses location, or ROOT when location is null.
        if (top.getVersionedName() != null) {
            location = new Path2(top.getVersionedName());
        }

        if (location == null) {
            location = Path2.ROOT;
        }
        // Each reference below is resolved through parentDirectory, with the same name-or-index
        // paths that validateSchema uses.
        ElementBuilder.validateWith(top, parentDirectory, location);
        int i = 0;
        TypeRefValidator.validateTypeResolved(top.getBase(), parentDirectory, location.child("base"));
        TypeRefValidator.validateTypeResolved(top.getSuperType(), parentDirectory, location.child("super"));
        TypeRefValidator.validateTypeResolved(top.getTemplate(), parentDirectory, location.child("template"));
        i = 0;
        for (TypeReference t : Values.nonNullList(top.getUnion())) {
            TypeRefValidator.validateTypeResolved(t, parentDirectory, location.child("union").child(i++));
        }
        i = 0;
        for (TypeReference t : Values.nonNullList(top.getIntersection())) {
            TypeRefValidator.validateTypeResolved(t, parentDirectory, location.child("intersection").child(i++));
        }
        i = 0;
        for (Component e : Values.nonNullList(top.getFields())) {
            final String k = e.getName();
            final Path2 path = (k == null) ? location.child("fields").child(i) : location.child("fields").child((Object) k);
            TypeBuilder.validateWith(e, top, parentDirectory, path);
            i++;
        }
        TypeRefValidator.validateTypeResolved(top.getElement(), parentDirectory, location.child("element"));
        i = 0;
        for (Component e : Values.nonNullList(top.getElements())) {
            TypeBuilder.validateWith(e, top, parentDirectory, location.child("elements").child(i++));
        }
        i = 0;
        for (TypeReference t : Values.nonNullList(top.getInvalidElements())) {
            TypeRefValidator.validateTypeResolved(t, parentDirectory, location.child("invalid_elements").child(i++));
        }
        // The cycle walk starts with an empty stack and parentsOnly false, so the top type's own
        // nullability does not end it.
        checkCircularReferences(top, new Stack<VersionedName>(), false, location);
        // Types without a parent link stop here. The category, naming, value-type and
        // effective-range checks below run only for types that have one.
        if (top.getParentReference() == null) {
            return;
        }
        // The parent is compared through its effective type, after resolving the reference.
        final SchemaType parent = top.getParentReference().resolveRef().getEffectiveType();
        // ion_data_type, union and intersection may each appear in a child only when the parent is
        // any and is not a conflicting union or intersection. For example, a union under a struct
        // parent fails because that parent is not any.
        if (top.getIonDataType() != null && (!parent.isAny() || parent.isUnion() || parent.isIntersection())) {
            throw new SchemaException("ion_data_type and base/super/template/union/intersection cannot both be specified", location);
        }
        if (top.getUnion() != null && (!parent.isAny() || parent.isIntersection())) {
            throw new SchemaException("union and base/super/template/intersection cannot both be specified", location);
        }
        if (top.getIntersection() != null && (!parent.isAny() || parent.isUnion())) {
            throw new SchemaException("intersection and base/super/template/union cannot both be specified", location);
        }
        // The category is chosen by this type's own kind first. Only a concrete type falls through
        // to its resolved Ion type. INT, FLOAT, TIMESTAMP and other unlisted Ion types use scalar,
        // which allows only the four value bounds, so min_length on an int type is rejected.
        if (top.isUnion()) {
            validateTypeKeys(top, "union", location);
        } else if (top.isIntersection()) {
            validateTypeKeys(top, "intersection", location);
        } else if (top.isVoid()) {
            validateTypeKeys(top, "void", location);
        } else if (top.isAny()) {
            validateTypeKeys(top, "any", location);
        } else {
            final IonType scalarType = top.getResolvedIonType();
            String key = "scalar";
            switch (scalarType) {
                case STRING:
                    key = "string";
                    break;
                case SYMBOL:
                    key = "symbol";
                    break;
                case DECIMAL:
                    key = "decimal";
                    break;
                case CLOB:
                    key = "clob";
                    break;
                case BLOB:
                    key = "blob";
                    break;
                case STRUCT:
                    key = "struct";
                    break;
                case LIST:
                    key = "list";
                    break;
                case SEXP:
                    key = "sexp";
                    break;
                default:
                    break;
            }
            validateTypeKeys(top, key, location);
        }
        // Each conflict is checked across child and parent in both directions, because either side
        // can supply one half of it.
        if (top.getElement() != null && parent.getElements() != null) {
            throw new SchemaException("element and elements (in parent) are both specified", location);
        }
        if (parent.getElement() != null && top.getElements() != null) {
            throw new SchemaException("element (in parent) and elements are both specified", location);
        }
        if (top.getElement() != null && parent.getOpenContentType() != null) {
            throw new SchemaException("open_content_type (in parent) cannot be specified for homogeneous lists");
        }
        if (parent.getElement() != null && top.getOpenContentType() != null) {
            throw new SchemaException("open_content_type cannot be specified for homogeneous lists (in parent)");
        }
        if (top.getElement() != null && parent.getOpenContentMaxOccurs() != null) {
            throw new SchemaException("open_content_max_occurs (in parent) cannot be specified for homogeneous lists");
        }
        if (parent.getElement() != null && top.getOpenContentMaxOccurs() != null) {
            throw new SchemaException("open_content_max_occurs cannot be specified for homogeneous lists (in parent)");
        }

        // Under base, the child may not restate a constraint the parent already sets. The four
        // cross pairs compare an inclusive bound with the parent's exclusive bound and the
        // reverse, so both bound forms are compared.
        if (top.getBase() != null) {
            Values.requireUndefined(top.getOpenFields(), parent.getOpenFields(), location.child("open_fields"));
            Values.requireUndefined(top.getElement(), parent.getElement(), location.child("element"));
            Values.requireUndefined(top.getOpenElements(), parent.getOpenElements(), location.child("open_elements"));
            Values.requireUndefined(top.getOpenValues(), parent.getOpenValues(), location.child("open_values"));
            Values.requireUndefined(top.getOpenAnnotations(), parent.getOpenAnnotations(), location.child("open_annotations"));
            Values.requireUndefined(top.getMinValue(), parent.getMinValue(), location.child("min_value"));
            Values.requireUndefined(top.getMinValueExclusive(), parent.getMinValueExclusive(), location.child("min_value_exclusive"));
            Values.requireUndefined(top.getMaxValue(), parent.getMaxValue(), location.child("max_value"));
            Values.requireUndefined(top.getMaxValueExclusive(), parent.getMaxValueExclusive(), location.child("max_value_exclusive"));
            Values.requireUndefined(top.getMinValue(), parent.getMinValueExclusive(), location.child("min_value"));
            Values.requireUndefined(top.getMinValueExclusive(), parent.getMinValue(), location.child("min_value_exclusive"));
            Values.requireUndefined(top.getMaxValue(), parent.getMaxValueExclusive(), location.child("max_value"));
            Values.requireUndefined(top.getMaxValueExclusive(), parent.getMaxValue(), location.child("max_value_exclusive"));
            Values.requireNotOverridden(top.getMinLength(), parent.getMinLength(), location.child("min_length"));
            Values.requireNotOverridden(top.getMaxLength(), parent.getMaxLength(), location.child("max_length"));
            Values.requireNotOverridden(top.getMinUtf8ByteLength(), parent.getMinUtf8ByteLength(), location.child("min_utf8_byte_length"));
            Values.requireNotOverridden(top.getMaxUtf8ByteLength(), parent.getMaxUtf8ByteLength(), location.child("max_utf8_byte_length"));
            Values.requireNotOverridden(top.getMinPrecision(), parent.getMinPrecision(), location.child("min_precision"));
            Values.requireNotOverridden(top.getMaxPrecision(), parent.getMaxPrecision(), location.child("max_precision"));
            Values.requireNotOverridden(top.getMinScale(), parent.getMinScale(), location.child("min_scale"));
            Values.requireNotOverridden(top.getMaxScale(), parent.getMaxScale(), location.child("max_scale"));
            Values.requireUndefined(top.getConstraint(), parent.getConstraint(), location.child("constraint"));
            Values.requireNotOverridden(top.getNullable(), parent.getNullable(), location.child("nullable"));
            Values.requireNotOverridden(top.getImmutable(), parent.getImmutable(), location.child("immutable"));
        }

        // struct fields need names, list elements must not have them
        final IonType scalarType = top.getResolvedIonType();
        // Unnamed struct fields report by position, since there is no name to put in the path.
        if (scalarType == IonType.STRUCT) {
            i = 0;
            for (Component e : Values.nonNullList(top.getFields())) {
                if (e.getName() == null) {
                    throw new SchemaException("name not specified for field", location.child("fields").child(i));
                }
                i++;
            }
        } else if (scalarType == IonType.LIST) {
            i = 0;
            for (Component e : Values.nonNullList(top.getElements())) {
                if (e.getName() != null) {
                    throw new SchemaException("name specified for element", location.child("elements").child(i));
                }
                i++;
            }
        }
        // check that fields defined in child aren't already in the parent
        if (top.getBase() != null) {
            // Parent field names go into a set so each child field needs one lookup. A clash
            // reports under the child field's name.
            final Set<String> names = new HashSet<>();
            for (Component e : Values.nonNullList(parent.getFields())) {
                names.add(e.getName());
            }
            for (Component e : Values.nonNullList(top.getFields())) {
                if (names.contains(e.getName())) {
                    throw new SchemaException("field already defined in parent", location.child("fields").child((Object) e.getName()));
                }
            }
        }
        // check that keys defined in child aren't already in the parent
        if (top.getBase() != null) {
            // Key definitions are matched by getType against the parent's definitions, and
            // definitions with a null type are skipped.
            for (KeyDefinition d : Values.nonNullList(top.getKeyDefinitions())) {
                final String k = d.getType();
                if (k != null) {
                    final KeyDefinition def = parent.getKeyDefinition(k);
                    if (def != null) {
                        throw new SchemaException("key already defined in parent", location.child("keys").child((Object) k));
                    }
                }
            }
        }
        i = 0;
        // Listed values, invalid values and all four bounds are checked against scalarType, the
        // resolved Ion type. List entries report by their position.
        for (IonValue v : Values.nonNullList(top.getValues())) {
            Values.requireType(v, scalarType, location.child("values").child(i++));
        }
        i = 0;
        for (IonValue v : Values.nonNullList(top.getInvalidValues())) {
            Values.requireType(v, scalarType, location.child("invalid_values").child(i++));
        }
        Values.requireType(top.getMinValue(), scalarType, location.child("min_value"));
        Values.requireType(top.getMinValueExclusive(), scalarType, location.child("min_value_exclusive"));
        Values.requireType(top.getMaxValue(), scalarType, location.child("max_value"));
        Values.requireType(top.getMaxValueExclusive(), scalarType, location.child("max_value_exclusive"));
        // From here the checks read topType, the effective type, instead of top. Each field's and
        // element's type path must be resolvable and reports under its name or index followed by
        // type.
        final SchemaType topType = top.getEffectiveType();
        i = 0;
        for (Component e : Values.nonNullList(topType.getFields())) {
            final String k = e.getName();
            final Path2 path = ((k == null) ? location.child("fields").child(i) : location.child("fields").child((Object) k)).child("type");
            Values.requireResolvable(e.getPath(), path);
            i++;
        }
        i = 0;
        for (Component e : Values.nonNullList(topType.getElements())) {
            final Path2 path = location.child("elements").child(i++).child("type");
            Values.requireResolvable(e.getPath(), path);
        }
        // && binds tighter than ||, so this covers a struct without open fields or a list without
        // open elements. In either case, open content settings are rejected.
        if (scalarType == IonType.STRUCT && !topType.hasOpenFields() || scalarType == IonType.LIST && !topType.hasOpenElements()) {
            if (topType.getOpenContentType() != null) {
                throw new SchemaException("open_content_type cannot be specified for closed container", location.child("open_content_type"));
            }
            if (topType.getOpenContentMaxOccurs() != null) {
                throw new SchemaException("open_content_max_occurs cannot be specified for closed container", location.child("open_content_max_occurs"));
            }
        }
        // Repeats validateSchema's ordering checks, this time on topType rather than on top's own
        // values.
        Values.requireOrderedLong(topType.getMinLength(), topType.getMaxLength(), "min_length", "max_length", location);
        Values.requireOrderedLong(topType.getMinUtf8ByteLength(), topType.getMaxUtf8ByteLength(), "min_utf8_byte_length", "max_utf8_byte_length", location);
        Values.requireOrdered(topType.getMinPrecision(), topType.getMaxPrecision(), "min_precision", "max_precision", location);
        Values.requireOrdered(topType.getMinScale(), topType.getMaxScale(), "min_scale", "max_scale", location);
        // Only super goes through the compatibility checker, comparing topType with the parent's
        // effective type. base and template are not checked this way.
        if (top.getSuperType() != null) {
            if (!SchemaCompatibilityChecker.getDefault().isCompatible(topType, parent)) {
                throw new SchemaException(("Type is not compatible with super type " + top.getSuperType()), location);
            }
        }
    }

    /**
     * Walks the type's constraint map. A key passes when it is reserved or allowed for typeKey,
     * and any other key is passed with its value to rejectValueFor, under a path named after the
     * key. For example, min_precision on a clob is in neither set and is rejected, while nullable
     * passes for every category. Every typeKey this class passes has an entry in
     * constraintsByType.
     */
    private static void validateTypeKeys(SchemaType type, String typeKey, Path2 location) {
        final Set<String> allowedSet = constraintsByType.get(typeKey);
        final Map<String, IonValue> delta = type.getConstraintMap();
        for (String k : delta.keySet()) {
            if (!reservedKeys.contains(k)) {
                if (!allowedSet.contains(k)) {
                    Values.rejectValueFor(delta.get(k), typeKey, location.child(k));
                }
            }
        }
    }

    /**
     * Depth-first walk over referenced types, with seen holding the versioned names on the current
     * path. Reaching a name already in seen throws. When parentsOnly is true, a nullable type ends
     * the walk at once.
     */
    private static void checkCircularReferences(SchemaType schemaType, Stack<VersionedName> seen, boolean parentsOnly, Path2 location) {
        if (schemaType == null) {
            return;
        }

        // Union and intersection types clear parentsOnly, so being nullable does not stop the walk
        // through their members.
        if (schemaType.getUnion() != null || schemaType.getIntersection() != null) {
            parentsOnly = false;
        }

        if (parentsOnly && schemaType.isNullable()) {
            return;
        }

        VersionedName name = schemaType.getVersionedName();
        if (name != null) {
            // Stack iterates from the bottom, so with seen holding A then B and name A, the
            // message ends A -> B -> A.
            if (seen.search(name) != -1) {
                StringBuilder sb = new StringBuilder();
                for (VersionedName existing : seen) {
                    sb.append(existing.toString());
                    sb.append(" -> ");
                }
                sb.append(name);
                throw new SchemaException("Circular type reference found: " + sb.toString(), location);
            }
            seen.push(name);
        }

        // The parent link is always followed with parentsOnly false.
        checkCircularTypeRef(schemaType.getParentReference(), seen, false, location);

        // For a union, one member without a cycle is enough. The loop stops at the first member
        // whose walk returns normally, and the type fails only when every member throws.
        if (schemaType.getUnion() != null) {
            boolean found = false;
            for (int i = 0; i < schemaType.getUnion().size() && !found; i++) {
                TypeReference ref = schemaType.getUnion().get(i);
                // A member that throws may leave names pushed onto seen, because the pop is
                // skipped when an exception escapes, so seen is cut back to its earlier size
                // before the next member is tried.
                final int depth = seen.size();
                try {
                    checkCircularTypeRef(ref, seen, true, location);
                    found = true;
                } catch (SchemaException x) {
                    seen.setSize(depth);
                }
            }
            if (!found) {
                StringBuilder sb = new StringBuilder();
                for (VersionedName existing : seen) {
                    sb.append(existing.toString());
                    sb.append(" -> ");
                }
                sb.append(name);
                throw new SchemaException("Circular type reference through all union types: " + sb.toString(), location);
            }
        }

        // Intersections are handled like unions here: the first member that walks without a cycle
        // ends the loop, seen is trimmed back after each failed member, and the type fails only
        // when all members throw.
        if (schemaType.getIntersection() != null) {
            boolean found = false;
            for (int i = 0; i < schemaType.getIntersection().size() && !found; i++) {
                TypeReference ref = schemaType.getIntersection().get(i);
                final int depth = seen.size();
                try {
                    checkCircularTypeRef(ref, seen, true, location);
                    found = true;
                } catch (SchemaException x) {
                    seen.setSize(depth);
                }
            }
            if (!found) {
                StringBuilder sb = new StringBuilder();
                for (VersionedName existing : seen) {
                    sb.append(existing.toString());
                    sb.append(" -> ");
                }
                sb.append(name);
                throw new SchemaException("Circular type reference through all intersection types: " + sb.toString(), location);
            }
        }

        // nearest min_length up the parent chain; -1 unless the root type is a list or sexp
        SchemaType schemaParent = schemaType;
        // -1 means no minimum applies. The loop keeps the first min_length found, so the value
        // from the type nearest this one wins. For example, a child with min_length 2 over a list
        // parent with min_length 1 ends at 2; with no min_length anywhere on a list chain the
        // result is 0.
        long ctnrMinLen = -1;
        while (schemaParent != null) {
            if (ctnrMinLen == -1 && schemaParent.getMinLength() != null) {
                ctnrMinLen = schemaParent.getMinLength();
            }
            if (schemaParent.getParentReference() != null) {
                schemaParent = schemaParent.getParentReference().resolveRef();
            } else {
                if (schemaParent.getIonType() == IonType.LIST || schemaParent.getIonType() == IonType.SEXP) {
                    if (ctnrMinLen == -1) {
                        ctnrMinLen = 0;
                    }
                } else {
                    ctnrMinLen = -1;
                }

                break;
            }
        }

        // Fields are walked with parentsOnly true. checkCircularFieldRef skips fields with min
        // occurs 0 and adjusts the flag by isRequired.
        for (Component f : Values.nonNullList(schemaType.getFields())) {
            checkCircularFieldRef(f, seen, true, location);
        }

        if (ctnrMinLen > 0) {
            // at least one element is required, so element types count
            checkCircularTypeRef(schemaType.getElement(), seen, true, location);
            for (Component f : Values.nonNullList(schemaType.getElements())) {
                checkCircularFieldRef(f, seen, true, location);
            }
        }

        // Invalid element types are walked whatever the container's minimum length.
        for (TypeReference ref : Values.nonNullList(schemaType.getInvalidElements())) {
            checkCircularTypeRef(ref, seen, true, location);
        }

        // Like the element types, the open content type is walked only when ctnrMinLen is above 0.
        // With the default of 0 on a list chain, it is skipped.
        if (ctnrMinLen > 0) {
            checkCircularTypeRef(schemaType.getOpenContentType(), seen, true, location);
        }

        // The pop happens only on a normal return. A throw leaves the name in seen, and the union
        // and intersection loops undo that with setSize.
        if (name != null) {
            seen.pop();
        }
    }

    /**
     * A null reference ends the walk. Otherwise the target is resolved and walked on the same
     * stack, keeping the caller's flag.
     */
    private static void checkCircularTypeRef(final TypeReference ref, final Stack<VersionedName> seen, boolean parentsOnly, Path2 location) {
        if (ref == null) {
            return;
        }

        checkCircularReferences(ref.resolveRef(), seen, parentsOnly, location);
    }

    /**
     * A field with min occurs 0 can be left out of a value, so its type is not walked.
     */
    private static void checkCircularFieldRef(final Component field, final Stack<VersionedName> seen, boolean parentsOnly, Path2 location) {
        if (field.getMinOccursValue() == 0) {
            return;
        }

        // A field that is not required is walked with parentsOnly false, so a nullable type does
        // not end its walk. A required field keeps the caller's flag.
        if (!field.isRequired()) {
            parentsOnly = false;
        }

        checkCircularTypeRef(field.getPath(), seen, parentsOnly, location);
    }

    /**
     * Builds a mutable HashSet from the arguments. No arguments give an empty set, and duplicates
     * collapse.
     */
    private static Set<String> toSet(String... items) {
        final Set<String> set = new HashSet<>();
        for (int i = 0; i < items.length; i++) {
            set.add(items[i]);
        }
        return set;
    }

    static {
        // Runs once when the class is initialised, before any static validator can read these two
        // fields. Reserved keys pass for every category.
        reservedKeys = toSet("values", "invalid_values", "open_values", "annotations", "invalid_annotations", "open_annotations", "constraint", "nullable", "immutable", "type_discriminator", "type_annotation");
        constraintsByType = new HashMap<>();
        constraintsByType.put("union", toSet());
        constraintsByType.put("intersection", toSet());
        constraintsByType.put("void", toSet());
        constraintsByType.put("any", toSet());
        // scalar is the fallback category for Ion types without their own entry.
        constraintsByType.put("scalar", toSet("min_value", "min_value_exclusive", "max_value", "max_value_exclusive"));
        constraintsByType.put("string", toSet("min_value", "min_value_exclusive", "max_value", "max_value_exclusive", "min_length", "max_length", "min_utf8_byte_length", "max_utf8_byte_length"));
        constraintsByType.put("symbol", toSet("min_value", "min_value_exclusive", "max_value", "max_value_exclusive", "min_length", "max_length", "min_utf8_byte_length", "max_utf8_byte_length"));
        constraintsByType.put("decimal", toSet("min_value", "min_value_exclusive", "max_value", "max_value_exclusive", "min_precision", "max_precision", "min_scale", "max_scale"));
        constraintsByType.put("clob", toSet("min_length", "max_length"));
        constraintsByType.put("blob", toSet("min_length", "max_length"));
        // Only struct allows fields and keys. list and sexp allow the same element constraints.
        constraintsByType.put("struct", toSet("fields", "invalid_fields", "open_fields", "open_content_type", "open_content_max_occurs", "min_length", "max_length", "keys"));
        constraintsByType.put("list", toSet("element", "elements", "invalid_elements", "open_elements", "open_content_type", "open_content_max_occurs", "min_length", "max_length"));
        constraintsByType.put("sexp", toSet("element", "elements", "invalid_elements", "open_elements", "open_content_type", "open_content_max_occurs", "min_length", "max_length"));
    }

    /**
     * A null list does nothing. Each type is checked at location plus its index, so the third type
     * reports under index 2.
     */
    public static void validateAll(List<SchemaType> types, Path2 location) {
        if (types == null) {
            return;
        }
        int i = 0;
        for (SchemaType t : types) {
            validateSchema(t, location.child(i++));
        }
    }

    public static void validateAllStandalone(List<SchemaType> types, Path2 location) {
        validateAllWithParent(types, null, location);
    }

    /**
     * A null list does nothing. Each type gets the same parentDirectory and an indexed location.
     */
    public static void validateAllWithParent(List<SchemaType> types, ReferenceDirectory parentDirectory, Path2 location) {
        if (types == null) {
            return;
        }
        int i = 0;
        for (SchemaType t : types) {
            validateSchemaWithParent(t, parentDirectory, location.child(i++));
        }
    }

    /**
     * clear and reset are the same operation here, so an ElementBuilder caller that clears also
     * drops every property of this class.
     */
    @Override
    public ElementBuilder clear() {
        return reset();
    }

    // ---- the names the serializers set these constraints under ----

    public IonTypeBuilder setInvalidFields(final List<String> invalidFields) { return setStringValues(invalidFields); }
    /**
     * open fields and the open property share one field.
     */
    public IonTypeBuilder setOpenFieldsEnabled(final Boolean openFields) { return setOpen(openFields); }
    /**
     * element and template are one property: setElement writes template, and getTemplate reads it
     * back.
     */
    public IonTypeBuilder setElement(final TypeReference element) { return setTemplate(element); }
    public IonTypeBuilder setOpenElementsEnabled(final Boolean openElements) { return setClosed(openElements); }
    public IonTypeBuilder setInvalidAnnotations(final List<String> invalidAnnotations) { return setKeys(invalidAnnotations); }
    /**
     * The type discriminator is stored in the typeAnnotation field, so setting either replaces the
     * other.
     */
    public IonTypeBuilder setTypeDiscriminator(final IonSexp discriminator) { return setTypeAnnotation(discriminator); }
    /**
     * Returns the same live list as getInvalidAnnotations.
     */
    public List<String> getAnnotations2() { return getInvalidAnnotations(); }
    /**
     * The builder's path is its ElementBuilder location.
     */
    public Path2 getPath() { return getLocation(); }
}
