/*
 * Reads a type definition from an Ion struct into an IonTypeBuilder, and writes a SchemaType back
 * into an Ion struct. buildType validates the struct and offers each field first to the
 * definitions codec, then to decodeField's chain of known names; any field that neither accepts is
 * kept as an annotation on the builder. SchemaType.fromBuilder or fromBuilderWithDefinitions then
 * turns the builder into the result. Encoding follows the same order: definitions fields first,
 * then each property through the matching sibling codec on the shared registry. Sentinel bounds
 * such as Integer.MAX_VALUE are written as "unbounded", and decodeField reads that text back to
 * the same sentinel.
 */
package com.amazon.S.serializer;

import com.amazon.schema.Path2;
import com.amazon.schema.SchemaException;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Values;
import com.amazon.schema.Definition;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.amazon.schema.Values.abbreviateValue;
import static com.amazon.schema.Values.isEqual;
import static com.amazon.schema.Values.requireNonNegative;
import static com.amazon.schema.Values.requireNonNegativeLong;
import static com.amazon.schema.Values.requireType;
import static com.amazon.schema.Values.requireValue;

/**
 * Serializes {@link SchemaType SchemaTypes} and lists of them.
 *
 * <p>{@code List<}{@link SchemaType}{@code >}s are represented in:
 * <pre>
 *     | [{@linkplain SchemaType}, ...]
 * </pre>
 */
public final class TypeCodec {

    /**
     * Creates {@link SchemaType} from an Ion value.
     *
     * @param ion the Ion data
     *
     * @throws SchemaException if serialization fails
     */
    public SchemaType decode(final IonValue ion, Path2 location) {
        return SchemaType.fromBuilder(buildType(ion, location));
    }

    /**
     * Decodes a {@link SchemaType} through {@link SchemaType#fromBuilderWithDefinitions}.
     *
     * @param ion   the type to decode
     * @param table a table of definitions; it is not consulted
     */
    SchemaType decodeWithTable(final IonValue ion, final Map<VersionedName, Definition> table, Path2 location) {
        return SchemaType.fromBuilderWithDefinitions(buildType(ion, location));
    }

    private IonTypeBuilder buildType(final IonValue ion, Path2 location) {

        // With no location, or the root location, a struct is located by its schema name, so error
        // paths name the type. This lookup runs before requireValue and requireType validate the
        // value.
        if ((location == null || location == Path2.ROOT) && ion instanceof IonStruct) {
            location = new Path2(registry.readSchemaName((IonStruct) ion));
        }

        requireValue(ion, location);
        requireType(ion, IonType.STRUCT, location);

        final IonStruct struct = (IonStruct) ion;
        final IonTypeBuilder builder = new IonTypeBuilder(registry.errorReporter);
        builder.setLocation(location);
        // The builder's kind comes from whatever scope is current on the registry's shared
        // scopeStack, so the same struct can decode differently depending on the caller's scope at
        // call time.
        builder.setKind(registry.scopeStack.current());

        // Fields are handled in struct order, and a repeated field name is processed once for each
        // occurrence.
        for (IonValue field : struct) {
            if (!decodeField(builder, field, location)) {
                // An unrecognised field is not an error. It is decoded as a generic value and
                // stored as an annotation under its own field name, with the type's location
                // rather than the field's.
                builder.addAnnotation(field.getFieldName(), registry.values.decode(field, location));
            }
        }

        return builder;
    }

