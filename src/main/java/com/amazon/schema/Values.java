package com.amazon.schema;

import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonText;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.query.PathEngine;
import com.amazon.ion.query.PathEvaluator;
import com.amazon.ion.system.IonSystemBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Shared helpers of the schema model: the reset markers that builders and serializers compare by
 * identity, the checks that throw SchemaException at a location, and null-safe copies,
 * comparisons and descriptions of values.
 */
@SuppressWarnings({"deprecation", "removal"})
public final class Values {
    // The first character is a letter, _ or $, followed by letters, digits, _ or $; for example
    // "a_1" matches and "1a" does not.
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
    // Identifiers are joined by single dots, as in "a.b.c". A doubled dot or a trailing dot does
    // not match.
    private static final Pattern FULL_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    /** The Ion system the schema code makes values with. */
    public static final IonSystem factory = IonSystemBuilder.standard().build();
    /** The path evaluator used when a transform engine or validator is given none. */
    public static final PathEvaluator builder = new PathEngine(factory);

    // Markers for a field reset to "no value", told apart from an absent field by identity.
    public static final Integer NO_INTEGER = new Integer(-1);
    // Markers are created with new, not valueOf, so each is a distinct object that no ordinary -1
    // or false can be identical to.
    public static final Long NO_LONG = new Long(-1L);
    public static final Boolean NO_BOOLEAN = new Boolean(false);
    public static final String RESET_STRING = new String("");
    public static final IonValue NO_VALUE = factory.newNull();
    public static final IonSexp NO_TYPE = factory.newNullSexp();
    public static final TypeReference NO_PATH = new TypeReference(VersionedName.UNKNOWN);
    // Each empty list is its own instance, so isMarker tells it apart from any other empty list.
    public static final List<TypeReference> EMPTY_PATHS = Collections.unmodifiableList(new ArrayList<>());
    public static final List<IonValue> EMPTY_VALUES = Collections.unmodifiableList(new ArrayList<>());
    public static final List<String> EMPTY_NAMES = Collections.unmodifiableList(new ArrayList<>());
    public static final List<Component> EMPTY_COMPONENTS = Collections.unmodifiableList(new ArrayList<>());
    public static final List<Component> emptyList = Collections.unmodifiableList(new ArrayList<>());

    private Values() {
    }

    // Identity, not equality, decides: a list equal to EMPTY_PATHS, or an Integer -1 built
    // elsewhere, is not a marker.
    private static boolean isMarker(Object o) {
        return o == NO_INTEGER || o == NO_LONG || o == NO_BOOLEAN || o == RESET_STRING || o == NO_VALUE
                || o == NO_TYPE || o == NO_PATH || o == EMPTY_PATHS || o == EMPTY_VALUES || o == EMPTY_NAMES
                || o == EMPTY_COMPONENTS || o == emptyList;
    }

    // ---- checks ----

    public static void requireValue(IonValue value, Path2 location) {
        // Both a missing value and an Ion null fail.
        if (value == null || value.isNullValue()) {
            throw new SchemaException("value is required", location);
        }
    }

    public static void requireNonNullValue(Object value, Path2 location) {
        // A non-Ion object fails only when it is null.
        if (value == null || (value instanceof IonValue && ((IonValue) value).isNullValue())) {
            throw new SchemaException("value must not be null", location);
        }
    }

    /** A value, when there is one, must be of the type. */
    public static void requireType(IonValue value, IonType type, Path2 location) {
        // A missing value passes. A typed null of another Ion type fails, because its type
        // differs.
        if (value != null && value.getType() != type) {
            throw new SchemaException("expected " + type + ", found " + value.getType(), location);
        }
    }

    public static void requireEitherType(IonValue value, IonType type1, IonType type2, Path2 location) {
        if (value != null && value.getType() != type1 && value.getType() != type2) {
            throw new SchemaException("expected " + type1 + " or " + type2 + ", found "
                    + value.getType(), location);
        }
    }

