package com.amazon.Q.a.d.paragraphspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.document.BookBuilder;
import com.amazon.B.document.BookDocument;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.factory.SerializerFactory;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.i.dump.TestBooks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the normalization in its own JVM on a book of paragraphs and reads each paragraph's top margin back. */
class ParagraphSpaceNormalizationAppTest
{
    @TempDir
    Path dir;

    private String normalize(final double... topMargins) throws Exception
    {
        final DocumentModel book = BookBuilder.createBook();
        final ContentNode story = BookBuilder.createStoryline(book);
        for (final double margin : topMargins) {
            final ScrollableContainer paragraph = book.getModelFactory().createScrollableContainer();
            paragraph.setText("Paragraph");
            final ViewSource style = book.getModelFactory().createStyle("p" + story.getChildren2().size());
            style.getDescriptor().setProperty(PropertyKey.MARGIN_TOP,
                book.getValueFactory().createDoubleValueWithUnit(margin, UnitType.UNIT_LINE_HEIGHT));
            paragraph.setStyleSheet(style);
            story.addChild(paragraph);
        }
        final String file = dir.resolve("book.kdf").toString();
        final ConversionSettings settings = new ConversionSettings();
        settings.setResourcePath("KindleConversion");
        SerializerFactory.createSerializer().resolve(book, file, settings);

        final List<String> result = TestBooks.run(ParagraphSpaceNormalizationApp.class, file);
        assertEquals("0", result.get(0), result.get(1));
        // read back in another process: this one keeps the book it wrote open
        final List<String> read = TestBooks.run(ParagraphSpaceNormalizationAppTest.class, file);
        assertEquals("0", read.get(0), read.get(1));
        return read.get(1).trim();
    }

    /** Prints the top margin of each paragraph of the book at args[0], on one line. */
    public static void main(final String[] args) throws Exception
    {
        final Container2 root = new BookDocument(args[0]).getDocument().getReadingOrders().get(0).getSections().get(0)
            .getContents().get(0).getContainer();
        final List<Double> margins = new ArrayList<Double>();
        for (final Container2 paragraph : ((StoryLineHolder2) root).getStoryLine().getChildren2()) {
            margins.add(paragraph.getStyleSheet().getDescriptor().getProperty(PropertyKey.MARGIN_TOP).getMeasure().getAmount());
        }
        System.out.println(margins);
    }

    @Test
    void aDominantParagraphSpaceIsScaledToHalfALineInPlace() throws Exception
    {
        assertEquals("[0.5, 0.5, 0.5, 0.5]", normalize(2, 2, 2, 2));
    }

    @Test
    void aNegativeParagraphSpaceLeavesTheBookUntouched() throws Exception
    {
        assertEquals("[2.0, -1.0, 2.0, 2.0]", normalize(2, -1, 2, 2));
    }
}
