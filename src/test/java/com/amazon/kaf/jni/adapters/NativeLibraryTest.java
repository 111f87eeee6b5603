/*
 * Checks that a failed native load is not remembered. While the klibname property names a library
 * that does not exist, getInstance throws UnsatisfiedLinkError; the next call then yields a
 * library that opens a SQLite-backed document with a current node.
 */
package com.amazon.kaf.jni.adapters;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.StyleEnums;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeLibraryTest {

    @TempDir
    Path dir;

    @Test
    void aLibraryThatFailedToLoadIsLoadedOnTheNextCall() throws Exception {
        System.setProperty("klibname", "no-such-library");
        assertThrows(UnsatisfiedLinkError.class, NativeLibrary::getInstance);
        // The property is cleared before the second call, so that call does not retry the missing
        // library.
        System.clearProperty("klibname");
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        assertNotNull(book.getCurrentNode());
    }
}
