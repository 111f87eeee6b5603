/*
 * Runs FootnotesApp in a child JVM on books written by TestBooks and checks the notes file it
 * leaves beside the book, book.txt, read as UTF-16. One test expects no file for a book without
 * notes. Another builds a superscript reference anchored to a note paragraph and expects a single
 * line for it. The last gives no argument and expects exit code 1 with a usage text.
 */
package com.amazon.yj.o.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.i.dump.TestBooks;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FootnotesAppTest
{
    @TempDir
    Path dir;

    @Test
    void aBookWithoutNotesGivesNoNotesFile() throws Exception
    {
        // The book holds one plain paragraph with no styled range or annotation.
        final Path book = TestBooks.write(dir, "A paragraph without notes.");

        final List<String> result = TestBooks.run(FootnotesApp.class, book.toString());

        assertEquals("0", result.get(0), result.get(1));
        assertFalse(Files.exists(book.resolveSibling("book.txt")), result.get(1));
    }

    @Test
    void aSuperscriptLinkToANoteIsListedWithItsPlaceInTheNotesFile() throws Exception
    {
        final DocumentModel model = BookBuilder.createBook();
        final ContentNode storyline = BookBuilder.createStoryline(model);
        final ScrollableContainer body = model.getModelFactory().createScrollableContainer();
        body.setText("Body text with a note1.");
        storyline.addChild(body);
        final ScrollableContainer note = model.getModelFactory().createScrollableContainer();
        note.setText("1. The note itself.");
        storyline.addChild(note);
        // Offset 21 is the "1" after "note" in the body text, and with length 1 the range covers
        // just that character.
        final ViewState reference = body.getStyleRange(21, 1, true);
        final ViewSource superscript = model.getModelFactory().createStyle("noteref");
        // A superscript style together with an annotation anchor pointing at the note paragraph
        // make up the link under test.
        superscript.getProperties().put(PropertyKey.BASELINE_STYLE, model.getValueFactory().createString("superscript"));
        reference.setSource(superscript);
        reference.setAnchor(model.getModelFactory().createAnnotation("n1", note));
        // The book is written straight into the temp folder, so book.txt is looked for beside
        // book.kdf there.
        final Path book = TestBooks.write(dir, model);

        final List<String> result = TestBooks.run(FootnotesApp.class, book.toString());

        assertEquals("0", result.get(0), result.get(1));
        // The notes file is read as UTF-16, and each of its lines is comma separated.
        final List<String> notes = Files.readAllLines(book.resolveSibling("book.txt"), StandardCharsets.UTF_16);
        // Exactly one line is expected, since the book holds one reference.
        assertEquals(1, notes.size(), notes.toString());
        // anchor, start and length of the reference, then the note's first container
        assertEquals(List.of("21", "1"), List.of(notes.get(0).split(",")).subList(1, 3), notes.get(0));
    }

    @Test
    void anyOtherArgumentCountPrintsTheUsageAndExitsWithOne() throws Exception
    {
        // Calling it with no arguments at all is one of the counts that the test name covers.
        final List<String> result = TestBooks.run(FootnotesApp.class);

        // The exit code comes back as text, as the first item of the run result.
        assertEquals("1", result.get(0));
        assertTrue(result.get(1).contains("Usage"), result.get(1));
    }
}
