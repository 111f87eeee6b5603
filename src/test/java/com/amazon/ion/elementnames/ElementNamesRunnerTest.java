/*
 * Writes a minimal schema folder and checks what ElementNamesRunner generates from it. The folder
 * holds an empty validations list, a types list naming Document, and one package file whose
 * Document struct gets the fields under test. The runner takes the output folder first and the
 * schema folder second.
 */
package com.amazon.ion.elementnames;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.validation.ValidationException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElementNamesRunnerTest {
    @TempDir
    Path dir;

    /**
     * The fields text is spliced as is into the Document struct's fields list, so it must be Ion
     * structs separated by commas.
     */
    private Path sdl(String fields) throws Exception {
        Path sdl = Files.createDirectories(dir.resolve("sdl"));
        Files.write(sdl.resolve("validations.ion"), "[]".getBytes(StandardCharsets.UTF_8));
        Files.write(sdl.resolve("types.txt"), "Document".getBytes(StandardCharsets.UTF_8));
        Files.write(sdl.resolve("com.amazon.format.kfx.document@yj_v1.1.0"), ("package::{"
                + " name: \"com.amazon.format.kfx.document\", major_version: 1, minor_version: 0,"
                + " snapshot_version: \"yj_v1\", entries: [ type::{ name: Document, base: struct,"
                + " fields: [" + fields + "] } ] }").getBytes(StandardCharsets.UTF_8));
        return sdl;
    }

    @Test
    void writesElementNamesOfTheSdl() throws Exception {
        Path sdl = sdl("{ name: author, type: string, element_name: \"Author\", inherit: false, default: \"nullptr\" },"
                + " { name: cover_page, type: symbol, element_name: \"CoverPage\" }");
        Path out = Files.createDirectories(dir.resolve("out"));
        ElementNamesRunner.run(new String[] {out.toString(), sdl.toString()});

        String names = new String(Files.readAllBytes(out.resolve("ElementNames.data")), StandardCharsets.UTF_8);
        // The field with inherit and default becomes a property element carrying both values; the
        // one without them becomes a structure element.
        assertTrue(names.contains("DECLARE_PROPERTY_ELEMENT(Author,\"author\",false,nullptr)"), names);
        assertTrue(names.contains("DECLARE_STRUCTURE_ELEMENT(CoverPage,\"cover_page\")"), names);
        String keys = new String(Files.readAllBytes(out.resolve("propertykeys.properties")), StandardCharsets.UTF_8);
        // The property keys file maps each field name to its type.
        assertTrue(keys.contains("cover_page=symbol"), keys);
    }

    @Test
    void propertyWithoutDefaultIsRejected() throws Exception {
        // The same property as above but with no default, which the runner rejects.
        Path sdl = sdl("{ name: author, type: string, element_name: \"Author\", inherit: false }");
        Path out = Files.createDirectories(dir.resolve("out"));
        assertThrows(ValidationException.class, () -> ElementNamesRunner.run(new String[] {out.toString(), sdl.toString()}));
    }
}
