package app.ion;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;

import java.io.IOException;
import java.util.List;

/**
 * Various utility methods dealing with ion data, plus some generally useful
 * ways to simplify some things.
 *
 */
public class IonUtils {

    /**
     * Return whether the given ion value represents a missing value, i.e., it's
     * <code>null</code> or a null value as per {@link IonValue#d()}.
     *
     * @param _value the value to check.
     *
     * @return <code>true</code> if the given value is null.
     */
    public static final boolean isMissing(IonValue _value) {
        // Unlike isNullValue, this also reports typed nulls such as null.string as missing.
        return _value == null || _value.d();
    }

    /**
     * Return whether the given ion value represents a null or missing value, i.e., it's
     * <code>null</code> or (technically) an IonType == NULL.
     *
     * @param _value the value to check.
     *
     * @return <code>true</code> if the given value is null.
     */
    public static final boolean isNullValue(IonValue _value) {
        // Only an absent value or an untyped null counts here; typed nulls such as null.int return
        // false.
        return _value == null || _value.p() == IonType.NULL;
    }

    /**
     * Check the given ion value, and if it is a null value (according to
     * {@link IonValue#d()}), return <code>null</code>; otherwise
     * return the value itself.
     *
     * @param _value the value to check.
     *
     * @return the given _value, or <code>null</code> if
     *          the value was null as per {@link IonValue#d()}.
     */
    public static <T extends IonValue> T nullIfEmpty(T _value) {
        if (_value == null || _value.d()) {
            return null;
        }
        return _value;
    }

    /**
     * Cast the given ion value as the indicated type, returning
     * <code>null</code> if value is <code>null</code>, is of type NULL, or
     * is a null value as per {@link IonValue#d()}.
     *
     * @param _cast  the type to cast to.
     * @param _value the value to cast.
     *
     * @return the given _value as the specified cast type, or <code>null</code> if
     *          the value was null as per {@link IonValue#d()}.
     */
    public static <T extends IonValue> T castIfPresent(Class<T> _cast, IonValue _value) {
        // The untyped null is screened out first, because the cast below would throw
        // ClassCastException on it.
        if (_value == null || _value.p() == IonType.NULL) {
            return null;
        }
        // A present value of any other type throws ClassCastException here.
        T castvalue = _cast.cast(_value);
        // Typed nulls of the right type are turned into null as well.
        return castvalue.d() ? null : castvalue;
    }

    /**
     * "Remove" the value from its parent via {@link IonValue#u()}, and return
     * the now parentless _value.
     *
     * @param _value the data node from which we want to remove its parent.
     *         cannot be <code>null</code>.
     *
     * @return the now parentless _value.
     *
     * @throws NullPointerException if _value is <code>null</code>.
     */
    public static final <T extends IonValue> T detachValue(T _value) {
        _value.removeFromContainer();
        return _value;
    }

    /**
     * Construct an {@link IonStruct} from a single struct-typed Object, or
     * from key/value pairs, recursively writing lists and other values.
     *
     * @param _system  an IonSystem instance to use when building the struct.
     * @param _fields a list of key/value pairs to add to the struct.
     *        The alternating values in the array are added to the struct in the
     *        form key to value, key to value, etc. If an odd number of
     *        values are provided, a trailing String is added as a field name
     *        with a null value, a trailing array is added as further fields,
     *        and any other trailing value is added with the key "unknown_field".
     *
     * @return a new IonStruct instance to which the values are added, or the
     *          single struct given.
     */
    public static IonStruct buildStruct(IonSystem _system, Object[] _fields) {
        // A single struct argument is returned as it is and not copied, so the caller gets back
        // the same instance.
        if (_fields.length == 1 && _fields[0] instanceof IonStruct) {
            return (IonStruct) _fields[0];
        }
        IonStruct struct = _system.u();
        try {
            IonWriter writer = _system.a(struct);
            writeFields(_system, writer, _fields);
            return struct;
        } catch (IOException _e) {
            // The writer writes into a struct in memory and not into a stream, so an IOException
            // is wrapped here as unchecked.
            throw new RuntimeException("oops", _e);
        }
    }


