/*
 * Writes a rendering SDL entry that holds a field name missing from the loaded element-name table,
 * and checks that verify throws ValidationException.
 */
package com.amazon.symbols.format;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.E.resource.ResourceReader;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.sdl.config.SdlDirectory;
import com.amazon.validation.ValidationException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SymbolTableVerifierTest {

    @TempDir
    Path dir;

    @Test
    void theRenderingEntryFailsOnASymbolNoKnownTableHolds() throws Exception {
        IonSystem ion = IonSystemBuilder.standard().build();
        // The name field marks the file as the rendering entry, and no_such_element_name is the
        // symbol that no table holds.
        Files.writeString(dir.resolve("rendering.ion"),
                "{name:\"com.amazon.format.YellowJersey.Rendering\", no_such_element_name:1}");

        // The element names come from the symbols/element_names-2.ion resource, and the last
        // argument is an empty list of strings.
        assertThrows(ValidationException.class, () -> new SymbolTableVerifier(ion).verify(
                new SdlDirectory(dir.toString()),
                new ResourceReader(ion).loadResource("symbols/element_names-2.ion"),
                Collections.<String>emptyList()));
    }
}
