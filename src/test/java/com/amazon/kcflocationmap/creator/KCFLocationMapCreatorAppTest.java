package com.amazon.kcflocationmap.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kcflocationmap.exception.LocationMapException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KCFLocationMapCreatorAppTest {

    @TempDir
    Path dir;

    /**
     * A fixed-layout book with one section a page: its page template's box container is laid out
     * scale-fit and holds the page. With boxed false the pages stand in the template directly.
     * Returns the positions of the first box and of the pages.
     */
    private List<Long> book(boolean boxed, String... pages) throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        ObjectFactoryApi factory = book.getCatalog();
        PropertyFactory values = book.getBackup();
        List<Long> positions = new ArrayList<Long>();
        for (String text : pages) {
            SectionApi section = factory.getSection();
            StorylineApi storyline = factory.getStoryline();
            PageTemplateApi template = factory.getPageTemplate();
            template.setStoryline(storyline);
            section.addPageTemplate(template);
            book.getCurrentNode().appendSection(section);
            TextContainerApi page = factory.getTextContainer(true);
            page.appendText(text);
            if (boxed) {
                Page box = factory.getContainer();
                box.setItem(values.createSymbolValue(values.getSymbol("scale_fit")));
                StorylineApi boxContent = factory.getStoryline();
                box.setSettings(boxContent);
                boxContent.addContainer(page);
                storyline.addContainer(box);
                if (positions.isEmpty()) {
                    positions.add(box.getPosition());
                }
            } else {
                storyline.addContainer(page);
            }
            positions.add(page.getPosition());
        }
        book.setChild("kindle_capability_metadata", values.forName("yj_fixed_layout"), values.createIntValue(1));
        book.setFlag(true);
        return positions;
    }

    private void run(Path out) throws Exception {
        Path yj = dir.resolve("book").resolve("book.kdf");
        Files.createDirectories(dir.resolve("tmp"));
        KCFLocationMapCreatorApp.main(new String[] {yj.toString(), dir.resolve("tmp").toString(),
                dir.resolve("book.mobi").toString(), dir.resolve("book.pos7").toString(), out.toString()});
    }

    @Test
    void givesTheFirstPageAndEachPageOfAFixedLayoutBookALocation() throws Exception {
        List<Long> positions = book(true, "Page one.", "Page two.");
        Path out = dir.resolve("locations");

        run(out);

        List<String> expected = new ArrayList<String>();
        for (long position : positions) {
            expected.add(position + " 0");
        }
        assertEquals(expected, Files.readAllLines(out));
    }

    @Test
    void aFixedLayoutPageOutsideABoxIsRefusedAndReported() throws Exception {
        book(false, "Page one.");

        assertThrows(LocationMapException.class, () -> run(dir.resolve("locations")));
        assertTrue(Files.isRegularFile(dir.resolve("tmp").resolve("PostConversionReport.ion")));
    }
}
