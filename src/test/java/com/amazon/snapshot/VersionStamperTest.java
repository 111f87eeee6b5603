/*
 * Checks that VersionStamper's private rewriteFile leaves an Ion file byte for byte as it was when
 * reading it fails partway. The method is reached by reflection.
 */
package com.amazon.snapshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.kfx.entity.SdlPackage;
import com.amazon.sdl.config.SdlDirectory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionStamperTest {

    @TempDir
    Path dir;

    @Test
    void aFileThatCannotBeReadToTheEndIsLeftAsItWas() throws Exception {
        IonSystem ion = IonSystemBuilder.standard().build();
        Files.createDirectories(dir.resolve("sdl"));
        VersionStamper stamper = new VersionStamper(ion, new SdlDirectory(dir.resolve("sdl").toString()));
        Path file = dir.resolve("book.ion");
        // The text holds one complete struct followed by one cut off after its field name, so the
        // first value reads and the second fails.
        String text = "{a:1} {b:";
        Files.writeString(file, text);

        Method rewrite = VersionStamper.class.getDeclaredMethod("rewriteFile", List.class, String.class);
        rewrite.setAccessible(true);
        // Method.invoke wraps whatever rewriteFile throws in InvocationTargetException, so that
        // type is asserted rather than the reader's own exception.
        assertThrows(InvocationTargetException.class, () -> rewrite.invoke(stamper,
                Collections.singletonList(new SdlPackage("yj", 1, 0)), file.toString()));

        // The file must still hold the exact original text, so nothing may be written to it before
        // the failure is found.
        assertEquals(text, Files.readString(file));
    }
}
