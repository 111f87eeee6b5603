/*
 * Converts values between a small family of Java scalars (Boolean, Long, Double, BigDecimal, Date,
 * String) and Ion values, using the integer class ids below as the shared vocabulary. typeCodeOf
 * classifies any object into an id and hands Ion values to TypeCodeVisitor. castScalar first
 * reduces an Ion input to a Java scalar through ScalarExtractor, then converts between ids with a
 * nested switch on source and target. castValue stays in the Ion model and builds a new value of
 * the target IonType from the input's own factory, while toIonValue wraps a Java scalar in a fresh
 * Ion value.
 */
package com.amazon.ion.query;

import com.amazon.ion.IonBlob;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonClob;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonException;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonNull;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.SymbolTable;
import com.amazon.ion.Timestamp;
import com.amazon.ion.ValueFactory;
import com.amazon.ion.ValueVisitor;
import com.amazon.ion.system.IonSystemBuilder;

import java.math.BigDecimal;
import java.util.Date;

/**
 * All members are static. Apart from the constants, the only shared state is the deprecated
 * default factory, which is created once when the class loads and is used only by the one-argument
 * toIonValue.
 */
public class IonValues
{

    // Valid classIds are numbered sequentially,
    // thus allowing dense mapping.
    // TODO is that desirable?
    @Deprecated
    private static final IonSystem valueFactory = IonSystemBuilder.a().k();

    /**
     * Ids run from 0 to 9 without gaps. typeCodeOf returns -1 for anything outside this set, and
     * describeClassId renders any other number as a bad id.
     */
    public static final int NULL_ID     = 0;
    public static final int BOOLEAN_ID  = 1;
    public static final int INTEGER_ID  = 2;
    public static final int DOUBLE_ID   = 3;
    public static final int DECIMAL_ID  = 4;
    public static final int DATE_ID     = 5;
    public static final int STRING_ID   = 6;
    public static final int BLOB_ID     = 7;
    public static final int LIST_ID     = 8;
    public static final int STRUCT_ID   = 9;



    /**
     * Builds readable text for error messages, such as the final exception in castScalar; an id
     * such as -1 becomes "<bad class id: -1>".
     */
    public static String describeClassId(int classId)
    {
        switch (classId)
        {
            case NULL_ID:
                return "bcNULL";
            case BOOLEAN_ID:
                return "bcBOOLEAN";
            case INTEGER_ID:
                return "bcINTEGER";
            case DOUBLE_ID:
                return "bcDOUBLE";
            case DECIMAL_ID:
                return "bcDECIMAL";
            case DATE_ID:
                return "bcDATE";
            case STRING_ID:
                return "bcSTRING";
            case BLOB_ID:
                return "bcBLOB";
            case LIST_ID:
                return "bcLIST";
            case STRUCT_ID:
                return "bcSTRUCT";
            default:
                return "<bad class id: "+classId+">";
        }
    }


    // TODO Q: is there any way to get such a mapping from IonSystem? A: No.
    // FIXME revisit API names, coordinate with IonSystem
    static String ionTypeName(IonValue v)
    {
        // Callers must pass a non-null value. With assertions disabled, a null fails every
        // instanceof test below and reaches the IonException at the end.
        assert(v != null);

        // The first interface matched in this order decides the name, so the order only matters
        // for a value that implements more than one of them.
        if (v instanceof IonNull) {
            return "IonNull";
        }
        else if (v instanceof IonBool) {
            return "IonBool";
        }
        else if (v instanceof IonInt) {
            return "IonInt";
        }
        else if (v instanceof IonFloat) {
            return "IonFloat";
        }
        else if (v instanceof IonDecimal) {
            return "IonDecimal";
        }
        else if (v instanceof IonTimestamp) {
            return "IonTimestamp";
        }
        else if (v instanceof IonSymbol) {
            return "IonSymbol";
        }
        else if (v instanceof IonString) {
            return "IonString";
        }
        else if (v instanceof IonClob) {
            return "IonClob";
        }
        else if (v instanceof IonBlob) {
            return "IonBlob";
        }
        else if (v instanceof IonList) {
            return "IonList";
        }
        else if (v instanceof IonStruct) {
            return "IonStruct";
        }
        else if (v instanceof IonSexp) {
            return "IonSexp";
        }
        else if (v instanceof IonDatagram) {
            return "IonDatagram";
        }

        // Reached only when the value implements none of the fourteen Ion interfaces tested above.
        throw new IonException("why didn't anyone tell me there's a new Ion type?");
    }



