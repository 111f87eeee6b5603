/*
 * Reads Ion text into schema definitions and table keys through SchemaSerializer, writes them
 * back, and checks that a second read and write gives an equal struct. The tests use the
 * serializer's ionSystem, symbols and keys members directly, and JUnit gives each test method its
 * own serializer instance.
 */
package com.amazon.S.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaException;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TableKeys;

import org.junit.jupiter.api.Test;

class SchemaSerializerTest {
    private final SchemaSerializer serializer = SchemaSerializer.create();

    @Test
    void typeIsWrittenAndReadBack() {
        // The fields use two occurs forms, an integer and the symbol unbounded. The extra key
        // x_note has to come back out as the integer 7.
        IonValue ion = serializer.ionSystem.singleValue("type::{ name: \"ss.Pair\", base: struct, doc: \"a pair\","
                + " fields: [ { name: left, type: int, min_occurs: 0, max_occurs: unbounded },"
                + " { name: right, type: string, nullable: true } ], x_note: 7 }");
        Definition read = serializer.toSchema(ion, null);
        assertTrue(read instanceof SchemaType);
        assertEquals(2, ((SchemaType) read).getFields().size());

        IonStruct written = serializer.toIon(read);
        assertTrue(written.hasTypeAnnotation("type"));
        assertEquals("a pair", serializer.symbols.read(written.get("doc"), null));
        assertEquals(serializer.ionSystem.singleValue("7"), written.get("x_note"));
        // Write, read and write again must give an equal struct, so nothing is lost or added on
        // the way back in.
        assertEquals(written, serializer.toIon(serializer.toSchema(written, null)));
    }

    @Test
    void badOccursIsRejected() {
        IonValue ion = serializer.ionSystem.singleValue(
                "type::{ name: \"ss.Bad\", base: struct, fields: [ { name: a, type: int, max_occurs: \"many\" } ] }");
        // The string "many" for max_occurs is refused, unlike the symbol unbounded in the test
        // above.
        assertThrows(SchemaException.class, () -> serializer.toSchema(ion, null));
    }

    @Test
    void tableKeyIsReadBackWithItsIndexes() {
        IonStruct ion = (IonStruct) serializer.ionSystem.singleValue(
                "{ name: \"byId\", table_path: rows, keys: [ { kind: \"primary\", name: \"id\", key_paths: [ id ] } ] }");
        TableKeys read = serializer.keys.parseKey(ion, Path2.ROOT);
        // The first key's getName gives the kind text "primary", not the "id" from its name field.
        assertEquals("primary", read.getKeys().get(0).getName());
        IonStruct written = serializer.keys.keyToStruct(read);
        assertEquals(written, serializer.keys.keyToStruct(serializer.keys.parseKey(written, Path2.ROOT)));
    }
}
