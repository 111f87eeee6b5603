/*
 * Converts an Ion value to the primitive Ion type named by the schema type, choosing a convertTo
 * method from the target type. Each convertTo method first returns a factory-made value when d()
 * is true. It then hands back the source itself when the types already match, converts the types
 * it accepts, and throws TransformException for the rest. List and sexp conversion call transform
 * again on each element with that element's element types, so nested elements go through the same
 * dispatch. The converters never read the params map, and the recursive calls pass null for it.
 */
package com.amazon.schema.coerce;

import com.amazon.S.transform.TransformException;
import com.amazon.S.transform.Transform;
import com.amazon.S.transform.TypeHelpers;
import com.amazon.S.transform.TypedValue;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Values;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonText;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.Timestamp;
import com.amazon.ion.IonList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Convert generic values to primitive type values
 */
public class PrimValueConverter implements Transform {
    @Override
    public TypedValue transform(com.amazon.schema.Transform transform, IonValue src, SchemaType root,
                                SchemaType schema, com.amazon.schema.Transform.Direction direction,
                                Map<String, IonValue> params, IonSystem valueFactory) {
        // Complex or null schema types pass the value through with the root type.
        if (schema.isComplex() || schema.isNullType()) {
            // A complex or null schema type pairs the untouched value with root rather than
            // schema.
            return new TypedValue(src, root);
        }
        
        IonType srcType = src.p();
        IonType dstType = schema.getIonType();
        // Matching types short-circuit, so a source already of the target type is never rebuilt.
        if (dstType == srcType) {
            return new TypedValue(src, schema);
        }

        IonValue newValue = null;
        switch (dstType) {
            case BOOL:
                newValue = convertToBool(src, transform, direction, valueFactory);
                break;
            case INT:
                newValue = convertToInt(src, transform, direction, valueFactory);
                break;
            case FLOAT:
                newValue = convertToFloat(src, transform, direction, valueFactory);
                break;
            case DECIMAL:
                newValue = convertToDecimal(src, transform, direction, valueFactory);
                break;
            case TIMESTAMP:
                newValue = convertToTimestamp(src, transform, direction, valueFactory);
                break;
            case SYMBOL:
                newValue = convertToSymbol(src, transform, direction, valueFactory);
                break;
            case STRING:
                newValue = convertToString(src, transform, direction, valueFactory);
                break;
            case LIST:
                newValue = convertToList(src, root, schema, transform, direction, valueFactory);
                break;
            case SEXP:
                newValue = convertToSexp(src, root, schema, transform, direction, valueFactory);
                break;
            default:
                break;
        }

        // A target type outside the listed cases leaves newValue null and ends here; the convertTo
        // methods themselves throw instead of returning null.
        if (newValue == null) {
            throw new TransformException("Can't convert to prim type " + TypeHelpers.enumName(dstType), transform,
                    null, direction, "src", src, root);
        }

        return new TypedValue(newValue, schema);
    }

