/*
 * Evaluates path expressions, written as Ion s-expressions, against one Ion struct holding a
 * string, an int and a list of three structs. The results show the engine's conventions: numbers
 * come back as Long, comparisons as Boolean and missing data as null, and an unknown operator
 * gives null unless strict mode is on. JUnit creates a new instance for each test, so setStrict
 * does not carry over.
 */
package com.amazon.ion.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.ion.IonException;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;

import org.junit.jupiter.api.Test;

class PathEngineTest {
    private final IonSystem ion = IonSystemBuilder.standard().build();
    private final PathEngine engine = new PathEngine(ion);
    private final IonValue book = ion.singleValue("{title:\"Dune\", size:12, pages:[{n:1},{n:2},{n:3}]}");

    private Object eval(String path) {
        return engine.evaluate((IonSexp) ion.singleValue(path), book);
    }

    @Test
    void evaluatesPathsOverIonText() {
        assertEquals(ion.singleValue("\"Dune\""), eval("(field (this) title)"));
        // 12 + 3 gives 15 as a Long, not as an Ion value.
        assertEquals(15L, eval("(+ (field (this) size) 3)"));
        assertEquals(3L, eval("(count (field (this) pages))"));
        // element counts from 0, so index 1 picks {n:2}.
        assertEquals(ion.singleValue("{n:2}"), eval("(element (field (this) pages) 1)"));
        // curr is each list element in turn; n > 1 keeps the last two.
        assertEquals(ion.singleValue("[{n:2}, {n:3}]"), eval("(select (field (this) pages) (> (field (curr) n) 1))"));
        assertEquals(Boolean.TRUE, eval("(== (field (this) size) 12)"));
    }

    @Test
    void membershipElementAndClobOnPlainValues() {
        assertEquals(Boolean.TRUE, eval("(in (field (this) size) [10, 12])"));
        // A missing field as index makes element give null instead of failing.
        assertNull(eval("(element (field (this) pages) (field (this) author))"));
        assertEquals(ion.singleValue("{{\"Dune\"}}"), eval("(clob (field (this) title))"));
    }

    @Test
    void nullBoolGivesNull() {
        assertNull(engine.evaluate((IonSexp) ion.singleValue("(&& (this))"), ion.singleValue("null.bool")));
    }

    @Test
    void missingFieldGivesNullButNonStructThrows() {
        assertNull(eval("(field (this) author)"));
        // field on the int size is an error, unlike a missing field.
        assertThrows(IonException.class, () -> eval("(field (field (this) size) x)"));
    }

    @Test
    void unknownOperatorFailsOnlyWhenStrict() {
        assertNull(eval("(no_such_operator 1)"));
        // Even inside an expression the unknown operator only yields null, which is_null turns
        // into true.
        assertEquals(Boolean.TRUE, eval("(&& true (is_null (no_such_operator false)))"));
        engine.setStrict(true);
        assertThrows(IonException.class, () -> eval("(no_such_operator 1)"));
    }
}