    public static void requireAnyType(IonValue value, IonType type1, IonType type2, IonType type3, Path2 location) {
        if (value != null && value.getType() != type1 && value.getType() != type2 && value.getType() != type3) {
            throw new SchemaException("expected " + type1 + ", " + type2 + " or " + type3 + ", found "
                    + value.getType(), location);
        }
    }

    public static void requireNonNegative(Integer value, Path2 location) {
        // Markers pass, so a field reset to -1 is not reported as negative.
        if (value != null && !isMarker(value) && value < 0) {
            throw new SchemaException("value must not be negative: " + value, location);
        }
    }

    public static void requireNonNegativeLong(Long value, Path2 location) {
        if (value != null && !isMarker(value) && value < 0) {
            throw new SchemaException("value must not be negative: " + value, location);
        }
    }

    public static void requireOrdered(Integer min, Integer max, String minName, String maxName, Path2 location) {
        // The check applies only when both bounds are set and neither is a marker. Equal bounds
        // pass: 3 and 3 pass, while 4 and 3 fail.
        if (min != null && max != null && !isMarker(min) && !isMarker(max) && min > max) {
            throw new SchemaException(minName + " (" + min + ") is greater than " + maxName + " (" + max + ")", location);
        }
    }

    public static void requireOrderedLong(Long min, Long max, String minName, String maxName, Path2 location) {
        if (min != null && max != null && !isMarker(min) && !isMarker(max) && min > max) {
            throw new SchemaException(minName + " (" + min + ") is greater than " + maxName + " (" + max + ")", location);
        }
    }

    /** A value that the base type already sets may only be repeated, not changed. */
    public static void requireNotOverridden(Object value, Object inherited, Path2 location) {
        // Repeating the same value passes, and so does a missing or reset value on either side.
        if (value != null && inherited != null && !isMarker(value) && !isMarker(inherited) && !value.equals(inherited)) {
            throw new SchemaException("cannot override the inherited value " + inherited + " with " + value, location);
        }
    }

    /** A constraint that the base type already sets may not be set again. */
    public static void requireUndefined(Object value, Object inherited, Path2 location) {
        // Any set value fails when the base type sets one, even an equal value.
        if (value != null && inherited != null && !isMarker(value) && !isMarker(inherited)) {
            throw new SchemaException("already defined by the base type as " + abbreviateWithSuffix(inherited, 50, "..."), location);
        }
    }

    public static void rejectValueFor(IonValue value, String typeKey, Path2 location) {
        // This always throws.
        throw new SchemaException("not allowed for " + typeKey + ": " + abbreviateValue(value), location);
    }

    /** A simple name; label, when given, is what the error shows. */
    public static void requireIdentifier(String name, String label, Path2 location) {
        // A null name fails. Without a label, the error shows the name itself.
        if (name == null || !IDENTIFIER.matcher(name).matches()) {
            throw new SchemaException("not an identifier: " + (label != null ? label : name), location);
        }
    }

    /** A dotted name of identifiers; label, when given, is what the error shows. */
    public static void requireFullName(String name, String label, Path2 location) {
        if (name == null || !FULL_NAME.matcher(name).matches()) {
            throw new SchemaException("not a full name: " + (label != null ? label : name), location);
        }
    }

    public static void requireResolvable(TypeReference ref, Path2 location) {
        // There is nothing to check for a missing or reset reference.
        if (ref == null || isMarker(ref)) {
            return;
        }
        try {
            // Only NotFoundException becomes a SchemaException; other failures reach the caller
            // unchanged.
            ref.resolveRef();
        } catch (NotFoundException e) {
            throw new SchemaException("type not found: " + ref.getName(), location);
        }
    }

    public static void requireResolvableIn(VersionedName name, ReferenceDirectory directory, Path2 location) {
        if (Definition.find(directory, name) == null) {
            throw new SchemaException("definition not found: " + name, location);
        }
    }

