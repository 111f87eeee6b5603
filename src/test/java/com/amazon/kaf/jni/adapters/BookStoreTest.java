package com.amazon.kaf.jni.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.IndexedValueApi;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextContainerApi;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookStoreTest {

    @TempDir
    Path dir;

    /** Opens a new book on the storage of bookDir, the way the serializer's context does. */
    private static DocumentModel newBook(Path bookDir) throws KafException {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentSession books = sdk.getSession();
        DataBlock store = sdk.getStorageFactory().createDataBlock(bookDir.toString(), "book", StyleEnums.StorageBackend.SQLITE);
        books.flush();
        books.findNode("yj.conversion", "source_id");
        return books.openDocument(store);
    }

    @Test
    void aSavedBookIsReadBackByAnotherProcess() throws Exception {
        assertSame(NativeLibrary.getInstance(), NativeLibrary.getInstance());
        DocumentModel book = newBook(dir);
        ObjectFactoryApi factory = book.getCatalog();
        PropertyFactory values = book.getBackup();
        SectionApi section = factory.getSection();
        StorylineApi storyline = factory.getStoryline();
        PageTemplateApi template = (PageTemplateApi) section.getPageTemplates().get(0);
        template.setStoryline(storyline);
        book.getCurrentNode().appendSection(section);
        for (String text : new String[] {"First paragraph.", "Second paragraph."}) {
            TextContainerApi paragraph = factory.getTextContainer(true);
            paragraph.appendText(text);
            storyline.addContainer(paragraph);
        }
        StyleApi style = factory.getStyle();
        style.setProperty(values.createPropertyNameFromElement(KfxProperty.FontSize),
                values.createDoubleValueWithUnit(1.5, StyleEnums.NumericUnit.kUnits_Em));
        style.setProperty(NativeLibrary.getInstance().getBookFactory().findNode("yj.conversion", "source_id"), values.createIntValue(7));
        ResourceApi image = factory.getResource();
        image.setProperty(values.createPropertyNameFromElement(KfxProperty.Location), values.createStringValue("images/cover.jpg", book));
        book.setChild(book.getDefaultKey(), values.createPropertyNameFromElement(KfxProperty.Title), values.createStringValue("A Title", book));
        book.setFlag(true);

        Path kdf = dir.resolve("book").resolve("book.kdf");
        assertTrue(Files.isRegularFile(kdf));
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), BookDump.class.getName(), kdf.getParent().toString())
                .redirectErrorStream(true).start();
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, child.waitFor(), out);
        assertEquals(Arrays.asList(
                "section " + book.getNameOf(section.getId()),
                "TEXT First paragraph.",
                "TEXT Second paragraph.",
                "style font_size kFloatEm 1.5",
                "style yj.conversion.source_id kInt 7.0",
                "resource images/cover.jpg",
                "title A Title"), Arrays.asList(out.trim().split("\n")));
    }

    @Test
    void positionIdsRunThroughTheRootPageAndStorylineAndCountTheOffset() throws Exception {
        DocumentModel book = newBook(dir);
        ObjectFactoryApi factory = book.getCatalog();
        SectionApi section = factory.getSection();
        book.getCurrentNode().appendSection(section);
        Page root = ((PageTemplateApi) section.getPageTemplates().get(0)).getContainer();
        StorylineApi storyline = factory.getStoryline();
        root.setSettings(storyline);
        assertEquals(StyleEnums.ContentType.STORYLINE, root.getSize());
        TextContainerApi text = factory.getTextContainer(true);
        text.appendText("ab\uD83D\uDE00");
        storyline.addContainer(text);
        Page image = factory.getImageContainer();
        storyline.addContainer(image);

        // the root page takes id 0, the text one id a character, then the image
        assertEquals(3, book.getIndex().indexOf(factory.createPosition(text.getPosition(), factory.createOffset(2))));
        assertEquals(4, book.getIndex().indexOf(factory.createPosition(image.getPosition(), factory.createOffset(0))));
        PositionApi back = book.getIndex().getItemByIndex(2);
        assertEquals(text.getPosition(), back.getId());
        assertEquals(1, back.getOffset().getValue());
    }

    @Test
    void characterIndexesCountCodePointsAndOneForEachEmbeddedContainer() throws Exception {
        ObjectFactoryApi factory = newBook(dir).getCatalog();
        TextContainerApi text = factory.getTextContainer(true);
        text.appendText("a\uD83D\uDE00");
        text.addInlineContent(factory.createInlineElement(factory.getImageContainer()));
        text.appendText("b");
        ListIterator<IndexedValueApi> items = factory.getCharacterIterator(text);
        List<String> seen = new ArrayList<>();
        while (items.hasNext()) {
            IndexedValueApi item = items.next();
            seen.add(item.getOffset() + ":" + (item.getKind() == StyleEnums.StorageKind.TEXT ? Integer.toHexString(item.getCode()) : "page"));
        }
        assertEquals(Arrays.asList("0:61", "1:1f600", "2:page", "3:62"), seen);
    }

    @Test
    void aContainerIsAContentListWithPagesAStorylineWithAStoryNameElseContent() throws Exception {
        DocumentModel book = newBook(dir);
        ObjectFactoryApi factory = book.getCatalog();
        PropertyFactory values = book.getBackup();
        Page plain = factory.getContainer();
        assertEquals(StyleEnums.ContentType.CONTENT, plain.getSize());
        plain.canAttach(values.createPropertyNameFromElement(KfxProperty.StoryName), values.createSymbolValue(1));
        assertEquals(StyleEnums.ContentType.STORYLINE, plain.getSize());
        plain.getDocument().addPage(factory.getTextContainer(true));
        assertEquals(StyleEnums.ContentType.CONTENT_LIST, plain.getSize());
    }

    @Test
    void aBlankSymbolNameIsRefused() throws Exception {
        DocumentModel book = newBook(dir);
        assertThrows(KafException.class, () -> book.getIdOf(""));
    }

    @Test
    void aKeyOutsideTheSchemaIsFoundAgainByTheIdGetSymbolGivesIt() throws Exception {
        DocumentModel book = newBook(dir);
        PropertyFactory values = book.getBackup();
        book.setChild("kindle_capability_metadata", values.createPropertyName("yj_fixed_layout"), values.createIntValue(1));
        SlotMap slots = book.getCatalog().getAuxData(false);
        slots.putSlot(values.createPropertyName("num-dual-covers-removed"), values.createIntValue(2));
        assertEquals(values.getSymbol("yj_fixed_layout"), values.getSymbol("yj_fixed_layout"));
        assertEquals(1, book.getChildOf("kindle_capability_metadata", values.getSymbol("yj_fixed_layout")).asInt());
        assertEquals(2, slots.getSlot(values.getSymbol("num-dual-covers-removed")).asInt());
        assertEquals("font_size", book.getNameOf(values.getSymbol(KfxProperty.FontSize)));
    }
}
