/*
 * Builds an in-memory book whose first section shows a cover image and whose landmarks mark that
 * page as the cover, then lets each test add a second section and asks CoverRemover what that
 * section holds. Images are small PNGs drawn on disk, so a copy of the cover and a different
 * picture can be told apart by their pixels. The comparison runs through an external program,
 * which setUp writes as a shell script that starts the current JVM with the test classpath. scan()
 * inspects the section at index 1, so each test must call section() once before scanning.
 */
package com.amazon.conversion.cover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.book.factory.BookFactory;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.cover.type.CoverType;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.dualcover.remover.RemoverContext;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scans the section after the cover of an in-memory book, comparing its images with the cover
 * through the image comparator program (the stand-in, run as the converter installs it).
 */
class CoverRemoverTest
{
    @TempDir
    Path dir;

    private BookDocument book;
    private BookFactory factory;
    private ReadingOrder order;

    @BeforeEach
    void bookWithACoverSection() throws Exception
    {
        // The script passes its arguments unchanged to a comparator class on the test's own
        // classpath, and ImageComparator.root is pointed at its directory; being a #!/bin/sh
        // script it needs a POSIX shell and the exec bit that setExecutable grants.
        final Path bin = Files.createDirectories(dir.resolve("bin"));
        final Path program = Files.write(bin.resolve("KindleImageComparator"), Arrays.asList("#!/bin/sh",
            "exec '" + Path.of(System.getProperty("java.home"), "bin", "java") + "' -cp '"
                + System.getProperty("java.class.path") + "' standin.ImageComparator \"$@\""));
        program.toFile().setExecutable(true);
        System.setProperty("ImageComparator.root", bin.toString());
        System.setProperty("env.BRAZIL_CONFIG", "--classpathConfig=true --domain=all --realm=USAmazon");

        book = new BookDocument();
        factory = book.getModelFactory();
        order = factory.createManifest("order");
        book.addReadingOrder(order);
        final Section coverSection = factory.createSection("cover");
        order.addSection(coverSection);
        final LayoutContainer coverPage = factory.createLayoutContainer();
        final ContentNode coverStory = factory.createResource("coverStory");
        coverPage.setStoryLine(coverStory);
        coverSection.addContent(factory.createContainer(coverPage));
        // The cover picture is 40 by 30 pixels with its left 20 columns white and the rest black.
        coverStory.addChild(image(image("cover.png", 20)));
        // The landmarks bundle ties COVER_PAGE to an anchor on coverPage, marking that layout
        // container as the cover page.
        final NavContainer landmarks = factory.createNavigationBundle("landmarks", NavigationType.LANDMARKS);
        final NavUnit cover = factory.getStyleSheet();
        cover.setLandmark(LandmarkType.COVER_PAGE);
        cover.setAnchor(factory.createAnnotation("coverAnchor", coverPage));
        landmarks.addEntry(cover);
        order.addNavigationBundle(landmarks);
    }

    private String image(final String name, final int split) throws Exception
    {
        final BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Column x is white when x < split and black otherwise: split 20 gives the same
                // half-white image as the cover, split 0 an all-black one.
                image.setRGB(x, y, x < split ? 0xffffff : 0);
            }
        }
        final File file = dir.resolve(name).toFile();
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    private ImageContainer image(final String path)
    {
        final ImageContainer image = factory.createFeatureSet();
        // The absolute path serves as both the resource's name and its location.
        image.setResource(factory.createExternalResource(path, ResourceFormat.PNG, path));
        return image;
    }

    private ContentNode section(final String name)
    {
        final Section section = factory.createSection(name);
        // Sections are appended, so the first one added here lands at index 1, right after the
        // cover section.
        order.addSection(section);
        final ScrollableContainer page = factory.createScrollableContainer();
        final ContentNode story = factory.createResource(name + "Story");
        page.setStoryLine(story);
        section.addContent(factory.createContainer(page));
        return story;
    }

    private CoverRemovalResult scan()
    {
        final RemoverContext context = new RemoverContext(dir.toString(), dir.toString(), book,
            ActivityFactory.createDefault());
        // get(1) throws if no test section has been added yet.
        final Section second = order.getSections().get(1);
        return new CoverRemover(book, context, second).buildResult();
    }

    @Test
    void textAfterTheCoverCopyKeepsTheRestOfTheSection() throws Exception
    {
        final ContentNode story = section("second");
        story.addChild(image(image("copy.png", 20)));
        final ScrollableContainer text = factory.createScrollableContainer();
        text.setText("Chapter one");
        story.addChild(text);

        // The second section opens with a pixel-identical copy of the cover and then holds text,
        // so the copy is followed by further content.
        assertEquals(CoverType.COVER_FOLLOWED_BY_SOME_OTHER_CONTENT, scan().getAction());
    }

    @Test
    void aDifferentImageIsNoCover() throws Exception
    {
        section("second").addChild(image(image("other.png", 0)));

        final CoverRemovalResult result = scan();

        // An all-black image differs from the half-white cover, so no cover type is reported and
        // no cover is returned.
        assertEquals(CoverType.NONE, result.getAction());
        assertNull(result.getCover());
    }
}
