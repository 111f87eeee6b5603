/*
 * Builds small fixed-layout books in a native KFX document store and runs KCFLocationMapCreatorApp
 * on them, comparing the location file line by line. book returns the position of the first box
 * root page and of each page, in the order they were added. assertLocations expects one line per
 * position with a second column of 0. A book whose root page is not made a box must make the app
 * throw and still leave a report in the work folder.
 */
package com.amazon.kcflocationmap.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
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
     * A fixed-layout book, built as PageTemplateSerializer builds it: the root page of each
     * section's page template is a box container with the given layout whose storyline holds the
     * section's pages. With layout null the root page stays a text page.
     * Returns the positions of the first box and of the pages.
     */
    private List<Long> book(StyleEnums.PageLayout layout, String[]... sections) throws Exception {
        // The native library is one instance for the process; each test's book goes into its own
        // temporary folder.
        NativeLibrary sdk = NativeLibrary.getInstance();
        // The store opened here is the one run reads as dir/book/book.kdf.
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        ObjectFactoryApi factory = book.getCatalog();
        PropertyFactory values = book.getBackup();
        List<Long> positions = new ArrayList<Long>();
        for (String[] pages : sections) {
            SectionApi section = factory.getSection();
            // The root page of the section's first page template; it becomes the box when a layout
            // is given.
            Page root = ((PageTemplateApi) section.getPageTemplates().get(0)).getRootPage();
            book.getCurrentNode().appendSection(section);
            StorylineApi storyline = factory.getStoryline();
            // The root page gets the storyline that the pages are added to below.
            root.setSettings(storyline);
            if (layout != null) {
                // Gives the root page the container type and then attaches the layout as a symbol.
                root.canAttach(values.getKey(KfxProperty.Type),
                        values.createTypeValue(StyleEnums.ElementType2.Container, book));
                root.setItem(values.createSymbolValue(values.getSymbol(layout.getValueStr())));
                // Only the first section's root page is recorded, so a two-section book expects
                // one box position followed by both pages.
                if (positions.isEmpty()) {
                    positions.add(root.getPosition());
                }
            }
            for (String text : pages) {
                TextContainerApi page = factory.getTextContainer(true);
                page.appendText(text);
                storyline.addContainer(page);
                positions.add(page.getPosition());
            }
        }
        // Flags the book as fixed layout with the yj_fixed_layout capability set to 1.
        book.setChild("kindle_capability_metadata", values.forName("yj_fixed_layout"), values.createIntValue(1));
        book.setFlag(true);
        return positions;
    }

    private void run(Path out) throws Exception {
        Path yj = dir.resolve("book").resolve("book.kdf");
        Files.createDirectories(dir.resolve("tmp"));
        // The arguments are the book, the work folder, the MOBI path, the pos7 path and the
        // location output, in that order.
        KCFLocationMapCreatorApp.main(new String[] {yj.toString(), dir.resolve("tmp").toString(),
                dir.resolve("book.mobi").toString(), dir.resolve("book.pos7").toString(), out.toString()});
    }

    private void assertLocations(List<Long> positions) throws Exception {
        Path out = dir.resolve("locations");
        run(out);
        List<String> expected = new ArrayList<String>();
        for (long position : positions) {
            expected.add(position + " 0");
        }
        // The lines must match in count and order.
        assertEquals(expected, Files.readAllLines(out));
    }

    @Test
    void givesTheFirstPageAndEachPageOfAFixedLayoutBookALocation() throws Exception {
        assertLocations(book(StyleEnums.PageLayout.ScaleFit, new String[] {"Page one."}, new String[] {"Page two."}));
    }

    @Test
    void aPageSpreadGivesEachOfItsTwoPagesALocation() throws Exception {
        // One section with two pages: the box position, then the left and the right page.
        assertLocations(book(StyleEnums.PageLayout.PageSpread, new String[] {"Left page.", "Right page."}));
    }

    @Test
    void aFixedLayoutPageOutsideABoxIsRefusedAndReported() throws Exception {
        // Without a layout the root page stays a text page, so the page sits outside any box.
        book(null, new String[] {"Page one."});

        assertThrows(LocationMapException.class, () -> run(dir.resolve("locations")));
        // The failure still leaves the post-conversion report in the work folder.
        assertTrue(Files.isRegularFile(dir.resolve("tmp").resolve("PostConversionReport.ion")));
    }
}