    public static void requireNoNullElements(Object values, Path2 location) {
        // Anything that is not a Collection, including null, passes. The error points at the index
        // of the first null element.
        if (values instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) values) {
                if (o == null) {
                    throw new SchemaException("element must not be null", location.child(i));
                }
                i++;
            }
        }
    }

    public static void requireNoNullMapValues(Map<String, IonValue> values, Path2 location) {
        // A null map passes; an error names the key of the null entry.
        if (values == null) {
            return;
        }
        for (Map.Entry<String, IonValue> e : values.entrySet()) {
            if (e.getValue() == null) {
                throw new SchemaException("value must not be null", location.child((Object) e.getKey()));
            }
        }
    }

    // ---- copies ----

    public static <T> List<T> nonNullList(List<T> list) {
        // A non-null list is returned itself, not a copy.
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** A read-only copy; null and the reset markers stay as they are. */
    public static <T> List<T> unmodifiableListCopy(List<T> list) {
        // Markers must stay identical so that later identity checks still recognise them.
        if (list == null || isMarker(list)) {
            return list;
        }
        // The list is copied first, so later changes to the given list do not show through.
        return Collections.unmodifiableList(new ArrayList<>(list));
    }

    /** A detached copy of an Ion value; null and the reset marker stay as they are. */
    public static <T extends IonValue> T copyValue(T value) {
        if (value == null || isMarker(value)) {
            return value;
        }
        @SuppressWarnings("unchecked")
        T copy = (T) value.clone();
        return copy;
    }

    /** The type a reference names, resolved; null for no reference. */
    public static SchemaType copyValue(TypeReference ref) {
        // Unlike the other overloads, this resolves the reference rather than copying it.
        // Resolution failures pass to the caller.
        return ref == null ? null : ref.resolveRef();
    }

    /** Immutable model objects are shared, not copied. */
    public static <T> T copyValue(T value) {
        // This overload is chosen only when neither the IonValue nor the TypeReference overload
        // fits the static type.
        return value;
    }

    /** A read-only list of copies of the values. */
    public static List<IonValue> wrapValues(List<IonValue> values) {
        if (values == null || isMarker(values)) {
            return values;
        }
        List<IonValue> copy = new ArrayList<>(values.size());
        for (IonValue v : values) {
            copy.add(copyValue(v));
        }
        return Collections.unmodifiableList(copy);
    }

    /** A read-only map of copies of the values, in their order. */
    public static Map<String, IonValue> wrapValueMap(Map<String, IonValue> values) {
        if (values == null) {
            return null;
        }
        // A LinkedHashMap keeps the source's iteration order, and null entry values stay null.
        Map<String, IonValue> copy = new LinkedHashMap<>();
        for (Map.Entry<String, IonValue> e : values.entrySet()) {
            copy.put(e.getKey(), copyValue(e.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }

    public static <T> T asNullableValue(T value) {
        return value;
    }

    // ---- comparisons ----

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static <T extends Comparable<T>> int compareNullSafe(T a, T b) {
        if (a == null || b == null) {
            // Null sorts first: (null, x) gives -1, (x, null) gives 1, and two nulls give 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    /** Orders two numbers, two timestamps or two texts, as min and max constraints compare them. */
    public static int compareValues(IonValue a, IonValue b) {
        // Ints, decimals and floats all compare as BigDecimal, so 1 and 1.0 compare as equal.
        BigDecimal x = number(a), y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof IonTimestamp && b instanceof IonTimestamp) {
            // Timestamps compare by instant in milliseconds; any precision finer than a
            // millisecond is ignored.
            return Long.compare(((IonTimestamp) a).getMillis(), ((IonTimestamp) b).getMillis());
        }
        if (a instanceof IonText && b instanceof IonText) {
            // Texts compare by UTF-16 code units and are case sensitive.
            return ((IonText) a).stringValue().compareTo(((IonText) b).stringValue());
        }
        // Mixed or other types throw, for example an int against a string.
        throw new IllegalArgumentException("cannot compare " + abbreviateValue(a) + " with " + abbreviateValue(b));
    }

    private static BigDecimal number(IonValue v) {
        if (v instanceof IonInt) return new BigDecimal(((IonInt) v).bigIntegerValue());
        if (v instanceof IonDecimal) return ((IonDecimal) v).bigDecimalValue();
        if (v instanceof IonFloat) return BigDecimal.valueOf(((IonFloat) v).doubleValue());
        return null;
    }

    /** Whether every one of the items (texts compared by their text) is among the values. */
    public static boolean containsAll2(List<?> items, List<?> values) {
        if (items == null || values == null) {
            // A missing list on either side gives false, even when the item list would be empty.
            return false;
        }
        // Texts become plain strings first, so a string and a symbol with the same text match.
        return texts(values).containsAll(texts(items));
    }

    private static List<Object> texts(List<?> list) {
        List<Object> out = new ArrayList<>();
        for (Object o : list) {
            out.add(o instanceof IonText ? ((IonText) o).stringValue() : o);
        }
        return out;
    }

    // ---- lookups ----

    public static SchemaType resolveOrNull(TypeReference ref) {
        return ref == null ? null : ref.resolveRef();
    }

    /** The member of a union type that has the given name, or null. */
    public static SchemaType findMatch(VersionedName name, SchemaType union) {
        // A union with no member list finds nothing. Every member is resolved in turn, so an
        // unresolvable member may end the search with an exception.
        for (TypeReference member : nonNullList(union.getUnionTypes())) {
            SchemaType t = member.resolveRef();
            if (name.equals(t.getVersionedName())) {
                return t;
            }
        }
        return null;
    }

    /** The field names of a type as Ion strings, or null when it declares no fields. */
    public static List<IonValue> namesOrNull(SchemaType type) {
        // A null field list gives null, while an empty one gives an empty list.
        if (type.getFields() == null) {
            return null;
        }
        List<IonValue> names = new ArrayList<>();
        for (Component c : type.getFields()) {
            // Unnamed fields are skipped.
            if (c.getName() != null) {
                names.add(factory.newString(c.getName()));
            }
        }
        return names;
    }

    /** The fields of a struct by name; a repeated name maps to all its values. */
    public static Map<String, List<IonValue>> groupByName(IonStruct struct) {
        Map<String, List<IonValue>> out = new LinkedHashMap<>();
        for (IonValue v : struct) {
            // Names keep the order they are first seen in. A repeated field name collects all its
            // values in one list.
            out.computeIfAbsent(v.getFieldName(), k -> new ArrayList<>()).add(v);
        }
        return out;
    }

    /** A relationship's two end names, as a key that matches the same relationship elsewhere. */
    public static String describeEndpoints(RelationshipReference ref) {
        Relationship r = ref.resolve();
        // Ends named a and b give "a<->b". Left comes before right, so "b<->a" is a different key.
        return r.getLeft().getName() + "<->" + r.getRight().getName();
    }

    // ---- text ----

    public static String joinWithSeparator(List<?> values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (Object o : values) {
            // The separator goes only between items, so [x, y] with ", " gives "x, y". An empty
            // list gives an empty string.
            if (b.length() > 0) b.append(separator);
            b.append(o instanceof IonText ? ((IonText) o).stringValue() : String.valueOf(o));
        }
        return b.toString();
    }

    public static String joinWithSeparator(String value, String separator) {
        // A single string needs no joining and is returned as it is.
        return value;
    }

    public static String abbreviateValue(IonValue value) {
        return abbreviateWithSuffix(value, 50, "...");
    }

    public static String abbreviateWithSuffix(Object value, int maxLength, String suffix) {
        String s = String.valueOf(value);
        // A 60-character text with a maximum of 50 becomes its first 50 characters plus the
        // suffix. A null value shows as "null".
        return s.length() <= maxLength ? s : s.substring(0, maxLength) + suffix;
    }
}
