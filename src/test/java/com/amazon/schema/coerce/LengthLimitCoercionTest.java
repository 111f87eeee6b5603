/*
 * Builds an unlinked schema type with a maximum length of 2 over a given base type. It checks that
 * LengthLimitCoercion cuts an sexp and a string to that length.
 */
package com.amazon.schema.coerce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.ion.IonValue;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;

import org.junit.jupiter.api.Test;

class LengthLimitCoercionTest {

    private static IonValue limit(SchemaType base, Long maxUtf8ByteLength, String ion) {
        IonTypeBuilder builder = new IonTypeBuilder();
        builder.setBase(new TypeReference(base));
        // The maximum length is 2 in every call; only the UTF-8 byte limit changes, and it is null
        // in the sexp test.
        builder.setMaxLength(2L);
        builder.setMaxUtf8ByteLength(maxUtf8ByteLength);
        SchemaType schema = SchemaType.createUnlinked(builder);
        // The same schema is passed in both schema positions and the other arguments are null;
        // only the transformed value is returned.
        return new LengthLimitCoercion().transform(null, Values.factory.singleValue(ion), schema, schema, null, null,
                Values.factory).value;
    }

    @Test
    void sexpIsCutToItsMaxLength() {
        // "(a b c)" has three elements, so a limit of 2 keeps "(a b)".
        assertEquals(Values.factory.singleValue("(a b)"), limit(SchemaType.SEXP, null, "(a b c)"));
    }

    @Test
    void stringWithABytesLimitIsStillCutToItsMaxLength() {
        // A 10-byte limit alone would keep "abcdefghij" from the 12-byte string. The expected "ab"
        // shows that the 2-character maximum length still applies.
        assertEquals(Values.factory.singleValue("\"ab\""), limit(SchemaType.STRING, 10L, "\"abcdefghijkl\""));
    }
}