    public IonBool convertToBool(IonValue src, com.amazon.schema.Transform transform,
                                 com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.i();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case BOOL:
            return (IonBool) src;
        case INT:
            // Any nonzero integer becomes true and zero becomes false; for example -5 converts to
            // true.
            return valueFactory.a(((IonInt)src).b() != 0);
        case SYMBOL:
        case STRING:
            // Lowercasing first makes the match case-insensitive, so "TRUE" and "Yes" convert like
            // "true" and "yes".
            String strVal = ((IonText)src).a().toLowerCase();
            if (strVal.equals("")) {
                return valueFactory.i();
            }
            if (strVal.equals("") || strVal.equals("true") || strVal.equals("") || strVal.equals("yes")) {
                return valueFactory.a(true);
            }
            if (strVal.equals("") || strVal.equals("false") || strVal.equals("") || strVal.equals("")) {
                return valueFactory.a(false);
            }
            // Text that matches none of the accepted words throws instead of falling back to
            // false.
            throw new TransformException("Can't convert text value to prim type bool", transform, null, direction,
                            "src", src, null);
        default:
            throw new TransformException("Can't convert to prim type bool", transform, null, direction,
                    "src", src, null);
        }
    }

    public IonInt convertToInt(IonValue src, com.amazon.schema.Transform transform,
                               com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.m();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case BOOL:
            // true becomes 1 and false becomes 0.
            return valueFactory.a(((IonBool)src).a() ? 1 : 0);
        case INT:
            return (IonInt) src;
        case FLOAT:
            // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
            return valueFactory.a((long)((IonFloat)src).b());
        case TIMESTAMP:
            // The timestamp's f() value is divided by 1000; convertToTimestamp multiplies an
            // integer by 1000, the inverse step.
            return valueFactory.d(((IonTimestamp)src).f() / 1000);
        case SYMBOL:
        case STRING:
            try {
                // BigInteger accepts only an optional sign and digits, so "1.5" or " 12" fail. The
                // parse error is kept as the cause of the TransformException.
                return valueFactory.a((Number)(new BigInteger(((IonText)src).a())));
            } catch (Exception e) {
                throw new TransformException("Can't convert to prim type int", transform, null, direction,
                        "src", src, null, e);
            }
        default:
            throw new TransformException("Can't convert to prim type int", transform, null, direction,
                    "src", src, null);
        }
    }

    public IonFloat convertToFloat(IonValue src, com.amazon.schema.Transform transform,
                                   com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.l();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case BOOL:
            // Booleans become 1 or 0 before they are converted to a float.
            return valueFactory.c(((IonBool)src).a() ? 1 : 0);
        case INT:
            return valueFactory.c(((IonInt)src).b());
        case FLOAT:
            return (IonFloat) src;
        case SYMBOL:
        case STRING:
            try {
                // Double.parseDouble trims surrounding whitespace and also accepts forms such as
                // "1e3" and "NaN". Its NumberFormatException is wrapped with the source value.
                return valueFactory.b(Double.parseDouble(((IonText)src).a()));
            }
            catch (Exception e) {
                throw new TransformException("Can't convert to prim type float", transform, null, direction,
                        "src", src, null, e);
            }
        default:
            throw new TransformException("Can't convert to prim type float", transform, null, direction,
                    "src", src, null);
        }
    }

    public IonDecimal convertToDecimal(IonValue src, com.amazon.schema.Transform transform,
                                       com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.k();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case BOOL:
            // Booleans become decimal 1 or 0, just as they do for int and float targets.
            return valueFactory.b(((IonBool)src).a() ? 1 : 0);
        case INT:
            return valueFactory.b(((IonInt)src).b());
        case FLOAT:
            // The float is handed to valueFactory.a, not parsed from text.
            return valueFactory.a(((IonFloat)src).b());
        case DECIMAL:
            return (IonDecimal) src;
        case SYMBOL:
        case STRING:
            try {
                // BigDecimal keeps the scale written in the text, so "1.50" has scale 2. It
                // rejects surrounding whitespace, and the failure is wrapped.
                return valueFactory.a(new BigDecimal(((IonText)src).a()));
            }
            catch (Exception e) {
                throw new TransformException("Can't convert to prim type decimal", transform, null, direction,
                        "src", src, null, e);
            }
        default:
            throw new TransformException("Can't convert to prim type decimal", transform, null, direction,
                    "src", src, null);
        }
    }

    public IonTimestamp convertToTimestamp(IonValue src, com.amazon.schema.Transform transform,
                                   com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.w();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case INT:
            // The integer is multiplied by 1000 and the Timestamp is built with
            // Timestamp.UTC_OFFSET, so the result never carries a local offset.
            return valueFactory.a(new Timestamp(((IonInt)src).b() * 1000, Timestamp.UTC_OFFSET));
        case TIMESTAMP:
            return (IonTimestamp) src;
        case SYMBOL:
        case STRING:
            try {
                // Any exception from Timestamp.a while parsing the text is wrapped in
                // TransformException with the source value.
                return valueFactory.a(Timestamp.a(((IonText)src).a()));
            }
            catch (Exception e) {
                throw new TransformException("Can't convert to prim type timestamp", transform, null, direction,
                        "src", src, null, e);
            }
        default:
            throw new TransformException("Can't convert to prim type timestamp", transform, null, direction,
                    "src", src, null);
        }
    }

    public IonSymbol convertToSymbol(IonValue src, com.amazon.schema.Transform transform,
                                      com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.v();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case SYMBOL:
            return (IonSymbol) src;
        case STRING:
            return valueFactory.f(((IonString)src).a());
        default:
            // Unlike the numeric targets, every other source type is accepted here: it becomes a
            // symbol holding the value's toString text, so this branch never throws.
            return valueFactory.f(src.toString());
        }
    }

    public IonString convertToString(IonValue src, com.amazon.schema.Transform transform,
                                     com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.s();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case SYMBOL:
            return valueFactory.e(((IonSymbol)src).a());
        case STRING:
            return (IonString) src;
        default:
            // As with symbols, other types become their toString text instead of throwing.
            return valueFactory.e(src.toString());
        }
    }

    public IonList convertToList(IonValue src, SchemaType root, SchemaType schema,
                                  com.amazon.schema.Transform transform,
                                  com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.n();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case LIST:
            return (IonList) src;
        case SEXP:
            IonList dstV = valueFactory.o();
            IonSexp s = (IonSexp) src;
            // The element types are copied with Values.copyValue before they are used for the
            // element conversions.
            SchemaType subRoot = Values.copyValue(root.getElementType());
            SchemaType subSchema = Values.copyValue(schema.getElementType());
            // When the element schema type is complex or null, the element root type is used
            // instead, as at the top of transform.
            if (subSchema.isComplex() || subSchema.isNullType()) {
                subSchema = subRoot;
            }

            for (IonValue v : s) {
                // Each element is converted recursively, so a sexp of strings with an int element
                // type becomes a list of ints. An element that cannot convert throws out of the
                // whole conversion.
                TypedValue subValue = transform(transform, v, subRoot, subSchema, direction, null, valueFactory);
                dstV.b(subValue.value);
            }
            return dstV;
        default:
            throw new TransformException("Can't convert to prim type list", transform, null, direction,
                    "src", src, null);
        }
    }

    public IonSexp convertToSexp(IonValue src, SchemaType root, SchemaType schema,
                                 com.amazon.schema.Transform transform,
                                 com.amazon.schema.Transform.Direction direction, IonSystem valueFactory) {
        if (src.d()) {
            return valueFactory.q();
        }

        IonType srcType = src.p();
        switch (srcType) {
        case LIST:
            SchemaType subRoot = Values.copyValue(root.getElementType());
            SchemaType subSchema = Values.copyValue(schema.getElementType());

            IonSexp dstV = valueFactory.r();
            IonList l = (IonList) src;
            for (IonValue v : l) {
                // The fallback is chosen per element here: a complex or null element root is
                // replaced by SchemaType.fromValue of that element, so elements of mixed types
                // each keep their own type.
                SchemaType procRoot = subRoot;
                if (procRoot.isComplex() || procRoot.isNullType()) {
                    procRoot = SchemaType.fromValue(v);
                }
                SchemaType procSchema = subSchema;
                // The schema falls back to the root chosen for this element, not to the shared
                // subRoot.
                if (procSchema.isComplex() || procSchema.isNullType()) {
                    procSchema = procRoot;
                }

                // The converted elements are appended in list order, so positions are kept.
                TypedValue subValue = transform(transform, v, procRoot, procSchema, direction, null, valueFactory);
                dstV.b(subValue.value);
            }
            return dstV;
        case SEXP:
            return (IonSexp) src;
        default:
            throw new TransformException("Can't convert to prim type sexp", transform, null, direction,
                    "src", src, null);
        }
    }
}