    /** WARNING: caller responsible for making this conversion legal. */
    public static Object castScalar(Object value, int valueClassId, int targetClassId)
    {
        // Ion inputs are first reduced to a plain Java scalar, so the switch below only has to
        // handle Java types. valueClassId must describe that unwrapped form, as typeCodeOf would
        // report it.
        if (value instanceof IonValue) {
            // Timestamps headed for a string use the Ion value's own toString directly, instead of
            // going through the extractor and the DATE_ID to STRING_ID branch below.
            if ((value instanceof IonTimestamp) && (targetClassId == STRING_ID)) {
                // TODO: fix this hack...
                return ((IonTimestamp)value).toString();
            }
            // A new extractor is used for each call, so no scalar carries over between calls. Any
            // exception raised while extracting, including the extractor's own IonException for
            // containers, blobs, clobs and datagrams, is rethrown wrapped in an IonException.
            ScalarExtractor ext = new ScalarExtractor();
            try {
                ((IonValue) value).a(ext);
            } catch (Exception e) {
                throw new IonException(e);
            }
            value = ext.value;
        }
        // Matching ids return the value as it now stands. For example, castScalar(anIonInt,
        // INTEGER_ID, INTEGER_ID) yields the extracted Long, not the IonInt.
        if (valueClassId == targetClassId) {
            return value;
        }
        // The outer switch picks the source id and each inner switch picks the target. Every
        // supported pair returns directly, and every unsupported pair breaks out to the exception
        // after the switch.
        switch(valueClassId)
        {
            case NULL_ID:
            {
                // A null source converts to null for any target, including ids outside the known
                // set.
                return null;
            }
            case BOOLEAN_ID:
            {
                switch(targetClassId)
                {
                    // Targets that break here, such as NULL_ID, DATE_ID or the container ids, have
                    // no conversion from a boolean and end in the final exception.
                    case NULL_ID:
                    {
                        break;
                    }
                    case INTEGER_ID:
                    {
                        // true maps to 1 and false to 0. For example, castScalar(Boolean.TRUE,
                        // BOOLEAN_ID, DOUBLE_ID) takes the next case and gives 1.0.
                        return ((Boolean) value ? new Long(1) : new Long(0));
                    }

                    case DOUBLE_ID:
                    {
                        return ((Boolean) value ? new Double(1) : new Double(0));
                    }
                    case DECIMAL_ID:
                    {
                        return ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO);
                    }
                    case DATE_ID:
                    {
                        break;
                    }
                    case STRING_ID:
                    {
                        // Produces lowercase "true" or "false", which the STRING_ID to BOOLEAN_ID
                        // branch parses back to the same boolean.
                        return ((Boolean) value ? "true" : "false");
                    }
                    case BLOB_ID:
                    {
                        break;
                    }
                    case LIST_ID:
                    {
                        break;
                    }
                    case STRUCT_ID:
                    {
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case INTEGER_ID:
            {
                switch(targetClassId)
                {
                    case NULL_ID:
                    {
                        break;
                    }
                    case BOOLEAN_ID:
                    {
                        // Any nonzero long counts as true: -5L gives true and 0L gives false.
                        return (((Long) value) != 0);
                    }
                    case DOUBLE_ID:
                    {
                        // Longs larger than 2^53 in magnitude can lose precision; for example,
                        // 9007199254740993L becomes 9007199254740992.0.
                        return new Double(((Long) value).doubleValue());
                    }
                    case DECIMAL_ID:
                    {
                        // new BigDecimal(long) is exact and has a scale of 0.
                        return new BigDecimal(((Long) value).longValue());
                    }
                    case DATE_ID:
                    {
                        // The long is read as milliseconds since the epoch, as java.util.Date
                        // defines it; 0L gives the epoch instant itself.
                        return new Date(((Long) value).longValue());
                    }
                    case STRING_ID:
                    {
                        return ((Long) value).toString();
                    }
                    case BLOB_ID:
                    {
                        break;
                    }
                    case LIST_ID:
                    {
                        break;
                    }
                    case STRUCT_ID:
                    {
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case DOUBLE_ID:
            {
                switch(targetClassId)
                {
                    case NULL_ID:
                    {
                        break;
                    }
                    case BOOLEAN_ID:
                    {
                        // NaN compares unequal to zero and so gives true, while -0.0 compares
                        // equal and gives false.
                        return (((Double) value) != 0);
                    }
                    case INTEGER_ID:
                    {
                        // longValue truncates toward zero and saturates at the long range: 2.9
                        // gives 2, -2.9 gives -2, and NaN gives 0.
                        return new Long(((Double) value).longValue());
                    }
                    case DECIMAL_ID:
                    {
                        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
                        // 0.1000000000000000055511151231257827021181583404541015625 rather than
                        // 0.1.
                        return new BigDecimal(((Double) value).doubleValue());
                    }
                    case DATE_ID:
                    {
                        // Any fractional milliseconds are dropped by the same truncation as the
                        // INTEGER_ID case.
                        return new Date(((Double) value).longValue());
                    }
                    case STRING_ID:
                    {
                        // Double.toString switches to exponent form for large or small magnitudes;
                        // ten billion, for example, becomes "1.0E10".
                        return ((Double) value).toString();
                    }
                    case BLOB_ID:
                    {
                        break;
                    }
                    case LIST_ID:
                    {
                        break;
                    }
                    case STRUCT_ID:
                    {
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case DECIMAL_ID:
            {
                switch(targetClassId)
                {
                    case NULL_ID:
                    {
                        break;
                    }
                    case BOOLEAN_ID:
                    {
                        // compareTo ignores scale, so 0.00 counts as zero and gives false, which
                        // equals would not do.
                        return (((BigDecimal) value).compareTo(BigDecimal.ZERO) != 0);
                    }
                    case INTEGER_ID:
                    {
                        // BigDecimal.longValue drops the fraction. Beyond the long range it keeps
                        // only the low-order 64 bits instead of failing.
                        return new Long(((BigDecimal) value).longValue());
                    }
                    case DOUBLE_ID:
                    {
                        // Precise decimals round to the nearest double, and magnitudes beyond the
                        // double range become infinity.
                        return new Double(((BigDecimal) value).doubleValue());
                    }
                    case DATE_ID:
                    {
                        break;
                    }
                    case STRING_ID:
                    {
                        // toPlainString avoids exponent notation, so 1E+3 becomes "1000".
                        return ((BigDecimal) value).toPlainString();
                    }
                    case BLOB_ID:
                    {
                        break;
                    }
                    case LIST_ID:
                    {
                        break;
                    }
                    case STRUCT_ID:
                    {
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case DATE_ID:
            {
                switch(targetClassId)
                {
                    case NULL_ID:
                    {
                        break;
                    }
                    case BOOLEAN_ID:
                    {
                        break;
                    }
                    case INTEGER_ID:
                    {
                        // The result is milliseconds since the epoch, the inverse of the
                        // INTEGER_ID to DATE_ID case.
                        return new Long(((Date) value).getTime());
                    }
                    case DOUBLE_ID:
                    {
                        return new Double(((Date) value).getTime());
                    }
                    case DECIMAL_ID:
                    {
                        break;
                    }
                    case STRING_ID:
                    {
                        // Date.toString renders the instant in the JVM's default time zone, so the
                        // text depends on where the code runs.
                        return ((Date) value).toString();
                    }
                    case BLOB_ID:
                    {
                        break;
                    }
                    case LIST_ID:
                    {
                        break;
                    }
                    case STRUCT_ID:
                    {
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case STRING_ID:
            {
                switch(targetClassId)
                {
                    case NULL_ID:
                    {
                        break;
                    }
                    case BOOLEAN_ID:
                    {
                        // parseBoolean returns true only for "true" in any letter case; every
                        // other string, including "1" and "yes", gives false.
                        return Boolean.parseBoolean((String) value);
                    }
                    case INTEGER_ID:
                    {
                        // parseLong rejects text such as "1.5" or " 7" with NumberFormatException,
                        // which is not caught here. parseDouble below, by contrast, tolerates
                        // surrounding whitespace.
                        return Long.parseLong((String) value);
                    }
                    case DOUBLE_ID:
                    {
                        return Double.parseDouble((String) value);
                    }
                    case DECIMAL_ID:
                    {
                        return parseDecimal((String) value);
                    }
                    case DATE_ID:
                    {
                        // Unlike the number branches, failures here surface as IonException,
                        // because parseTimestamp wraps them.
                        return parseTimestamp((String) value);
                    }
                    case BLOB_ID:
                    {
                        break;
                    }
                    case LIST_ID:
                    {
                        break;
                    }
                    case STRUCT_ID:
                    {
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            // Blob, list and struct sources convert only to their own id, which the equality check
            // above already handled; every other target reaches the exception.
            case BLOB_ID:
            {
                break;
            }
            case LIST_ID:
            {
                break;
            }
            case STRUCT_ID:
            {
                break;
            }
            default:
            {
                break;
            }
        }
        // Reached by every unsupported pair. For example, BOOLEAN_ID to DATE_ID gives "bad base
        // class in cast from bcBOOLEAN to bcDATE".
        throw new RuntimeException("bad base class in cast from "+describeClassId(valueClassId)+" to "+describeClassId(targetClassId));
    }

    /**
     * Accepts BigDecimal string syntax such as "1.50" or "1e3". Anything else throws
     * NumberFormatException unwrapped, unlike parseTimestamp, which converts failures to
     * IonException.
     */
    static  BigDecimal parseDecimal(String text)
    {
        return new BigDecimal(text);
    }

    /**
     * Trims the text first, then parses it with Timestamp.a and converts the result with d(). An
     * IllegalArgumentException from that path is rethrown as an IonException.
     */
    @Deprecated
    static  Date parseTimestamp(String text)
    {
        // FIXME HACK
        text = text.trim();
        try
        {
            return Timestamp.a(text).d();
        }
        catch (IllegalArgumentException e)
        {
            throw new IonException(e);
        }
    }

    /**
     * Unlike castScalar, both input and output are Ion values, and the supported pairs differ:
     * STRING to INT is rejected here, and TIMESTAMP accepts numbers but not booleans. valIn must
     * not be null, because p() is called on it first.
     */
    public static IonValue castValue(IonValue valIn, IonType targetType)
    {
        IonType valueType = valIn.p();

        // Because the same instance is returned, a caller that modifies the result in this case
        // also modifies the input.
        if (valueType == targetType) // do better than this
        {
            return valIn;
        }

        // Every new value below is built from this factory, which is obtained through the input
        // rather than from the class's shared system.
        ValueFactory vf = valIn.A();

        // The outer switch picks the target type and each inner switch picks the source. A
        // supported pair fills a freshly made target value and returns it, and anything unmatched
        // breaks to the ClassCastException at the end.
        switch(targetType)
        {
            case NULL:
            {
                // Only an input for which d() is true becomes the factory's p() value; any other
                // input with a NULL target fails below.
                if (valIn.d()) {
                    return vf.p();
                }
                break;
            }
            case BOOL:
            {
                // The result is created before the inner switch so that the NULL case can return
                // it without setting anything on it.
                IonBool retval = vf.i();

                switch(valueType)
                {
                    case NULL: return retval; // preserve the notion of NULL
                    // Any nonzero integer becomes true, the same convention castScalar uses.
                    case INT: retval.a(((IonInt) valIn).a() != 0); return retval;
                    case FLOAT: {
                        retval.a(((IonFloat) valIn).b() != 0);
                        return retval;
                    }
                    case DECIMAL:
                        retval.a(((IonDecimal) valIn).b() != 0);
                        return retval;
                    default:
                        break;
                }
                break;
            }
            case DECIMAL:
            {
                IonDecimal retval = vf.k();
                switch(valueType)
                {
                    case NULL: return retval; // preserve the notion of NULL
                    case INT: retval.a((double) ((IonInt) valIn).b()); return retval;
                    case FLOAT: {
                        retval.a(((IonFloat) valIn).b());
                        return retval;
                    }
                    case BOOL:
                        // true becomes 1 and false becomes 0, matching the numeric convention of
                        // the other branches.
                        if (((IonBool) valIn).a()) {
                            retval.a(1L);
                        }
                        else {
                            retval.a(0L);
                        }
                        return retval;
                    default:
                        break;
                }
                break;
            }
            case FLOAT:
            {
                IonFloat retval = vf.l();
                switch(valueType)
                {
                    case NULL: return retval; // preserve the notion of NULL
                    case INT: retval.a((double) ((IonInt) valIn).b()); return retval;
                    case DECIMAL: {
                        retval.a(((IonDecimal) valIn).b());
                        return retval;
                    }
                    case BOOL:
                        if (((IonBool) valIn).a()) {
                            retval.a(1.0F);
                        }
                        else {
                            retval.a(0.0F);
                        }
                        return retval;
                    default:
                        break;
                }
                break;
            }
            case INT:
            {
                IonInt retval = vf.m();
                switch(valueType)
                {
                    case NULL: return retval; // preserve the notion of NULL
                    // The (long) cast truncates any fraction toward zero, so a float of 2.9 gives
                    // 2 and -2.9 gives -2.
                    case FLOAT: retval.a((long) ((IonFloat) valIn).b()); return retval;
                    case DECIMAL: {
                        retval.a((long) ((IonDecimal) valIn).b());
                        return retval;
                    }
                    case BOOL:
                        if (((IonBool) valIn).a()) {
                            retval.a(1);
                        }
                        else {
                            retval.a(0);
                        }
                        return retval;
                    default:
                        break;
                }
                break;
            }
            case TIMESTAMP:
            {
                IonTimestamp retval = vf.w();
                switch(valueType)
                {
                    case NULL: return retval; // preserve the notion of NULL
                    // Numbers are read as milliseconds since the epoch through java.util.Date;
                    // float and decimal inputs first lose their fraction to the (long) cast.
                    case INT: retval.a(new Date(((IonInt) valIn).b())); return retval;
                    case FLOAT: retval.a(new Date((long) ((IonFloat) valIn).b())); return retval;
                    case DECIMAL: {
                        retval.a(new Date((long) ((IonDecimal) valIn).b()));
                        return retval;
                    }

                    default:
                        break;
                }
                break;
            }
            case STRING:
            {
                IonString retval = vf.s();
                switch(valueType)
                {
                    case NULL: return retval; // preserve the notion of NULL
                    // Each listed scalar becomes the text of its toString. Containers, blobs,
                    // clobs and any other types fall to the default and fail.
                    case SYMBOL:
                    case TIMESTAMP:
                    case BOOL:
                    case DECIMAL:
                    case FLOAT:
                    case INT:
                        retval.b(valIn.toString()); return retval;
                    default:
                        break;
                }
                break;
            }
            case SYMBOL:
            {
                IonSymbol retval = vf.v();

                switch(valueType)
                {
                  // Mirrors the STRING case, with STRING in place of SYMBOL as an accepted source.
                  case NULL: return retval; // preserve the notion of NULL
                  case STRING:
                  case TIMESTAMP:
                  case BOOL:
                  case DECIMAL:
                  case FLOAT:
                  case INT:
                      retval.b(valIn.toString()); return retval;
                  default:
                      break;
                }

                break;

            }
            default:
                break;
        }
        // Reached by any pair not handled above, for example BOOL to TIMESTAMP or STRING to INT.
        throw new ClassCastException("can't cast IonValue");
    }

    /**
     * 
     * @param value data model implementation-specific value
     * @return the newly instantiated IonValue
     *
     * TODO should we be doing this?
     */
    @Deprecated
    public static IonValue toIonValue(Object value) {
        // Delegates to the two-argument form with the class's shared default factory, so every
        // result comes from that one system.
        return toIonValue(valueFactory, value);
    }

    /**
     * Wraps a plain Java value in a new IonValue.
     * Returns {@code null} for {@code null} and for values that already are IonValues.
     */
    public static IonValue toIonValue(ValueFactory vf, Object value) {

        // Java values are classified through typeCodeOf. Classes it does not know get -1 and hit
        // the default ClassCastException; for example, an Integer or a Float fails, while a Long
        // or a Double succeeds.
        if (value != null && !(value instanceof IonValue)) {
            switch(typeCodeOf(value)) {
                case BOOLEAN_ID: {
                    IonBool retval = vf.i();
                    retval.a((Boolean) value);
                    return retval;
                }
                case DATE_ID: {
                    IonTimestamp retval = vf.w();
                    retval.a((Date) value);
                    return retval;
                }
                case DECIMAL_ID: {
                    IonDecimal retval = vf.k();
                    retval.a((BigDecimal) value);
                    return retval;
                }
                case DOUBLE_ID: {
                    IonFloat retval = vf.l();
                    retval.a(((Double) value).doubleValue());
                    return retval;
                }
                case INTEGER_ID: {
                    IonInt retval = vf.m();
                    // typeCodeOf returns INTEGER_ID only for Long instances, so this cast matches
                    // the value it is given.
                    retval.a((Long) value);
                    return retval;
                }
                case STRING_ID: {
                    IonString retval = vf.s();
                    retval.b((String) value);
                    return retval;
                }
                default:
                    throw new ClassCastException("can't cast to IonValue");
            }
        }
        return null;
    }

    /** 
     * Looks up the {@link W} of the given value.
     * @param child {@link IonValue} whose table is desired
     * @return {@code null} if child is not an {@link IonValue}
     */
    public static SymbolTable getContainer(Object child) {
        SymbolTable container = null;
        // Ion values give their k() result. Anything else, including null, returns the
        // never-assigned local, which is null.
        if (child instanceof IonValue) {
             return ((IonValue) child).k();
        }
        return container;
    }


    /**
     * Checks use instanceof, so subclasses count: a java.sql.Timestamp is a Date and gives
     * DATE_ID. Integer, Float, Character or arrays give -1.
     */
    public static int typeCodeOf(Object value) {
        if (value == null) {
            return NULL_ID;
        }
        else if (value instanceof IonValue) {
            // A fresh visitor per call keeps codes from carrying over between calls. Its typeCode
            // stays -1 for blobs, clobs and datagrams, whose visit methods set nothing.
            TypeCodeVisitor tc = new TypeCodeVisitor();

            tc.computeTypeCode(value);
            return tc.typeCode;
        }
        else if (value instanceof Boolean) {
            return BOOLEAN_ID;
        }
        else if (value instanceof Long) {
            return INTEGER_ID;
        }
        else if (value instanceof Double) {
            return DOUBLE_ID;
        }
        else if (value instanceof BigDecimal) {
            return DECIMAL_ID;
        }
        else if (value instanceof Date) {
            return DATE_ID;
        }
        else if (value instanceof String) {
            return STRING_ID;
        }
        return -1;
    }


    /**
     * Visitor that leaves the Java form of a scalar Ion value in value, with boxed Double and Long
     * for floats and ints. Lists, structs, sexps, blobs, clobs and datagrams throw IonException,
     * which castScalar rewraps.
     */
    static class ScalarExtractor implements ValueVisitor
    {
        /**
         * Starts as null and is set by whichever visit method runs; castScalar reads it directly
         * after one visit.
         */
        protected Object value;

        @Override
        public void a(IonBlob value) throws Exception
        {
            // Blobs are not extracted, so castScalar cannot start from an Ion blob.
            throw new IonException("blobs are not supported yet.");
        }

        @Override
        public void a(IonBool iValue) throws Exception
        {
            // An Ion null bool yields a Java null.
            if (iValue.d()) {
                value = null;
            }
            else {
                value = iValue.a();
            }
        }

        @Override
        public void a(IonClob value) throws Exception
        {
            throw new IonException("clobs are not supported yet.");
        }

        @Override
        public void a(IonDatagram value) throws Exception
        {
            throw new IonException("datagrams are not supported yet.");
        }

        @Override
        public void a(IonDecimal value) throws Exception
        {
            if (value.d()) {
                this.value = null;
            }
            this.value = value.f();
        }

        @Override
        public void a(IonFloat value) throws Exception
        {
            if (value.d()) {
                this.value = null;
            }
            else {
                // Boxed as Double, the type that castScalar's DOUBLE_ID branches cast to.
                this.value = new Double(value.b());
            }
        }

        @Override
        public void a(IonInt value) throws Exception
        {
            if (value.d()) {
                this.value = null;
            }
            else {
                // Boxed as Long, the type that castScalar's INTEGER_ID branches cast to.
                this.value = new Long(value.b());
            }
        }

        @Override
        public void a(IonList value) throws Exception
        {
            throw new IonException("lists aren't scalars.");
        }

        @Override
        public void a(IonNull value) throws Exception
        {
            // An IonNull always leaves a Java null, which pairs with the NULL_ID id that
            // TypeCodeVisitor reports for it.
            this.value = null;
        }

        @Override
        public void b(IonSexp value) throws Exception
        {
            // Sexps are visited through b() rather than a(), but like lists they are rejected.
            throw new IonException("sexp isn't 'scalar'.");
        }

        @Override
        public void a(IonString sValue) throws Exception
        {
            if (sValue.d()) {
                this.value = null;
            }
            this.value = sValue.a();
        }

        @Override
        public void a(IonStruct value) throws Exception
        {
            throw new IonException("structs aren't scalars.");
        }

        @Override
        public void a(IonSymbol value) throws Exception
        {
            if (value.d()) {
                this.value = null;
            }
            this.value = value.a();
        }

        @Override
        public void a(IonTimestamp value) throws Exception
        {
            if (value.d()) {
                this.value = null;
            }
            this.value = value.b();
        }

    }

    /**
     * Records the class id of the visited Ion type in typeCode. Sexps share LIST_ID with lists and
     * symbols share STRING_ID with strings, so the id does not keep those distinctions.
     */
    static class TypeCodeVisitor implements ValueVisitor
    {
        /**
         * -1 means no id. Blob, clob and datagram visits leave it unchanged, so BLOB_ID is never
         * produced here.
         */
        protected int typeCode = -1;

        /**
         * value must be an IonValue, or the cast throws ClassCastException. Any exception thrown
         * during the visit is rethrown wrapped in an IonException.
         */
        public int computeTypeCode(Object value)
        {
            try
            {
                ((IonValue) value).a(this);
            }
            catch (Exception e)
            {
                throw new IonException(e);
            }
            return typeCode;
        }

        @Override
        public void a(IonBlob value) throws Exception
        {

        }

        @Override
        public void a(IonBool value) throws Exception
        {
            typeCode = BOOLEAN_ID;
        }

        @Override
        public void a(IonClob value) throws Exception
        {

        }

        @Override
        public void a(IonDatagram value) throws Exception
        {

        }

        @Override
        public void a(IonDecimal value) throws Exception
        {
            typeCode = DECIMAL_ID;
        }

        @Override
        public void a(IonFloat value) throws Exception
        {
            typeCode = DOUBLE_ID;
        }

        @Override
        public void a(IonInt value) throws Exception
        {
            typeCode = INTEGER_ID;
        }

        @Override
        public void a(IonList value) throws Exception
        {
            typeCode = LIST_ID;
        }

        @Override
        public void a(IonNull value) throws Exception
        {
            typeCode = NULL_ID;
        }

        @Override
        public void b(IonSexp value) throws Exception
        {
            typeCode = LIST_ID;
        }

        @Override
        public void a(IonString sValue) throws Exception
        {
            typeCode = STRING_ID;
        }

        @Override
        public void a(IonStruct value) throws Exception
        {
            typeCode = STRUCT_ID;
        }

        @Override
        public void a(IonSymbol value) throws Exception
        {
            typeCode = STRING_ID;
        }

        @Override
        public void a(IonTimestamp value) throws Exception
        {
            typeCode = DATE_ID;
        }

    }


}