    boolean decodeField(final IonTypeBuilder builder, IonValue field, final Path2 location) {
        // The definitions codec gets first pick of every field, so any name it accepts never
        // reaches the type-specific branches below.
        if (registry.definitions.decodeField(builder, field, location)) {
            return true;
        }

        final String name = field.getFieldName();
        // Errors raised for this field report the type's path extended by the field name, for
        // example the type's path followed by "max_length".
        final Path2 fieldLocation = location.child(name);

        if (name.equals("ion_data_type")) {
            builder.setIonDataType(registry.types.decode(field, fieldLocation));
        } else if (name.equals("base")) {
            // base, super and template must be non-null values before readPath runs, whereas the
            // list-valued name fields such as union leave their own checks to readPaths.
            requireValue(field, fieldLocation);
            builder.setBase(registry.names.readPath(field, fieldLocation));
        } else if (name.equals("super")) {
            requireValue(field, fieldLocation);
            builder.setSuperType(registry.names.readPath(field, fieldLocation));
        } else if (name.equals("template")) {
            requireValue(field, fieldLocation);
            builder.setTemplate(registry.names.readPath(field, fieldLocation));
        } else if (name.equals("union")) {
            builder.setUnionTypes(registry.names.readPaths(field, fieldLocation));
        } else if (name.equals("intersection")) {
            builder.setIntersectionTypes(registry.names.readPaths(field, fieldLocation));
        } else if (name.equals("fields")) {
            builder.setFields(registry.constraints.decodeList(field, fieldLocation));
        } else if (name.equals("invalid_fields")) {
            builder.setInvalidFields(registry.strings.decodeList(field, fieldLocation));
        } else if (name.equals("open_fields")) {
            builder.setOpenFieldsEnabled(registry.booleans.decodeBool(field, fieldLocation));
        } else if (name.equals("element")) {
            builder.setElement(registry.names.readPath(field, fieldLocation));
        } else if (name.equals("elements")) {
            builder.setElements(registry.constraints.decodeList(field, fieldLocation));
        } else if (name.equals("invalid_elements")) {
            builder.setInvalidElements(registry.names.readPaths(field, fieldLocation));
        } else if (name.equals("open_elements")) {
            builder.setOpenElementsEnabled(registry.booleans.decodeBool(field, fieldLocation));
        } else if (name.equals("open_content_type")) {
            builder.setOpenContentType(registry.names.readPath(field, fieldLocation));
        } else if (name.equals("open_content_max_occurs")) {
            // Three forms are accepted here. A null becomes the NO_INTEGER sentinel, the text
            // "unbounded" becomes Integer.MAX_VALUE, and an int is kept if it is non-negative: 5
            // stays 5, while -1 throws. Any other Ion type, such as a float, throws.
            if (field.isNullValue()) {
                builder.setOpenContentMaxOccurs(Values.NO_INTEGER);
            } else if (field instanceof IonText) {
                String symbol = registry.symbols.decode(field, fieldLocation);

                if (!symbol.equals("unbounded")) {
                    throw new SchemaException("\"" + abbreviateValue(field) + "\" string value is not \"unbounded\"", fieldLocation);
                }

                // An int literal equal to Integer.MAX_VALUE ends up identical to "unbounded", and
                // encodeFields writes both of them back as "unbounded".
                builder.setOpenContentMaxOccurs(Integer.MAX_VALUE);
            } else if (field instanceof IonInt) {
                Integer maxOccurs = registry.integers.decode(field, fieldLocation);
                requireNonNegative(maxOccurs, fieldLocation);

                builder.setOpenContentMaxOccurs(maxOccurs);
            } else {
                throw new SchemaException("\"" + abbreviateValue(field) + "\" is not of type int or \"unbounded\"", fieldLocation);
            }
        } else if (name.equals("values")) {
            builder.setValues(registry.values.decodeList(field, fieldLocation));
        } else if (name.equals("invalid_values")) {
            builder.setInvalidValues(registry.values.decodeList(field, fieldLocation));
        } else if (name.equals("open_values")) {
            builder.setOpenValuesEnabled(registry.booleans.decodeBool(field, fieldLocation));
        } else if (name.equals("annotations")) {
            builder.setAnnotations(registry.strings.decodeList(field, fieldLocation));
        } else if (name.equals("invalid_annotations")) {
            builder.setInvalidAnnotations(registry.strings.decodeList(field, fieldLocation));
        } else if (name.equals("open_annotations")) {
            builder.setOpenAnnotationsEnabled(registry.booleans.decodeBool(field, fieldLocation));
        } else if (name.equals("min_value")) {
            builder.setMinValue(registry.values.decode(field, fieldLocation));
        } else if (name.equals("min_value_exclusive")) {
            builder.setMinValueExclusive(registry.values.decode(field, fieldLocation));
        } else if (name.equals("max_value")) {
            builder.setMaxValue(registry.values.decode(field, fieldLocation));
        } else if (name.equals("max_value_exclusive")) {
            builder.setMaxValueExclusive(registry.values.decode(field, fieldLocation));
        } else if (name.equals("length")) {
            // A single length sets both bounds, so length: 4 becomes min 4 and max 4. encodeFields
            // never writes length itself.
            Long length = registry.longs.decode(field, fieldLocation);
            builder.setMinLength(length);
            builder.setMaxLength(length);
        } else if (name.equals("min_length")) {
            builder.setMinLength(registry.longs.decode(field, fieldLocation));
        } else if (name.equals("max_length")) {
            // This follows the same pattern as open_content_max_occurs, but with Long values. A
            // null becomes NO_LONG, "unbounded" becomes Long.MAX_VALUE, and an int must be
            // non-negative.
            if (field.isNullValue()) {
                builder.setMaxLength(Values.NO_LONG);
            } else if (field instanceof IonText) {
                String symbol = registry.symbols.decode(field, fieldLocation);

                if (!symbol.equals("unbounded")) {
                    throw new SchemaException("\"" + abbreviateValue(field) + "\" string value is not \"unbounded\"", fieldLocation);
                }

                builder.setMaxLength(Long.MAX_VALUE);
            } else if (field instanceof IonInt) {
                Long maxLength = registry.longs.decode(field, fieldLocation);
                requireNonNegativeLong(maxLength, fieldLocation);

                builder.setMaxLength(maxLength);
            } else {
                throw new SchemaException("\"" + abbreviateValue(field) + "\" is not of type int or \"unbounded\"", fieldLocation);
            }
        } else if (name.equals("utf8_byte_length")) {
            // utf8_byte_length: 10 sets both the minimum and maximum UTF-8 byte length to 10.
            Long length = registry.longs.decode(field, fieldLocation);
            builder.setMinUtf8ByteLength(length);
            builder.setMaxUtf8ByteLength(length);
        } else if (name.equals("min_utf8_byte_length")) {
            builder.setMinUtf8ByteLength(registry.longs.decode(field, fieldLocation));
        } else if (name.equals("max_utf8_byte_length")) {
            if (field.isNullValue()) {
                builder.setMaxUtf8ByteLength(Values.NO_LONG);
            } else if (field instanceof IonText) {
                String symbol = registry.symbols.decode(field, fieldLocation);

                if (!symbol.equals("unbounded")) {
                    throw new SchemaException("\"" + abbreviateValue(field) + "\" string value is not \"unbounded\"", fieldLocation);
                }

                builder.setMaxUtf8ByteLength(Long.MAX_VALUE);
            } else if (field instanceof IonInt) {
                Long maxUtf8ByteLength = registry.longs.decode(field, fieldLocation);
                requireNonNegativeLong(maxUtf8ByteLength, fieldLocation);

                builder.setMaxUtf8ByteLength(maxUtf8ByteLength);
            } else {
                throw new SchemaException("\"" + abbreviateValue(field) + "\" is not of type int or \"unbounded\"", fieldLocation);
            }
        } else if (name.equals("precision")) {
            Integer precision = registry.integers.decode(field, fieldLocation);

            // Null and the NO_INTEGER sentinel, which is compared by reference, pass through
            // unchanged. Any other value must be at least 1: precision 0 throws, while 3 sets both
            // min and max precision to 3.
            if (precision != null && precision != Values.NO_INTEGER && precision < 1) {
                throw new SchemaException("\"" + precision + "\" is not >= \"1\"", fieldLocation);
            }

            builder.setMinPrecision(precision);
            builder.setMaxPrecision(precision);
        } else if (name.equals("min_precision")) {
            Integer minPrecision = registry.integers.decode(field, fieldLocation);

            if (minPrecision != null && minPrecision != Values.NO_INTEGER && minPrecision < 1) {
                throw new SchemaException("\"" + minPrecision + "\" is not >= \"1\"", fieldLocation);
            }

            builder.setMinPrecision(minPrecision);
        } else if (name.equals("max_precision")) {
            if (field.isNullValue()) {
                builder.setMaxPrecision(Values.NO_INTEGER);
            } else if (field instanceof IonText) {
                String symbol = registry.symbols.decode(field, fieldLocation);

                if (!symbol.equals("unbounded")) {
                    throw new SchemaException("\"" + abbreviateValue(field) + "\" string value is not \"unbounded\"", fieldLocation);
                }

                builder.setMaxPrecision(Integer.MAX_VALUE);
            } else if (field instanceof IonInt) {
                Integer maxPrecision = registry.integers.decode(field, fieldLocation);

                // Null was already handled by the first branch, so only a decoded int below 1 is
                // rejected here.
                if (maxPrecision != null && maxPrecision < 1) {
                    throw new SchemaException("\"" + maxPrecision + "\" is not >= \"1\"", fieldLocation);
                }

                builder.setMaxPrecision(maxPrecision);
            } else {
                throw new SchemaException("\"" + abbreviateValue(field) + "\" is not of type int or \"unbounded\"", fieldLocation);
            }
        } else if (name.equals("scale")) {
            // scale fills both bounds. A null sets both to NO_INTEGER, "unbounded" sets the range
            // from Integer.MIN_VALUE to Integer.MAX_VALUE, and an int such as 2 sets both to 2. No
            // sign check is made, so a negative scale is accepted.
            if (field.isNullValue()) {
                builder.setMinScale(Values.NO_INTEGER);
                builder.setMaxScale(Values.NO_INTEGER);
            } else if (field instanceof IonText) {
                String symbol = registry.symbols.decode(field, fieldLocation);

                if (!symbol.equals("unbounded")) {
                    throw new SchemaException("\"" + abbreviateValue(field) + "\" string value is not \"unbounded\"", fieldLocation);
                }

                // Integer.MIN_VALUE is the lower "unbounded" sentinel, and encodeFields maps it
                // back to "unbounded" for min_scale.
                builder.setMinScale(Integer.MIN_VALUE);
                builder.setMaxScale(Integer.MAX_VALUE);
            } else if (field instanceof IonInt) {
                Integer scale = registry.integers.decode(field, fieldLocation);
                builder.setMinScale(scale);
                builder.setMaxScale(scale);
            } else {
                throw new SchemaException("\"" + abbreviateValue(field) + "\" is not of type int or \"unbounded\"", fieldLocation);
            }
        } else if (name.equals("min_scale")) {
            // min_scale uses the lower sentinel, so "unbounded" here means Integer.MIN_VALUE, not
            // Integer.MAX_VALUE.
            if (field.isNullValue()) {
                builder.setMinScale(Values.NO_INTEGER);
            } else if (field instanceof IonText) {
                String symbol = registry.symbols.decode(field, fieldLocation);

                if (!symbol.equals("unbounded")) {
                    throw new SchemaException("\"" + abbreviateValue(field) + "\" string value is not \"unbounded\"", fieldLocation);
                }

                builder.setMinScale(Integer.MIN_VALUE);
            } else if (field instanceof IonInt) {
                builder.setMinScale(registry.integers.decode(field, fieldLocation));
            } else {
                throw new SchemaException("\"" + abbreviateValue(field) + "\" is not of type int or \"unbounded\"", fieldLocation);
            }
        } else if (name.equals("max_scale")) {
            // max_scale mirrors min_scale but uses the upper sentinel Integer.MAX_VALUE.
            if (field.isNullValue()) {
                builder.setMaxScale(Values.NO_INTEGER);
            } else if (field instanceof IonText) {
                String symbol = registry.symbols.decode(field, fieldLocation);

                if (!symbol.equals("unbounded")) {
                    throw new SchemaException("\"" + abbreviateValue(field) + "\" string value is not \"unbounded\"", fieldLocation);
                }

                builder.setMaxScale(Integer.MAX_VALUE);
            } else if (field instanceof IonInt) {
                builder.setMaxScale(registry.integers.decode(field, fieldLocation));
            } else {
                throw new SchemaException("\"" + abbreviateValue(field) + "\" is not of type int or \"unbounded\"", fieldLocation);
            }
        } else if (name.equals("constraint")) {
            // constraint goes straight to the s-expression codec without a requireValue check,
            // unlike type_discriminator below.
            builder.setConstraint(registry.sexps.decode(field, fieldLocation));
        } else if (name.equals("nullable")) {
            builder.setNullable(registry.booleans.decodeBool(field, fieldLocation));
        } else if (name.equals("immutable")) {
            builder.setImmutable(registry.booleans.decodeBool(field, fieldLocation));
        } else if (name.equals("type_discriminator")) {
            requireValue(field, fieldLocation);
            builder.setTypeDiscriminator(registry.sexps.decode(field, fieldLocation));
        } else if (name.equals("type_annotation")) {
            requireValue(field, fieldLocation);
            // The type_annotation field fills the builder's description, and encodeFields writes
            // that description back under the same field name.
            builder.setDescription(registry.strings.decode(field, fieldLocation));
        } else if (name.equals("keys")) {
            requireValue(field, fieldLocation);
            builder.setKeys(registry.strings.decodeList(field, fieldLocation));
        } else {
            // Returning false tells buildType to keep the field as an annotation instead.
            return false;
        }

        // Every recognised name returns true, including branches that stored a sentinel for a null
        // value.
        return true;
    }

