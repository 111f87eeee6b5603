/*
 * Opens a fresh SQLite-backed document in the temporary folder through the native library and
 * checks two things. The first is what getSize reports for a container as parts are added to it.
 * The second is that getNodeById finds a node only by its own id. Each test opens its own store,
 * so nothing carries over between them.
 */
package com.amazon.kaf.jni.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.StyleEnums;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookStoreTest {

    @TempDir
    Path dir;

    /** Container.getSize's order, which the page template serializer and the deserializers rest on. */
    @Test
    void aContainerIsAContentListWithPagesAStorylineWithAStoryNameElseContent() throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        ObjectFactoryApi factory = book.getCatalog();
        PropertyFactory values = book.getBackup();
        Page plain = factory.getContainer();
        assertEquals(StyleEnums.ContentType.CONTENT, plain.getSize());
        // Attaching a StoryName with the symbol value 1 turns a plain container into a storyline.
        plain.canAttach(values.createPropertyNameFromElement(KfxProperty.StoryName), values.createSymbolValue(1));
        assertEquals(StyleEnums.ContentType.STORYLINE, plain.getSize());
        // Once a page is added, the container has both a story name and a page. CONTENT_LIST wins,
        // so pages are checked before the story name.
        plain.getDocument().addPage(factory.getTextContainer(true));
        assertEquals(StyleEnums.ContentType.CONTENT_LIST, plain.getSize());
    }

    @Test
    void aReadingOrderIsFoundByItsOwnIdOnly() throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        long id = book.getCurrentNode().getId();
        assertEquals(id, book.getNodeById(id).getId());
        // An id obtained for the name other must not resolve to a node.
        assertNull(book.getNodeById(book.getIdOf("other")));
    }
}
