/*
 * Drives PDFProcessorApp's command line through its four operations on a one-page PDF built with
 * PDFBox, and checks that bad arguments are refused. The main test chains the calls on one work
 * folder. Extraction writes each image as a PNG, the inverted extraction overwrites it, and update
 * writes a repainted PNG back into the PDF. A fresh extraction then proves the PDF changed before
 * the page is rendered.
 */
package com.amazon.yjpdfprocessor.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFProcessorAppTest {

    @TempDir
    Path dir;

    /**
     * Builds a page holding one 8x6 solid red image drawn at 80x60 points, so every pixel of an
     * extracted copy is red.
     */
    private File pdfWithRedImage() throws Exception {
        File pdf = dir.resolve("book.pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            BufferedImage red = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 6; y++) {
                    red.setRGB(x, y, 0xff0000);
                }
            }
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawImage(LosslessFactory.createFromImage(document, red), 50, 50, 80, 60);
            }
            document.save(pdf);
        }
        return pdf;
    }

    private static void run(String operation, File pdf, File temp) throws Exception {
        PDFProcessorApp.main(new String[] {"--operation", operation, "--pdfPath", pdf.getPath(), "--tempDir", temp.getPath()});
    }

    /**
     * Masks off the alpha byte, so only the 24-bit RGB value of the top-left pixel is compared.
     */
    private static int rgbOf(File image) throws Exception {
        return ImageIO.read(image).getRGB(0, 0) & 0xffffff;
    }

    @Test
    void extractsUpdatesAndRendersTheImagesOfAPdf() throws Exception {
        File pdf = pdfWithRedImage();
        File temp = dir.resolve("work").toFile();
        temp.mkdir();
        // The expected name pairs page 1 with the image's resource name on that page.
        File extracted = new File(temp, "1_Im1.png");

        run("extract-pdf-images", pdf, temp);
        assertEquals(0xff0000, rgbOf(extracted));

        // Inverting red channel by channel gives 0x00ffff: 0xff-0xff, 0xff-0x00 and 0xff-0x00.
        run("extract-inverted-pdf-images", pdf, temp);
        assertEquals(0x00ffff, rgbOf(extracted));

        BufferedImage green = ImageIO.read(extracted);
        for (int x = 0; x < green.getWidth(); x++) {
            for (int y = 0; y < green.getHeight(); y++) {
                green.setRGB(x, y, 0x00ff00);
            }
        }
        ImageIO.write(green, "png", extracted);
        run("update-pdf-images", pdf, temp);
        // Deleting the PNG first means the next check can only pass on a file newly extracted from
        // the updated PDF.
        assertTrue(extracted.delete());
        run("extract-pdf-images", pdf, temp);
        assertEquals(0x00ff00, rgbOf(extracted));

        run("convert-pdf-to-image", pdf, temp);
        // Rendering page 1 must leave a non-empty 1.png in the work folder.
        assertTrue(ImageIO.read(new File(temp, "1.png")).getWidth() > 0);
    }

    @Test
    void badArgumentsAreRejected() throws Exception {
        File pdf = pdfWithRedImage();
        File temp = dir.toFile();
        // The cases are an unknown operation, a missing PDF, a missing temp folder, and a call
        // lacking the path arguments.
        assertThrows(IllegalArgumentException.class, () -> run("shrink-pdf", pdf, temp));
        assertThrows(IllegalArgumentException.class, () -> run("extract-pdf-images", new File(temp, "none.pdf"), temp));
        assertThrows(IllegalArgumentException.class, () -> run("extract-pdf-images", pdf, new File(temp, "missing")));
        assertThrows(IllegalArgumentException.class, () -> PDFProcessorApp.main(new String[] {"--operation", "x"}));
    }
}
