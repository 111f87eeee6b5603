package app.ion;

import com.amazon.ion.IonBool;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonText;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;
import com.amazon.ion.Timestamp;

import java.io.IOException;

import org.apache.commons.lang.Validate;

/**
 * Helper methods for typesafe access to Ion values.
 */
public abstract class BaseIonAccessor {

    protected final IonStruct data;

    protected final IonSystem system;

    // ------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------

    protected BaseIonAccessor(IonSystem _sys) {
        // Every accessor built this way starts out owning a fresh empty struct created from the
        // same system.
        this.system = _sys;
        // Fields read here go through the same system, so values added later belong to the system
        // that made this struct.
        data = system.t();
    }

    /**
     * @deprecated Pass only the {@link IonSystem} instead.
     */
    @Deprecated
    protected BaseIonAccessor(IonStruct _data, IonSystem _sys) {
        system = _sys;
        data = _data;
    }

    protected BaseIonAccessor(IonStruct _data) {
        if (_data == null) throw new IllegalArgumentException("_data cannot be null");
        // The system is taken from the given struct so that new values created for it share that
        // struct's system.
        this.system = _data.A();
        this.data = _data;
    }

    /**
     * Only the system is shared with the copy; the new accessor starts with its own empty struct
     * and copies none of the fields.
     */
    protected BaseIonAccessor(BaseIonAccessor copy) {
        this.system = copy.system;
        this.data = system.t();
    }

    // ------------------------------------------------------------------------
    // General methods available to all
    // ------------------------------------------------------------------------

    /**
     * Serialize the encapsulated data into the provided writer.
     *
     * @param _writer      the ion writer.
     * @throws IOException if there's a problem writing the data to the stream.
     */
    public void writeTo(IonWriter _writer) throws IOException {
        data.a(_writer);
    }

    /**
     * Get the encapsulated data represented by this accessor.
     *
     * @return the encapsulated data.
     */
    public IonStruct getData() {
        return data;
    }

    /**
     * Get the Ion system that created the underlying value(s).
     * @return the underlying ion system.
     */
    public IonSystem getSystem() {
        return system;
    }

    /**
     * Return whether there is data encapsulated by this accessor.
     *
     * @return <code>true</code> if there is no data encapsulated by this accessor.
     */
    public boolean isNull() {
        return data.d();
    }

    /**
     * Get the printable form of the encapsulated data.
     *
     * @return a printable form of the encapsulated data.
     */
    public String toString() {
        return data.toString();
    }

    // ------------------------------------------------------------------------
    // getXXX() methods to pull out various Ion types
    // ------------------------------------------------------------------------

    public static IonValue getRequiredField(IonStruct struct, String name) {
        // A field that is absent and a field holding an Ion null are told apart here: only absence
        // is an error, while a present null passes through.
        IonValue result = struct.b(name);
        if (result == null) throw new IonFieldException("Missing required field '" + name + "': " + struct);
        return result;
    }

    protected IonValue getRequiredField(String name) {
        return getRequiredField(data, name);
    }

    public static <T extends IonValue> T getFieldOfType(IonStruct struct, String name, Class<T> cls) {
        IonValue ivalue = struct.b(name);
        if (ivalue == null) throw new IonFieldException("Missing required field '" + name + "': " + struct);
        // A field holding a typed null, such as null.int, still passes the type check, so callers
        // may receive a value whose payload is null.
        if (!cls.isInstance(ivalue)) throw new IonFieldException("Field '" + name + "' is not of type " + cls.getSimpleName() + ": " + struct);
        return cls.cast(ivalue);
    }

    /**
     * Return the named field as the given type, creating it from the given
     * value and adding it to the struct if it's not present.
     */
    @SuppressWarnings("unchecked")
    public <T extends IonValue> T getOrAddValue(String name, T value, Class<T> clazz) {
        // castIfPresent treats both an absent field and a null-valued field as missing, so a null
        // field gets a second entry added after it rather than being replaced.
        IonValue field = IonUtils.castIfPresent(clazz, data.b(name));
        if (field == null) {
            // The given value is passed through the system before it is added, so the caller's own
            // instance is not the one inserted.
            field = system.c(value);
            data.a(name, field);
        }
        // This cast is unchecked, but it holds because castIfPresent has already checked the
        // present value against clazz.
        return (T) field;
    }