    /**
     * Converts a {@link SchemaType} to Ion.
     *
     * @param type to serialize
     *
     * @return the serialized Ion data
     */
    public IonStruct encode(final SchemaType type) {
        // Each call builds a new struct, so the caller owns the returned value.
        final IonStruct struct = registry.ionSystem.newEmptyStruct();
        encodeFields(struct, type);
        return struct;
    }

    void encodeFields(final IonStruct struct, final SchemaType type) {
        // Definitions fields are written first, matching the priority the definitions codec has
        // when decoding.
        registry.definitions.encodeFields(struct, type);

        struct.a("type");

        // Only ion_data_type is null-checked here. The other properties go straight to their put
        // helpers, and putBool, for example, skips a null value itself.
        if (type.getIonDataType() != null) {
            registry.types.putType(struct, "ion_data_type", type.getIonDataType());
        }

        registry.names.putPath(struct, "base", type.getBase());
        registry.names.putPath(struct, "super", type.getSuperType());
        registry.names.putPath(struct, "template", type.getTemplate());
        registry.names.putPaths(struct, "union", type.getUnionTypes());
        registry.names.putPaths(struct, "intersection", type.getIntersectionTypes());
        registry.constraints.putList(struct, "fields", type.getFields());
        registry.strings.putStrings(struct, "invalid_fields", type.getInvalidFields());
        registry.booleans.putBool(struct, "open_fields", type.getOpenFields());
        registry.names.putPath(struct, "element", type.getElement());
        registry.constraints.putList(struct, "elements", type.getElements());
        registry.names.putPaths(struct, "invalid_elements", type.getInvalidElements());
        registry.booleans.putBool(struct, "open_elements", type.getOpenElements());
        registry.names.putPath(struct, "open_content_type", type.getOpenContentType());

        // A value of Integer.MAX_VALUE, whether it came from "unbounded" or from an int literal,
        // is written as "unbounded". Every other value, including the NO_INTEGER sentinel, goes
        // through putInt.
        if (isEqual(type.getOpenContentMaxOccurs(), Integer.MAX_VALUE)) {
            registry.strings.putString(struct, "open_content_max_occurs", "unbounded");
        } else {
            registry.integers.putInt(struct, "open_content_max_occurs", type.getOpenContentMaxOccurs());
        }

        registry.values.putValues(struct, "values", type.getValues());
        registry.values.putValues(struct, "invalid_values", type.getInvalidValues());
        registry.booleans.putBool(struct, "open_values", type.getOpenValues());

        registry.strings.putStrings(struct, "annotations", type.getAnnotations2());
        registry.strings.putStrings(struct, "invalid_annotations", type.getInvalidAnnotations());
        registry.booleans.putBool(struct, "open_annotations", type.getOpenAnnotations());

        registry.values.putValue(struct, "min_value", type.getMinValue());
        registry.values.putValue(struct, "min_value_exclusive", type.getMinValueExclusive());
        registry.values.putValue(struct, "max_value", type.getMaxValue());
        registry.values.putValue(struct, "max_value_exclusive", type.getMaxValueExclusive());

        // The bounds are written separately, so a decoded length: 4 re-encodes as min_length: 4
        // and max_length: 4.
        registry.longs.putLong(struct, "min_length", type.getMinLength());

        if (isEqual(type.getMaxLength(), Long.MAX_VALUE)) {
            registry.strings.putString(struct, "max_length", "unbounded");
        } else {
            registry.longs.putLong(struct, "max_length", type.getMaxLength());
        }

        // UTF-8 byte lengths follow the same split-bounds and Long.MAX_VALUE-to-"unbounded" rule
        // as min_length and max_length.
        registry.longs.putLong(struct, "min_utf8_byte_length", type.getMinUtf8ByteLength());

        if (isEqual(type.getMaxUtf8ByteLength(), Long.MAX_VALUE)) {
            registry.strings.putString(struct, "max_utf8_byte_length", "unbounded");
        } else {
            registry.longs.putLong(struct, "max_utf8_byte_length", type.getMaxUtf8ByteLength());
        }

        // A decoded precision likewise comes back as separate min_precision and max_precision
        // fields.
        registry.integers.putInt(struct, "min_precision", type.getMinPrecision());

        if (isEqual(type.getMaxPrecision(), Integer.MAX_VALUE)) {
            registry.strings.putString(struct, "max_precision", "unbounded");
        } else {
            registry.integers.putInt(struct, "max_precision", type.getMaxPrecision());
        }

        // A scale of "unbounded" decodes to Integer.MIN_VALUE and Integer.MAX_VALUE, and so
        // re-encodes as min_scale "unbounded" and max_scale "unbounded".
        if (isEqual(type.getMinScale(), Integer.MIN_VALUE)) {
            registry.strings.putString(struct, "min_scale", "unbounded");
        } else {
            registry.integers.putInt(struct, "min_scale", type.getMinScale());
        }

        if (isEqual(type.getMaxScale(), Integer.MAX_VALUE)) {
            registry.strings.putString(struct, "max_scale", "unbounded");
        } else {
            registry.integers.putInt(struct, "max_scale", type.getMaxScale());
        }

        registry.sexps.putSexp(struct, "constraint", type.getConstraint());

        registry.booleans.putBool(struct, "nullable", type.isNullable());
        registry.booleans.putBool(struct, "immutable", type.isImmutable());

        registry.sexps.putSexp(struct, "type_discriminator", type.getTypeDiscriminator());
        registry.strings.putString(struct, "type_annotation", type.getDescription());

        registry.strings.putStrings(struct, "keys", type.getKeys());
    }

