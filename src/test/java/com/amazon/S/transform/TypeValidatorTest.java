/*
 * Writes two Ion schema type files under a temporary root, points FileSchemaLoader at that root,
 * and validates Ion values against the loaded tv.Book type. check runs both validate overloads,
 * the one collecting violations into a list and the one without, and requires that both return the
 * expected result.
 */
package com.amazon.S.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.ion.IonValue;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.FileSchemaLoader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TypeValidatorTest {
    @TempDir
    static Path sdl;
    static SchemaType book;

    @BeforeAll
    static void loadSchema() throws Exception {
        // Files sit under primary/tv/ and are named after the type; this is the layout
        // SchemaType.find resolves under this root.
        Path file = sdl.resolve("primary/tv/Book");
        Files.createDirectories(file.getParent());
        // title has no min_occurs and is required, as the missing-title test shows; pages may
        // occur zero times.
        Files.write(file, ("type::{ name: \"tv.Book\", base: struct, fields: ["
                + " { name: title, type: string },"
                + " { name: pages, type: int, min_occurs: 0 } ] }").getBytes(StandardCharsets.UTF_8));
        Files.write(file.resolveSibling("Price"), ("type::{ name: \"tv.Price\", base: decimal,"
                + " min_precision: 2, max_precision: null }").getBytes(StandardCharsets.UTF_8));
        // Sets the loader's root for the whole JVM, so it must come before SchemaType.find.
        FileSchemaLoader.setFilePathRoots(sdl.toString());
        book = SchemaType.find(new VersionedName("tv.Book"));
    }

    private List<TypeValidator.Violation> check(String ion, boolean expected) {
        IonValue value = Values.factory.singleValue(ion);
        List<TypeValidator.Violation> violations = new ArrayList<>();
        assertEquals(expected, TypeValidator.defaultInstance().validate(book, value, true, violations));
        assertEquals(expected, TypeValidator.defaultInstance().validate(book, value, true));
        return violations;
    }

    @Test
    void valueOfTheLoadedSchemaPasses() {
        assertTrue(check("{title:\"Dune\", pages:412}", true).isEmpty());
        // The optional pages field may be left out.
        assertTrue(check("{title:\"Dune\"}", true).isEmpty());
    }

    @Test
    void missingRequiredFieldIsReportedAtItsMinOccurs() {
        List<TypeValidator.Violation> violations = check("{pages:3}", false);
        assertEquals(1, violations.size());
        // The violation names the schema rule it broke as fields.title/min_occurs.
        assertTrue(violations.get(0).toString().contains("fields.title/min_occurs"), violations.toString());
    }

    @Test
    void fieldOfAnotherTypeIsReported() {
        List<TypeValidator.Violation> violations = check("{title:5}", false);
        assertEquals(1, violations.size());
        assertTrue(violations.get(0).toString().contains("fields.title"), violations.toString());
    }

    @Test
    void typeWithUnsetMaxPrecisionLoads() {
        // A null max_precision must not stop the type from loading.
        assertNotNull(SchemaType.find(new VersionedName("tv.Price")));
    }

    @Test
    void valueOfAnotherIonTypeFails() {
        // An Ion list where a struct is expected fails and reports at least one violation.
        assertFalse(check("[\"Dune\"]", false).isEmpty());
    }
}