    /**
     * Get an integer field from a struct, assuming it's not null.
     */
    public static IonInt getInt(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonInt.class);
    }

    protected final IonInt getInt(String name) {
        return getInt(data, name);
    }

    /**
     * Get a decimal field from a struct, assuming it's not null.
     */
    public static IonDecimal getDecimal(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonDecimal.class);
    }

    protected final IonDecimal getDecimal(String name) {
        return getDecimal(data, name);
    }

    /**
     * Get a sexp field from a struct, assuming it is not null.
     */
    public static IonSexp getSexp(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonSexp.class);
    }

    protected final IonSexp getSexp(String name) {
        return getSexp(data, name);
    }

    /**
     * Get a string field from a struct, assuming it is not null.
     */
    public static IonString getString(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonString.class);
    }

    protected final IonString getString(String name) {
        return getString(data, name);
    }

    public static IonStruct getStruct(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonStruct.class);
    }

    protected IonStruct getStruct(String name) {
        return getStruct(data, name);
    }

    public static IonList getList(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonList.class);
    }

    protected IonList getList(String name) {
        return getList(data, name);
    }

    public static IonBool getBool(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonBool.class);
    }

    protected IonBool getBool(String name) {
        return getBool(data, name);
    }

    public static IonSymbol getSymbol(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonSymbol.class);
    }

    protected final IonSymbol getSymbol(String name) {
        return getSymbol(data, name);
    }

    public static String getSymbolText(IonStruct struct, String name) {
        IonSymbol sym = getSymbol(struct, name);
        // A typed null such as null.symbol yields null text instead of throwing.
        return sym.d() ? null : sym.a();
    }

    protected final String getSymbolText(String name) {
        return getSymbolText(data, name);
    }

    public static <T extends Enum<T>> T getEnum(IonStruct struct, String name, Class<T> _enum) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name, and its text is
        // matched case-sensitively against the enum constant names.
        return Enum.valueOf(_enum, getSymbol(struct, name).a());
    }

    protected <T extends Enum<T>> T getEnum(String name, Class<T> _enum) {
        return getEnum(data, name, _enum);
    }

    public static IonText getText(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonText.class);
    }

    protected final IonText getText(String name) {
        return getText(data, name);
    }

    public static IonText getTextOr(IonStruct struct, String field_name, IonText _default) {
        IonValue result = struct.b(field_name);
        // Only an absent field or an untyped null falls back to the default; a typed null such as
        // null.string is returned as it is.
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (!(result instanceof IonText)) {
            throw new IonFieldException("Field not an IonText - " + field_name);
        }
        return (IonText) result;
    }

    protected IonText getTextOr(String field_name, IonText _default) {
        return getTextOr(this.data, field_name, _default);
    }

    protected String getTextOr(String field_name, String _default) {
        IonText result = getTextOr(this.data, field_name, (IonText)null);
        // isMissing also catches typed nulls, so null.string or null.symbol here gives the
        // default.
        return IonUtils.isMissing(result) ? _default : result.a();
    }

    public static String getTextOr(IonStruct struct, String field_name, String _default) {
        IonText result = getTextOr(struct, field_name, (IonText)null);
        return IonUtils.isMissing(result) ? _default : result.a();
    }

    /**
     * Get an IonTimestamp field, assuming it is not missing.
     */
    public static IonTimestamp getTimestamp(IonStruct struct, String name) {
        return getFieldOfType(struct, name, IonTimestamp.class);
    }

    protected final IonTimestamp getTimestamp(String name) {
        return getTimestamp(data, name);
    }

    @Deprecated
    public static IonTimestamp getTimestampOr(IonStruct struct, String field_name, IonTimestamp _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        // The kind is checked by IonType and not by instanceof, so only a true timestamp gets past
        // this point.
        if (result.p() != IonType.TIMESTAMP) {
            throw new IonFieldException("Field not an IonTimestamp - " + field_name);
        }
        return (IonTimestamp) result;
    }

    public static Timestamp getTimestampOr(IonStruct struct, String field_name, Timestamp _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.TIMESTAMP) {
            throw new IonFieldException("Field not an IonTimestamp - " + field_name);
        }
        // A typed null.timestamp gets past the null check above, so the value it unwraps may
        // itself be null.
        return ((IonTimestamp) result).a();
    }

    protected @Deprecated final IonTimestamp getTimestampOr(String field_name, IonTimestamp _default) {
        return getTimestampOr(this.data, field_name, _default);
    }

    protected final Timestamp getTimestampOr(String field_name, Timestamp _default) {
        return getTimestampOr(this.data, field_name, _default);
    }

    public static boolean getBoolOr(IonStruct struct, String field_name, boolean _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.BOOL) {
            throw new IonFieldException("Field not an IonBool - " + field_name);
        }
        // null.bool passes isNullValue, which only catches untyped null, so it is checked here.
        if (result.d()) {
            return _default;
        }
        return ((IonBool) result).a();
    }

    protected boolean getBoolOr(String field_name, boolean _default) {
        return getBoolOr(this.data, field_name, _default);
    }

    public static IonDecimal getDecimalOr(IonStruct struct, String field_name, IonDecimal _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.DECIMAL) {
            throw new IonFieldException("Field not an IonDecimal - " + field_name);
        }
        return (IonDecimal) result;
    }

    protected IonDecimal getDecimalOr(String field_name, IonDecimal _default) {
        return getDecimalOr(this.data, field_name, _default);
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    public static Integer getIntOr(IonStruct struct, String field_name, Integer _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.INT) {
            throw new IonFieldException("Field not an IonInt - " + field_name);
        }
        // This second check covers null.int, which passes isNullValue but has no numeric value to
        // unwrap.
        if (result.d()) {
            return _default;
        }
        // The value is read as an int, so an Ion integer outside the int range cannot be
        // represented here.
        return ((IonInt) result).a();
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    protected Integer getIntOr(String field_name, Integer _default) {
        return getIntOr(this.data, field_name, _default);
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    public static int getIntOr(IonStruct struct, String field_name, int _default) {
        // The primitive default is boxed, and the result is unboxed on return; the boxed call
        // never returns null because it falls back to this default.
        return getIntOr(struct, field_name, Integer.valueOf(_default));
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    protected int getIntOr(String field_name, int _default) {
        return getIntOr(this.data, field_name, _default);
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    public static Long getLongOr(IonStruct struct, String field_name, Long _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.INT) {
            throw new IonFieldException("Field not an IonInt - " + field_name);
        }
        if (result.d()) {
            return _default;
        }
        // As in getIntOr, but the value is read as a long; a value outside the long range cannot
        // be represented.
        return ((IonInt) result).b();
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    protected Long getLongOr(String field_name, Long _default) {
        return getLongOr(this.data, field_name, _default);
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    public static long getLongOr(IonStruct struct, String field_name, long _default) {
        // Unboxing cannot fail here because the boxed overload falls back to a non-null default.
        return getLongOr(struct, field_name, Long.valueOf(_default));
    }

    /**
     * Get an IonInt field (allowing nulls).
     */
    protected long getLongOr(String field_name, long _default) {
        return getLongOr(this.data, field_name, _default);
    }

    /**
     * tries to get an IonSexp from the given IonStruct. If the sexp does not exist, the default is returned
     */
    public static IonSexp getSexpOr(IonStruct struct, String field_name, IonSexp _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.SEXP) {
            throw new IonFieldException("Field not an IonSexp - " + field_name);
        }
        return (IonSexp) result;
    }

    /**
     * tries to get an IonSexp from the given IonStruct. If the sexp does not exist, the default is returned
     */
    protected IonSexp getSexpOr(String field_name, IonSexp _default) {
        return getSexpOr(this.data, field_name, _default);
    }

    /**
     * Get a string field from a struct, allowing null values within
     * the struct.
     */
    public static String getStringOr(IonStruct struct, String field_name, String _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.STRING) {
            throw new IonFieldException("Field not an IonString - " + field_name + ", " +
                    result.p() + ", result = " + result);
        }
        // A typed null.string passes the check above, so the text returned may be null.
        return ((IonString) result).a();
    }

    /**
     * Get a string field from the data, allowing null values within
     * the data.
     */
    protected String getStringOr(String field_name, String _default) {
        return getStringOr(this.data, field_name, _default);
    }

    /**
     * Get a symbol-valued field from a struct, allowing null values within
     * the struct.
     */
    public static IonSymbol getSymbolOr(IonStruct struct, String field_name, IonSymbol _default) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return _default;
        }
        if (result.p() != IonType.SYMBOL) {
            throw new IonFieldException("Field not an IonSymbol - " + field_name + " " + struct);
        }
        return (IonSymbol) result;
    }

    /**
     * Get a symbol-valued field from the data, allowing null values within
     * the data.
     */
    protected IonSymbol getSymbolOr(String field_name, IonSymbol _default) {
        return getSymbolOr(this.data, field_name, _default);
    }

    protected String getSymbolTextOr(String field_name, String _default) {
        IonSymbol result = getSymbolOr(this.data, field_name, (IonSymbol)null);
        return IonUtils.isMissing(result) ? _default : result.a();
    }

    public static String getSymbolTextOr(IonStruct struct, String field_name, String _default) {
        IonSymbol result = getSymbolOr(struct, field_name, (IonSymbol)null);
        return IonUtils.isMissing(result) ? _default : result.a();
    }

    public static <T extends Enum<T>> T getEnumOr(IonStruct struct, String field_name, T _default, Class<T> _enum) {
        IonSymbol result = getSymbolOr(struct, field_name, (IonSymbol)null);
        // getSymbolOr returns null only when the field is absent or an untyped null; a
        // null.symbol is caught here too by isMissing.
        if (IonUtils.isMissing(result)) {
            return _default;
        }
        return Enum.valueOf(_enum, result.a());
    }

    public static <T extends Enum<T>> T getEnumOr(IonStruct struct, String field_name, T _default) {
        // The enum class is taken from the default, so the default must not be null.
        Validate.notNull(_default, "def is null");
        // getDeclaringClass is used so that a constant with a body of its own still maps to its
        // enum type.
        return getEnumOr(struct, field_name, _default, _default.getDeclaringClass());
    }

    protected <T extends Enum<T>> T getEnumOr(String field_name, T _default) {
        return getEnumOr(this.data, field_name, _default);
    }

    protected <T extends Enum<T>> T getEnumOr(String field_name, T _default, Class<T> _enum) {
        return getEnumOr(this.data, field_name, _default, _enum);
    }

    public static IonStruct getNullableStruct(IonStruct struct, String field_name) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return null;
        }
        if (result.p() != IonType.STRUCT) {
            throw new IonFieldException("Field not an IonStruct - " + field_name);
        }
        return (IonStruct) result;
    }

    protected IonStruct getNullableStruct(String field_name) {
        return getNullableStruct(this.data, field_name);
    }

    public static IonList getNullableList(IonStruct struct, String field_name) {
        IonValue result = struct.b(field_name);
        if (IonUtils.isNullValue(result)) {
            return null;
        }
        if (result.p() != IonType.LIST) {
            throw new IonFieldException("Field not an IonList - " + field_name);
        }
        return (IonList) result;
    }

    protected IonList getNullableList(String field_name) {
        return getNullableList(this.data, field_name);
    }


    protected IonList getOrCreateList(String field_name) {
        // A field of any other kind throws ClassCastException here, not IonFieldException.
        IonList list = (IonList) this.data.b(field_name);
        if (list == null) {
            list = this.system.o();
            this.data.a(field_name, list);
        }
        else {
            if (list.d()) {
                // Clearing a null.list turns it into an empty list that stays in the struct, so
                // elements can be added to it.
                list.clear();
            }
        }
        return list;
    }

    public static IonValue getWrappedValue(IonStruct struct, String field_name) {
        // The wrapper is a struct holding its payload under the key "value".
        IonStruct result = IonUtils.castIfPresent(IonStruct.class, struct.b(field_name));
        return result == null ? null : result.b("value");
    }

    public static IonStruct setWrappedValue(IonStruct struct, String field_name, IonValue value) {
        IonStruct s = (IonStruct) struct.b(field_name);
        if (s == null) {
            // The new struct is added to the parent under the field name before it is filled.
            s = struct.d(field_name).u();
        }
        // The put replaces any existing "value" field, so the wrapper holds a single one.
        s.b("value", value);
        return s;
    }

    public static IonValue getFirstWrappedValue(IonStruct struct, String field_name) {
        IonList list = (IonList) struct.b(field_name);
        // A null list and an empty list both give null instead of an index error.
        if (list == null || list.d() || list.size() == 0) {
            return null;
        }
        else {
            // Only the first element is read, and it must be a struct; any other kind throws
            // ClassCastException.
            return ((IonStruct)list.b(0)).b("value");
        }
    }

    protected void setSingletonList(IonStruct struct, String field_name, IonValue value) {
        IonList list = (IonList) struct.b(field_name);
        if (list == null) {
            list = this.system.o();
            struct.a(field_name, list);
        }
        else {
            // The existing list is reused and emptied, so it keeps its place in the struct.
            list.clear();
        }
        // The payload is wrapped in a struct under "value" so that getFirstWrappedValue can read
        // it back.
        IonStruct value_struct = this.system.u();
        value_struct.a("value", value);
        list.b(value_struct);
    }


    public static class SchemaVersion {
        public final long major;
        public final long minor;

        public SchemaVersion(long major, long minor) {
            this.major = major;
            this.minor = minor;
        }
    }

    /**
     * Returns the schema version of the given namespace if present in this data, else null.
     *
     * @param namespace the schema namespace to look for.
     *
     * @return a SchemaVersion if present in data, else null
     */
    public SchemaVersion parseSchema(String namespace) {
        String[] schemas = data.w();
        if (schemas != null) {
            for (String schema : schemas) {
                if (schema.startsWith(namespace+"@")) {
                    // $space@maj.min
                    String[] split = schema.substring(namespace.length()+1).split("\\.");
                    if (split.length != 2) {
                        throw new RuntimeException("Schema not in correct format: " + schema);
                    }
                    long major = Long.parseLong(split[0]);
                    long minor = Long.parseLong(split[1]);
                    return new SchemaVersion(major,minor);
                }
            }
        }
        return null;
    }

}
