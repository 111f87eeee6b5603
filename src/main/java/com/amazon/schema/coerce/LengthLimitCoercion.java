/*
 * Shortens a value to fit the schema type's length limits and returns it paired with that schema
 * type. A switch on the value's Ion type picks the rule. Strings and symbols are cut first to
 * maxLength code points and then to maxBytes UTF-8 bytes. Clobs and blobs are compared by byte
 * count, and lists and sexps by element count. Float and timestamp values are rebuilt whether or
 * not any limit is set, a null limit leaves its kind of value alone, and types not listed pass
 * through as they are.
 */
package com.amazon.schema.coerce;

import com.amazon.S.transform.Transform;
import com.amazon.S.transform.TypedValue;
import com.amazon.schema.SchemaType;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonLob;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonText;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.Timestamp;
import com.amazon.ion.IonList;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Limit the length of strings, lobs, and containers.
 */
public class LengthLimitCoercion implements Transform {
    @Override
    public TypedValue transform(com.amazon.schema.Transform transform, IonValue origValue, SchemaType root, SchemaType schema,
                                com.amazon.schema.Transform.Direction direction, Map<String, IonValue> currentParams,
                                IonSystem valueFactory) {
        IonValue value = origValue;
        IonType type = value.p();
        
        Long maxLength = schema.getMaxLength();
        Long maxBytes = schema.getMaxBytes();
        IonValue newValue = origValue;
        
        // When d() is true the original value is returned before its type is looked at, so none of
        // the rules below run.
        if (value.d()) {
            return new TypedValue(newValue, schema);
        }

        switch (type) {
        case FLOAT:
            // For float values, shorten the length by truncating any fractional bits
            double orig = ((IonFloat) value).b();
            // The cast to long drops the fraction toward zero: 3.75 becomes 3 and -3.75 becomes
            // -3, and doubles outside the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
            long shortVal = (long)orig;
            newValue = valueFactory.b((double)shortVal);
            break;
        case TIMESTAMP:
            // For timestamp values, build a new timestamp from three fields of the original
            Timestamp ts = ((IonTimestamp)value).a();
            newValue = valueFactory.a(new Timestamp(ts.j(), ts.k(), ts.l()));
            break;
        case SYMBOL:
        case STRING:
            if (maxLength != null) {
                String strValue = ((IonText) value).a();

                // Test if we need to truncate the length
                if (strValue.codePointCount(0, strValue.length()) > maxLength) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    // pos moves forward by Character.charCount, one or two chars, so a surrogate
                    // pair is never split; for example "héllo" with maxLength 2 keeps "hé".
                    for (int pos = 0; pos < strValue.length() && count < maxLength; count++) {
                        int cp = strValue.codePointAt(pos);
                        sb.appendCodePoint(cp);
                        pos += Character.charCount(cp);
                    }
                    // A cut value keeps its original kind: a SYMBOL input is rebuilt with
                    // valueFactory.f and a STRING input with valueFactory.e.
                    if (type == IonType.SYMBOL) {
                        newValue = valueFactory.f(sb.toString());
                    }
                    else {
                        newValue = valueFactory.e(sb.toString());
                    }
                }
            }
            if (maxBytes != null) {
                try {
                    // The byte check reads newValue rather than value, so it measures the text
                    // after any code point cut and both limits apply together.
                    byte[] utf8Bytes = ((IonText) newValue).a().getBytes("UTF-8");
                    if (utf8Bytes.length > maxBytes) {
                        // Back up to the first byte of the character at the byte limit so no character is split.
                        int pos = maxBytes.intValue();
                        // UTF-8 continuation bytes have 10 as their top two bits, so backing up
                        // stops on the first byte of a character; utf8Bytes[pos] is in range
                        // because the array is longer than maxBytes.
                        while ((utf8Bytes[pos] & 0xC0) == 0x80) {
                            pos -= 1;
                        }
                        // For "aé", encoded as 61 C3 A9, with maxBytes 2, pos starts on A9, backs
                        // up to 1, and the result is "a". The result can therefore be shorter than
                        // maxBytes, but never longer.
                        String shorterStr = new String(utf8Bytes, 0, pos, "UTF-8");
    
                        if (type == IonType.SYMBOL) {
                            newValue = valueFactory.f(shorterStr);
                        }
                        else {
                            newValue = valueFactory.e(shorterStr);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // Should not happen
                }
            }
            break;
        case CLOB:
            if (maxLength != null) {
                // For lobs, maxLength is compared with the raw byte count, not with a character
                // count.
                byte[] byteValue = ((IonLob) value).g();
                if (byteValue.length > maxLength) {
                    newValue = valueFactory.d(byteValue, 0, maxLength.intValue());
                }
            }
            break;
        case BLOB:
            if (maxLength != null) {
                byte[] byteValue = ((IonLob) value).g();
                if (byteValue.length > maxLength) {
                    newValue = valueFactory.c(byteValue, 0, maxLength.intValue());
                }
            }
            break;
        case LIST:
            if (maxLength != null) {
                IonList listValue = (IonList) value;
                // The loop stops once count reaches maxLength, so a five-element list with
                // maxLength 3 keeps its first three elements; each kept element goes through
                // valueFactory.c before it is added to the new list.
                if (listValue.size() > maxLength) {
                    IonList newList = valueFactory.o();
                    int count = 0;
                    for (IonValue v : listValue) {
                        if (count >= maxLength) {
                            break;
                        }
                        newList.b(valueFactory.c(v));
                        count++;
                    }
                    newValue = newList;
                }
            }
            break;
        case SEXP:
            if (maxLength != null) {
                IonSexp listValue = (IonSexp) value;
                // Sexps are cut the same way as lists, keeping the first maxLength elements in
                // order.
                if (listValue.size() > maxLength) {
                    IonSexp newList = valueFactory.r();
                    int count = 0;
                    for (IonValue v : listValue) {
                        if (count >= maxLength) {
                            break;
                        }
                        newList.b(valueFactory.c(v));
                        count++;
                    }
                    newValue = newList;
                }
            }
            break;
        default:
            break;
        }

        // The schema type is returned unchanged even when the value was rebuilt.
        return new TypedValue(newValue, schema);
    }
}
