/*
 * Stores a fixed-layout value of 1 in a new native document and checks that BookHelper reports the
 * document's file as fixed layout when given only its path.
 */
package com.amazon.kcfpositionmapcreator.kfx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.StyleEnums;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookHelperTest {

    @TempDir
    Path dir;

    @Test
    void aBookWhoseFixedLayoutValueIsOneIsFixedLayoutByItsPath() throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        PropertyFactory values = book.getBackup();
        // The yj_fixed_layout entry of the capability metadata child is set through the document's
        // own PropertyFactory.
        book.setChild("kindle_capability_metadata", values.forName("yj_fixed_layout"), values.createIntValue(1));
        book.setFlag(true);

        // BookHelper gets only the path book/book.kdf, built from the directory and the "book"
        // name given to createDataBlock, so the value must be read from that file and not from the
        // open document.
        assertTrue(BookHelper.isFixedLayoutPath(dir.resolve("book").resolve("book.kdf").toString()));
    }
}