    /**
     * Send to {@link #buildStruct(IonSystem, Object[])} as a true
     * <code>_values</code> array.
     *
     * @param _system  an IonSystem instance to use when creating values.
     * @param _values a list of values to pass directly through to the array.
     *
     * @return a new IonStruct instance with built-up properties.
     */
    public static IonStruct buildStructArgs(IonSystem _system, Object... _values) {
        return buildStruct(_system, _values);
    }

    /**
     * Write the given fields (see {@link #buildStruct(IonSystem, Object[])} for
     * more details) to the provided writer.
     *
     * @param _system  an IonSystem instance to use when parsing string values.
     * @param _writer a writer reference to which to add the fields.
     * @param _fields a list of key/value pairs to add to the struct.
     *
     * @throws IOException if an error occurs while invoking {@link IonWriter#a(String)}, etc.
     */
    @SuppressWarnings("unchecked")
    private static void writeFields(IonSystem _system, IonWriter _writer, Object... _fields) throws IOException {
        if (_fields == null || _fields.length == 0) {
            return;
        }
        int xx;
        // The loop stops before a lone trailing element. With five fields it writes pairs at 0 and
        // 2 and leaves xx at 4.
        for (xx = 0;  xx+1 < _fields.length;  xx+=2) { // Look-ahead loop
            // Every key slot must hold a String, or a ClassCastException is thrown.
            _writer.a((String) _fields[xx]);
            writeValue(_system, _writer, _fields[xx+1]);
        }
        // When the length is even the pairs used up every element, so there is no trailing one
        // left to handle.
        if (xx == _fields.length) {
            return;
        }
        Object last = _fields[xx];
        if (last instanceof String) {
            _writer.a((String) last);
            // A trailing name with no value is written as an Ion null.
            _writer.g();
        }
        else if (last instanceof Object[]) {
            writeFields(_system, _writer, (Object[]) _fields[xx]);
        }
        else {
            _writer.a("unknown_field");
            writeValue(_system, _writer, last);
        }
    }


    private static void writeValue(IonSystem _system, IonWriter _writer, Object _value) throws IOException {
        if (_value instanceof IonValue) {
            ((IonValue) _value).a(_writer);
        }
        else if (_value instanceof String) {
            // Strings are first parsed as Ion text, so "5" becomes an int and "[1]" a list.
            try {
                _system.c((String)_value).a(_writer);
            } catch (Exception e) {
                // A string that does not parse is written as a plain Ion string.
                _writer.d((String) _value);
            }
        }
        else if (_value instanceof Integer) {
            _writer.a(((Integer) _value).intValue());
        }
        else if (_value instanceof Long) {
            _writer.a(((Long) _value).longValue());
        }
        else if (_value instanceof Float) {
            _writer.a(((Float) _value).floatValue());
        }
        else if (_value instanceof Double) {
            _writer.a(((Double) _value).doubleValue());
        }
        else if (_value instanceof Throwable) {
            writeException(_writer, (Throwable)_value);
        }
        else if (_value instanceof List) {
            _writer.a(IonType.LIST);
            for (Object _fields : (List)_value) {
                writeValue(_system, _writer, _fields);
            }
            _writer.e();
        }
        else if (_value instanceof Boolean) {
            _writer.a(((Boolean) _value).booleanValue());
        }
        else if (_value == null) {
            _writer.g();
        }
        else { // guess for a lack of anything
            // Any type not listed above is written as its toString text.
            _writer.d(_value.toString());
        }

    }


    public static void writeException(IonWriter _writer, Throwable _ex) throws IOException {
        _writer.a(IonType.STRUCT);
        // A null message is written as null.string.
        _writer.a("message");        _writer.d(_ex.getMessage());
        _writer.a("class");          _writer.d(_ex.getClass().getName());
        _writer.a("stacktrace");
        _writer.a(IonType.LIST);
        StackTraceElement[] three = _ex.getStackTrace();
        for (StackTraceElement _el : three) {
           _writer.d(_el.toString());
        }
        _writer.e();
        Throwable _cause = _ex.getCause();
        if (_cause != null) {
            _writer.a("cause");
            // The cause chain is nested as recursive "cause" structs, and it ends when a cause is
            // null.
            writeException(_writer, _cause);
        }
        _writer.e();
    }

}