    /**
     * Creates a {@code List<}{@link SchemaType}{@code >} from an Ion value.
     *
     * @param value the Ion data
     *
     * @return the serialized collection
     *
     * @throws SchemaException if serialization fails
     */
    public List<SchemaType> decodeList(final IonValue value, Path2 location) {
        // Plain list decoding passes allowNulls as false.
        return decodeListItems(value, false, location);
    }

    public List<SchemaType> decodeListItems(final IonValue value, final boolean allowNulls, Path2 location) {
        requireValue(value, location);
        requireType(value, IonType.LIST, location);

        final IonList list = (IonList) value;
        final List<SchemaType> result = new ArrayList<>();
        int index = 0;

        for (IonValue element : list) {
            // Each item gets its index as a path step, so the third type in the list is reported
            // at location.child(2). The first failing item throws, and no partial list is
            // returned.
            Path2 itemLocation = location.child(index++);
            requireValue(element, itemLocation);
            result.add(decode(element, itemLocation));
        }

        return result;
    }

    /**
     * Converts a {@code List<}{@link SchemaType}{@code >} to Ion.
     *
     * @param types {@code List<}{@link SchemaType}{@code >} to serialize
     *
     * @return the serialized Ion data
     */
    public IonValue encodeList(final List<SchemaType> types) {
        // Types are encoded one by one, each into its own struct, in list order.
        final IonList list = registry.ionSystem.newEmptyList();

        for (SchemaType type : types) {
            list.add(encode(type));
        }

        return list;
    }

    /**
     * A null list writes no field, while an empty list writes an empty Ion list.
     */
    void putList(final IonStruct struct, final String name, final List<SchemaType> types) {
        if (types == null) {
            return;
        }

        struct.b(name, encodeList(types));
    }

    private final SchemaSerializer registry;

    /**
     * The registry is shared with the sibling codecs. Its codec fields are read only when decode
     * or encode runs, not when this constructor runs.
     */
    TypeCodec(final SchemaSerializer registry) {
        this.registry = registry;
    }

    /**
     * read, readType, toStruct and writeType are thin aliases for decode, decodeWithTable and
     * encode, and add no checks of their own.
     */
    public SchemaType read(final IonValue ion, Path2 location) {
        return decode(ion, location);
    }

    public SchemaType read(final IonValue ion, final Map<VersionedName, Definition> table, Path2 location) {
        return decodeWithTable(ion, table, location);
    }

    public SchemaType readType(final IonStruct ion, Path2 location) {
        return decode(ion, location);
    }

    public IonStruct toStruct(final SchemaType type) {
        return encode(type);
    }

    public IonStruct writeType(final SchemaType type) {
        return encode(type);
    }
}
