/*
 * Writes books and reads them back in a separate JVM. Each test produces a .yj file, either
 * through BookExporter from an SVG file or through BookSerializer from a model built with
 * BookBuilder. readInAnotherProcess then launches this class's own main on that file. main loads
 * it into a BookDocument, walks the storyline of the first section of the first reading order and
 * prints one line per container. The assertions compare those printed lines, so main's output
 * format is what every test depends on.
 */
package com.amazon.B.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.c.c.serialization.BookSerializer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.document.BookBuilder;
import com.amazon.B.document.BookDocument;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.book.layout.LayoutNode;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookExporterTest {

    /**
     * JUnit creates this directory for each test and removes it afterwards; every input file and
     * book is written here.
     */
    @TempDir
    Path dir;

    private static List<Container2> storylineOf(BookDocument book) {
        // Assumes the first content of the first section of the first reading order is a
        // StoryLineHolder2; otherwise the cast throws ClassCastException.
        Container2 root = book.getDocument().getReadingOrders().get(0).getSections().get(0).getContents().get(0).getContainer();
        return ((StoryLineHolder2) root).getStoryLine().getChildren2();
    }

    /** Reads the book at args[0] back and prints its storyline, one container a line with its bold ranges. */
    public static void main(String[] args) throws Exception {
        for (Container2 c : storylineOf(new BookDocument(args[0]))) {
            StringBuilder line = new StringBuilder(c.getContainerType() + " ");
            if (c instanceof TextHolder) {
                line.append(((TextHolder) c).getText('?'));
                if (c.getStyleSheet() != null) {
                    line.append(" style ").append(c.getStyleSheet().getProperties().getProperty(PropertyKey.FONT_STYLE));
                }
                for (ViewState style : ((TextHolder) c).getViewStates()) {
                    // Prints count+index and then the source's font weight. For the range built
                    // below with getStyleRange(6, 4, true), this gives "6+4 string:bold".
                    line.append(" ").append(style.getPageCount()).append('+').append(style.getPageIndex())
                            .append(' ').append(style.getPageSource().getProperty(PropertyKey.FONT_WEIGHT));
                    // Only ContainerAnchor targets are printed. The target is cast to TextHolder,
                    // so the anchored container must be a text container.
                    if (style.getAnchor() instanceof ContainerAnchor) {
                        line.append(" to ").append(((TextHolder) ((ContainerAnchor) style.getAnchor()).getContainer()).getText('?'));
                    }
                }
            } else if (c instanceof ImageContainer) {
                // Only the file name is printed, so the output does not depend on the temporary
                // directory's path.
                line.append(Path.of(((ImageContainer) c).getResource().getAbsolutePath()).getFileName());
            } else {
                // Any container that is neither text nor image is cast to ChoiceContainer, and its
                // layout node types are printed as a list, such as [CONTAINER] or [PATH] in the
                // SVG tests.
                line.append(((ChoiceContainer) c).getNodes().stream().map(LayoutNode::getNodeType).collect(Collectors.toList()));
            }
            System.out.println(line);
        }
    }

    /** The storyline of the book as main prints it, read by another process: what the file holds. */
    private static List<String> readInAnotherProcess(Path book) throws Exception {
        // Runs the same java executable with this JVM's class path and native library path, so the
        // child loads the same classes and runs this class's main on the book.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
                BookExporterTest.class.getName(), book.toString()).redirectErrorStream(true).start();
        // The child's merged output is read to the end before waitFor, so the child cannot stall
        // on a full pipe, and a stack trace from the child shows up in the failure message.
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test, with the child's output as the message.
        assertEquals(0, child.waitFor(), out);
        // One element per printed container, after trimming the trailing newline.
        return List.of(out.trim().split("\n"));
    }

    @Test
    void anSvgIsExportedAsAYjBookHoldingOneDrawing() throws Exception {
        Path svg = dir.resolve("figure.svg");
        Files.writeString(svg, "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 50\"><text x=\"5\" y=\"20\">Hi</text></svg>");
        Path book = dir.resolve("figure.yj");

        new BookExporter().export(svg.toString(), book.toString(), false);

        // An SVG holding only text is read back as one container whose single layout node is a
        // CONTAINER.
        assertEquals(List.of("KVG [CONTAINER]"), readInAnotherProcess(book));
    }

    @Test
    void anSvgShapeIsReadBackAsAPathOfItsDrawing() throws Exception {
        Path svg = dir.resolve("rect.svg");
        Files.writeString(svg, "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 50\"><rect x=\"10\" y=\"10\" width=\"30\" height=\"20\"/></svg>");
        Path book = dir.resolve("rect.yj");

        new BookExporter().export(svg.toString(), book.toString(), false);

        // A single rect comes back as one PATH node.
        assertEquals(List.of("KVG [PATH]"), readInAnotherProcess(book));
    }

    @Test
    void textOfABuiltBookIsReadBackInItsStorylineByAnotherProcess() throws Exception {
        DocumentModel model = BookBuilder.createBook();
        ContentNode storyline = BookBuilder.createStoryline(model);
        for (String text : new String[] {"Hello book", "Second"}) {
            // Each paragraph is a ScrollableContainer from the model factory, so the storyline
            // holds "Hello book" and then "Second".
            ScrollableContainer paragraph = model.getModelFactory().createReadingOrder();
            paragraph.setText(text);
            storyline.appendChild(paragraph);
        }
        ViewState bold = ((TextHolder) storyline.getChildren2().get(0)).getStyleRange(6, 4, true);
        // The range's own source gets bold as its FONT_WEIGHT, and the range is anchored to the
        // second paragraph; main prints this as "to Second".
        bold.getPageSource().put(PropertyKey.FONT_WEIGHT, model.getValueFactory().createString("bold"));
        bold.setAnchor(model.getModelFactory().createAnnotation("note", storyline.getChildren2().get(1)));
        ViewSource note = model.getModelFactory().createStyle("note");
        note.getProperties().put(PropertyKey.FONT_STYLE, model.getValueFactory().createString("italic"));
        // A named style with italic FONT_STYLE on the second paragraph, printed as "style
        // string:italic".
        storyline.getChildren2().get(1).setStyleSheet(note);
        ImageContainer image = model.getModelFactory().createFeatureSet();
        // Files.write returns the path it wrote, so the resource points at the four-byte file in
        // the temporary directory; main prints only its name.
        image.setResource(model.getModelFactory().createExternalResource("cover", ResourceFormat.PNG,
                Files.write(dir.resolve("cover.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'}).toString()));
        storyline.appendChild(image);
        Path book = dir.resolve("text.yj");

        // Writes the model directly with BookSerializer and default ConversionSettings, without
        // going through BookExporter.
        new BookSerializer().resolve(model, book.toString(), new ConversionSettings());

        // Property values print with their type prefix, as in string:bold.
        assertEquals(List.of("TEXT Hello book 6+4 string:bold to Second", "TEXT Second style string:italic", "IMAGE cover.png"), readInAnotherProcess(book));
    }
}
