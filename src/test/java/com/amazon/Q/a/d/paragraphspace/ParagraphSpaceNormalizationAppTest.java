package com.amazon.Q.a.d.paragraphspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.document.BookBuilder;
import com.amazon.B.document.BookDocument;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.yj.i.dump.TestBooks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the normalization in its own JVM on a book of paragraphs (hand-built, or made by EpubAdapterApp from an
 * EPUB) and reads each paragraph's top margin back.
 */
class ParagraphSpaceNormalizationAppTest
{
    @TempDir
    Path dir;

    /**
     * Builds one paragraph per margin, each in lh, writes the book and returns the margins read
     * back.
     */
    private String normalize(final double... topMargins) throws Exception
    {
        final DocumentModel book = BookBuilder.createBook();
        final ContentNode story = BookBuilder.createStoryline(book);
        for (final double margin : topMargins) {
            final ScrollableContainer paragraph = book.getModelFactory().createScrollableContainer();
            paragraph.setText("Paragraph");
            // The child count before adding is the paragraph's index, so each paragraph gets its
            // own style, e.g. the third gets "p2".
            final ViewSource style = book.getModelFactory().createStyle("p" + story.getChildren2().size());
            style.getDescriptor().setProperty(PropertyKey.MARGIN_TOP,
                book.getValueFactory().createDoubleValueWithUnit(margin, UnitType.UNIT_LINE_HEIGHT));
            paragraph.setStyleSheet(style);
            story.addChild(paragraph);
        }
        return normalize(TestBooks.write(dir, book).toString());
    }

    /**
     * TestBooks.run gives the exit code first and the output second, so a failing run shows its
     * output.
     */
    private String normalize(final String file) throws Exception
    {
        final List<String> result = TestBooks.run(ParagraphSpaceNormalizationApp.class, file);
        assertEquals("0", result.get(0), result.get(1));
        // the gaps must come in lh: the calculator logs E34003 for any other unit
        assertFalse(result.get(1).contains("E34003"), result.get(1));
        // read back in another process: this one keeps the book it wrote open
        final List<String> read = TestBooks.run(ParagraphSpaceNormalizationAppTest.class, file);
        assertEquals("0", read.get(0), read.get(1));
        return read.get(1).trim();
    }

    /** Prints the top margin of each paragraph of the last section (after a cover) of the book at args[0]. */
    public static void main(final String[] args) throws Exception
    {
        // Only the first reading order is read, and only its last section, so a cover section
        // before it is skipped.
        final List<Section> sections = new BookDocument(args[0]).getDocument().getReadingOrders().get(0).getSections();
        final Container2 root = sections.get(sections.size() - 1).getContents().get(0).getContainer();
        final List<String> margins = new ArrayList<String>();
        // The section's root must hold a storyline, and its children are taken as the paragraphs.
        for (final Container2 paragraph : ((StoryLineHolder2) root).getStoryLine().getChildren2()) {
            final MeasureValue margin = paragraph.getStyleSheet().getDescriptor().getProperty(PropertyKey.MARGIN_TOP).getMeasure();
            margins.add(margin.getAmount() + margin.getUnit().getName());
        }
        System.out.println(margins);
    }

    @Test
    void theAdapterBooksEmMarginsComeInLinesAndTheDominantOneIsScaledToHalfALine() throws Exception
    {
        // paragraphs whose margins are in em, after a cover: the unit normalisation skips the cover's section only
        final Path book = TestBooks.adapt(TestBooks.epub(dir.resolve("book.epub"), "<style type=\"text/css\">p.first { margin-top: 1em } "
            + "p.indent { margin-bottom: 0.5em }</style>", List.of("<h1>One</h1><p class=\"first\">A.</p><p class=\"indent\">B.</p>"
            + "<p class=\"first\">C.</p>"), "cover.png", TestBooks.RED_PNG), dir.resolve("out"), dir.resolve("work"));

        // Four entries, one for the heading and one for each of the three paragraphs; the dominant
        // gap becomes half a line.
        assertEquals("[0.125lh, 0.5lh, 0.5lh, 0.5lh]", normalize(book.toString()));
    }

    @Test
    void aNegativeParagraphSpaceLeavesTheBookUntouched() throws Exception
    {
        // A negative gap makes the run still exit 0, but every margin comes back as written.
        assertEquals("[2.0lh, -1.0lh, 2.0lh, 2.0lh]", normalize(2, -1, 2, 2));
    }

    @Test
    void aBookThatCannotBeReadFailsTheRun() throws Exception
    {
        // A path that does not exist must end the process with exit code 1.
        assertEquals("1", TestBooks.run(ParagraphSpaceNormalizationApp.class, dir.resolve("none/book.kdf").toString()).get(0));
    }
}
