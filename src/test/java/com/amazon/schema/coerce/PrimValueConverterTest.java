/*
 * Checks that PrimValueConverter turns an Ion number into the schema's numeric type while keeping
 * its exact value.
 */
package com.amazon.schema.coerce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.ion.IonValue;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Values;

import org.junit.jupiter.api.Test;

class PrimValueConverterTest {

    private static IonValue convert(SchemaType schema, String ion) {
        return new PrimValueConverter().transform(null, Values.factory.singleValue(ion), schema, schema, null, null,
                Values.factory).value;
    }

    @Test
    void intBecomesAFloatOfTheSameValue() {
        // 16777217 is 2^24 + 1, the first integer a 32-bit float cannot hold exactly. Getting back
        // 16777217e0 therefore shows that no 32-bit float step lies on the path.
        assertEquals(Values.factory.singleValue("16777217e0"), convert(SchemaType.FLOAT, "16777217"));
    }

    @Test
    void intBeyondThirtyTwoBitsBecomesADecimalOfTheSameValue() {
        // 3000000000 is above the 32-bit int maximum of 2147483647, so it must not pass through an
        // int on its way to a decimal.
        assertEquals(Values.factory.singleValue("3000000000."), convert(SchemaType.DECIMAL, "3000000000"));
    }

    @Test
    void floatBeyondThirtyTwoBitsBecomesAnIntOfTheSameValue() {
        // 3e9 is likewise above the 32-bit int range, so the int result must keep all of
        // 3000000000.
        assertEquals(Values.factory.singleValue("3000000000"), convert(SchemaType.INT, "3e9"));
    }
}
