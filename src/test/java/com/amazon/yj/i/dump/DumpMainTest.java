/*
 * Runs DumpMain in a child JVM through TestBooks on small books and compares the whole dump file
 * with an expected indented tree. Each test builds its book either from paragraph strings or from
 * a DocumentModel that it assembles, and writes it to in/book.kdf. It creates the out folder for
 * the dump, then checks the exit code and the dump text. Carriage returns are dropped before
 * comparing, so the expected text holds on any line separator.
 */
package com.amazon.yj.i.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DumpMainTest
{
    /**
     * JUnit gives each test a fresh folder here, so in/ and out/ never carry over from one test to
     * the next.
     */
    @TempDir
    Path dir;

    @Test
    void theDumpShowsTheSectionTemplateStorylineAndText() throws Exception
    {
        final Path book = TestBooks.write(dir.resolve("in"), "First paragraph.", "Second paragraph.");
        final Path dump = dir.resolve("out").resolve("dump.txt");
        // The test creates the out folder itself before the run, and the later check looks in that
        // same folder for a leftover tmp.
        Files.createDirectories(dump.getParent());

        final List<String> result = TestBooks.run(DumpMain.class, book.toString(), dump.toString());

        // The run result holds the exit code and then the child's combined output, so a failing
        // run shows its output as the assertion message.
        assertEquals("0", result.get(0), result.get(1));
        final String text = new String(Files.readAllBytes(dump), StandardCharsets.UTF_8);
        // Each nesting level adds four spaces. Both paragraphs appear as TEXT nodes under the same
        // CL, in storyline order.
        assertEquals("SECTION\n    PT\n        SL\n            CL\n                TEXT\n                    First paragraph.\n"
            + "                TEXT\n                    Second paragraph.\n", text.replace("\r", ""));
        // The working folder beside the dump is removed again.
        assertFalse(Files.exists(dir.resolve("out").resolve("tmp")));
    }

    @Test
    void aRepeatedSiblingIsDumpedOnceWhenDuplicateSiblingsAreRemoved() throws Exception
    {
        final DocumentModel model = BookBuilder.createBook();
        final ContentNode storyline = BookBuilder.createStoryline(model);
        // Two identical vertical layout containers are added, so the second is a duplicate sibling
        // of the first.
        for (int i = 0; i < 2; i++) {
            final LayoutContainer box = model.getModelFactory().createLayoutContainer();
            box.setLayoutType(PageLayout.VERTICAL);
            storyline.addChild(box);
        }
        final Path book = TestBooks.write(dir.resolve("in"), model);
        final Path dump = dir.resolve("out").resolve("dump.txt");
        Files.createDirectories(dump.getParent());

        // The extra flag turns on the removal of duplicate siblings that this test checks.
        final List<String> result = TestBooks.run(DumpMain.class, book.toString(), dump.toString(), "--removeDuplicateSiblings");

        assertEquals("0", result.get(0), result.get(1));
        // the second box renders as the first and is left out
        assertEquals("SECTION\n    PT\n        SL\n            CL\n                BC\n                    PROPERTIES\n"
            + "                        layout:int:323\n                    CL\n",
            new String(Files.readAllBytes(dump), StandardCharsets.UTF_8).replace("\r", ""));
    }

    @Test
    void aTableIsLeftOutAndTheTextAfterItDumped() throws Exception
    {
        final DocumentModel model = BookBuilder.createBook();
        final ContentNode storyline = BookBuilder.createStoryline(model);
        // A null entry adds an item holder between the two paragraphs, the element that the test
        // name calls a table.
        for (final String text : new String[] {"Before.", null, "After."}) {
            if (text == null) {
                storyline.addChild(model.getModelFactory().createItemHolder());
            } else {
                final ScrollableContainer paragraph = model.getModelFactory().createScrollableContainer();
                paragraph.setText(text);
                storyline.addChild(paragraph);
            }
        }
        final Path book = TestBooks.write(dir.resolve("in"), model);
        final Path dump = dir.resolve("out").resolve("dump.txt");
        Files.createDirectories(dump.getParent());

        final List<String> result = TestBooks.run(DumpMain.class, book.toString(), dump.toString());

        assertEquals("0", result.get(0), result.get(1));
        // Only the two TEXT nodes are expected, so nothing of the item holder may appear, not even
        // an empty node.
        assertEquals("SECTION\n    PT\n        SL\n            CL\n                TEXT\n                    Before.\n"
            + "                TEXT\n                    After.\n",
            new String(Files.readAllBytes(dump), StandardCharsets.UTF_8).replace("\r", ""));
    }
}
