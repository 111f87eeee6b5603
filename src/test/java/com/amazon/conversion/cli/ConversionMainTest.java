package com.amazon.conversion.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.factory.BookFactory;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.factory.SerializerFactory;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.yj.i.dump.DumpMain;
import com.amazon.yj.i.dump.TestBooks;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the dual cover removal in its own JVM, as the converter runs its tools, with the image comparator installed. */
class ConversionMainTest
{
    /**
     * The child JVM does not inherit this process's system properties, so the config is passed to
     * it as a -D argument.
     */
    private static final String CONFIG = "-Denv.BRAZIL_CONFIG=--classpathConfig=true --domain=all --realm=USAmazon";

    @TempDir
    Path dir;

    private BookFactory factory;

    /**
     * Columns 0 to 19 are white and the rest keep the image's default black. cover.png and
     * copy.png are drawn alike, so the comparator sees them as the same picture.
     */
    private ImageContainer image(final String name) throws Exception
    {
        final BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 30; y++) {
                picture.setRGB(x, y, 0xffffff);
            }
        }
        // The file is written under dir/in, which book() creates first, so image() must not run
        // before that.
        final File file = dir.resolve("in").resolve(name).toFile();
        ImageIO.write(picture, "png", file);
        final ImageContainer image = factory.createFeatureSet();
        image.setResource(factory.createExternalResource(name, ResourceFormat.PNG, file.getAbsolutePath()));
        return image;
    }

    /**
     * A given layout container receives the story, which is how the cover page is built. Otherwise
     * a new scrollable container holds it.
     */
    private ContentNode page(final ReadingOrder order, final String name, final LayoutContainer box)
    {
        final Section section = factory.createSection(name);
        order.addSection(section);
        final ContentNode story = factory.createResource(name + "Story");
        if (box != null) {
            box.setStoryLine(story);
            section.addContent(factory.createContainer(box));
        } else {
            final ScrollableContainer page = factory.createScrollableContainer();
            page.setStoryLine(story);
            section.addContent(factory.createContainer(page));
        }
        return story;
    }

    /** A book of a cover page, a copy of the cover in the next section, then a chapter. */
    private Path book() throws Exception
    {
        Files.createDirectories(dir.resolve("in"));
        final BookDocument book = new BookDocument();
        factory = book.getModelFactory();
        final ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        final LayoutContainer coverPage = factory.createLayoutContainer();
        page(order, "cover", coverPage).addChild(image("cover.png"));
        final NavContainer landmarks = factory.createNavigationBundle("landmarks", NavigationType.LANDMARKS);
        final NavUnit cover = factory.getStyleSheet();
        cover.setLandmark(LandmarkType.COVER_PAGE);
        // The landmark is anchored at the same container that holds the first section's story.
        cover.setAnchor(factory.createAnnotation("coverAnchor", coverPage));
        landmarks.addEntry(cover);
        order.addNavigationBundle(landmarks);
        // The second section holds only an image drawn like the cover; the dump below expects this
        // section to be gone.
        page(order, "copy", null).addChild(image("copy.png"));
        final ScrollableContainer text = factory.createScrollableContainer();
        text.setText("Chapter one");
        page(order, "chapter", null).addChild(text);
        book.addBookFeature(factory.createFeature("reflow-style", "com.amazon.yjconversion", factory.createVersionInfo(1)));
        final ConversionSettings settings = new ConversionSettings();
        settings.setResourcePath("KindleConversion");
        // The temp input directory doubles as the book id.
        settings.setBookId(dir.resolve("in").toString());
        final Path path = dir.resolve("in").resolve("book.kdf");
        SerializerFactory.createSerializer().resolve(book, path.toString(), settings);
        return path;
    }

    @Test
    void theCopyOfTheCoverIsRemoved() throws Exception
    {
        // This is set in this JVM as well as passed to the child through CONFIG.
        System.setProperty("env.BRAZIL_CONFIG", "--classpathConfig=true --domain=all --realm=USAmazon");
        final Path book = book();
        final Path bin = Files.createDirectories(dir.resolve("bin"));
        // The child runs on the same java binary and classpath as the test.
        final String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        final String classpath = System.getProperty("java.class.path");
        // This writes a shell script named KindleImageComparator that runs standin.ImageComparator
        // from the test classpath. The single quotes keep paths with spaces whole, and "$@"
        // forwards every argument. It needs a POSIX shell.
        Files.write(bin.resolve("KindleImageComparator"), Arrays.asList("#!/bin/sh",
            "exec '" + java + "' -cp '" + classpath + "' standin.ImageComparator \"$@\"")).toFile().setExecutable(true);
        final Path out = Files.createDirectories(dir.resolve("out")).resolve("book.kdf");
        // ImageComparator.root points the child at the directory holding the script.
        final Process remover = new ProcessBuilder(java, "-Djava.library.path=" + System.getProperty("java.library.path"),
            CONFIG, "-DImageComparator.root=" + bin, "-cp", classpath, ConversionMain.class.getName(),
            "-input", book.toString(), "-output", out.toString(), "-tmpdir", Files.createDirectories(dir.resolve("tmp")).toString())
            .redirectErrorStream(true).start();
        // The merged output is read to the end before waitFor(). If the pipe were not drained, a
        // child writing a lot of output could block and never exit.
        final String log = new String(remover.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The child's log becomes the failure message.
        assertEquals(0, remover.waitFor(), log);

        final Path dump = Files.createDirectories(dir.resolve("dump")).resolve("dump.txt");
        // The first entry of the result is the exit code as text.
        assertEquals("0", TestBooks.run(DumpMain.class, out.toString(), dump.toString()).get(0));
        // Two sections remain: the cover image and the chapter text. \r is removed so the
        // comparison also holds where lines end in CRLF.
        assertEquals("SECTION\n    PT\n        SL\n            CL\n                IMAGE\n"
            + "SECTION\n    PT\n        SL\n            CL\n                TEXT\n                    Chapter one\n",
            new String(Files.readAllBytes(dump), StandardCharsets.UTF_8).replace("\r", ""));
    }

    @Test
    void aBookThatCannotBeReadFailsTheRun() throws Exception
    {
        // The input path does not exist.
        final List<String> result = TestBooks.run(ConversionMain.class, "-input", dir.resolve("none/book.kdf").toString(),
            "-output", dir.resolve("out/book.kdf").toString(), "-tmpdir", dir.toString());

        // The second entry is the run's output, shown if the exit code is wrong.
        assertEquals("1", result.get(0), result.get(1));
        assertTrue(result.get(1).contains("Unable to open the YJ Document"), result.get(1));
    }

    @Test
    void aMissingMandatoryArgumentPrintsTheUsage() throws Exception
    {
        // -output and -tmpdir are both left out.
        final List<String> result = TestBooks.run(ConversionMain.class, "-input", "book.kdf");

        assertEquals("1", result.get(0));
        assertTrue(result.get(1).contains("Usage: ConversionArgs"), result.get(1));
        assertTrue(result.get(1).contains("-tmpdir"), result.get(1));
    }
}
