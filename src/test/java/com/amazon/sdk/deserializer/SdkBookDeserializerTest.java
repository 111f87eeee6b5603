/*
 * Creates a native document and records its current node's name. It then loads the stored
 * book/book.kdf through SdkBookDeserializer and checks that the first reading order of the loaded
 * model has that name.
 */
package com.amazon.sdk.deserializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.document.options.ToggleOptions;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.StyleEnums;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SdkBookDeserializerTest {

    @TempDir
    Path dir;

    @Test
    void aLoadedReadingOrderKeepsTheBooksName() throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        // The name is read from the open document before setFlag is called and the file is loaded.
        String name = book.getCurrentNode().getName();
        book.setFlag(true);

        // The loaded model is a different DocumentModel type from the native one, hence the fully
        // qualified name.
        com.amazon.reflow.layout.DocumentModel loaded =
                new SdkBookDeserializer(new ToggleOptions(false)).loadBook(dir.resolve("book").resolve("book.kdf").toString());

        assertEquals(name, loaded.getReadingOrders().get(0).getName());
    }
}
