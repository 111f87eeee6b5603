package com.amazon.Q.a.d.paragraphspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.adapter.common.app.EpubAdapterApp;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.document.BookBuilder;
import com.amazon.B.document.BookDocument;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.factory.SerializerFactory;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.yj.i.dump.TestBooks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        return normalize(file);
    }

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
        final List<Section> sections = new BookDocument(args[0]).getDocument().getReadingOrders().get(0).getSections();
        final Container2 root = sections.get(sections.size() - 1).getContents().get(0).getContainer();
        final List<String> margins = new ArrayList<String>();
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
        final Path epub = dir.resolve("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(epub))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Spaces</dc:title><dc:language>nn</dc:language>"
                + "<dc:identifier id=\"uid\">urn:uuid:2</dc:identifier><meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\" properties=\"cover-image\"/>"
                + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents"
                + "</title></head><body><nav epub:type=\"toc\"><ol><li><a href=\"ch1.xhtml\">One</a></li></ol></nav></body></html>");
            put(zip, "ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title><style type=\"text/css\">"
                + "p.first { margin-top: 1em } p.indent { margin-bottom: 0.5em }</style></head><body><h1>One</h1>"
                + "<p class=\"first\">A.</p><p class=\"indent\">B.</p><p class=\"first\">C.</p></body></html>");
            zip.putNextEntry(new ZipEntry("cover.png"));
            zip.write(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
        final Path out = Files.createDirectories(dir.resolve("out"));
        final ProcessBuilder adapter = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
            EpubAdapterApp.class.getName(), epub.toString(), out.toString(), Files.createDirectories(dir.resolve("work")).toString());
        adapter.environment().put("phantomjs_home_dir", new File("stubs").getAbsolutePath());
        adapter.environment().put("js_scripts_home_dir", new File("stubs").getAbsolutePath());
        adapter.redirectErrorStream(true).redirectOutput(dir.resolve("adapter.txt").toFile());
        assertEquals(0, adapter.start().waitFor(), Files.readString(dir.resolve("adapter.txt")));

        assertEquals("[0.125lh, 0.5lh, 0.5lh, 0.5lh]", normalize(out.resolve("book/book.kdf").toString()));
    }

    @Test
    void aNegativeParagraphSpaceLeavesTheBookUntouched() throws Exception
    {
        assertEquals("[2.0lh, -1.0lh, 2.0lh, 2.0lh]", normalize(2, -1, 2, 2));
    }

    private static void put(final ZipOutputStream zip, final String name, final String text) throws Exception
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
