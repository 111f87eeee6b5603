package com.amazon.yjpdfprocessor.processor;

import com.amazon.yjpdfprocessor.constants.ImageFormat2;
import com.amazon.yjpdfprocessor.constants.PdfOperations;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Works on the images of one PDF through a temporary folder. Each image of a page is extracted to
 * PAGE_NAME.EXT (page numbers from 1, NAME the image's resource name, EXT jpg for JPEG streams and
 * png otherwise); an update puts the files found under those names back into the PDF, which is
 * saved in place; a conversion renders each page to PAGE.png.
 */
public class PdfProcessor {

  /** Resolution of the page images. */
  private static final float RENDER_DPI = 150f;

  private final File pdfFile;
  private final File tempDir;
  private final PDDocument document;

  public PdfProcessor(String pdfPath, String tempDir) throws IOException {
    this.pdfFile = new File(pdfPath);
    this.tempDir = new File(tempDir);
    // The whole PDF stays loaded from here until close() is called, and close() must be called to
    // release it.
    this.document = PDDocument.load(this.pdfFile);
  }

  public void extractImages() throws IOException {
    extractImages(false);
  }

  /**
   * Writes every image of every page to the temporary folder; inverted writes the negative of each
   * image instead.
   */
  public void extractImages(boolean inverted) throws IOException {
    // Pages count from 1 and include pages skipped for lacking resources, so names follow page
    // positions; updateImages counts the same way.
    int pageNumber = 0;
    for (PDPage page : document.getPages()) {
      pageNumber++;
      PDResources resources = page.getResources();
      if (resources == null) {
        continue;
      }
      // An image shared by several pages is written once per page, under each page's number.
      for (COSName name : resources.getXObjectNames()) {
        PDXObject xobject = resources.getXObject(name);
        if (!(xobject instanceof PDImageXObject)) {
          continue;
        }
        PDImageXObject image = (PDImageXObject) xobject;
        ImageFormat2 format = isJpeg(image) ? ImageFormat2.JPG : ImageFormat2.PNG;
        File target = imageFile(pageNumber, name.getName(), format);
        // JPEG bytes are copied with decoding stopped before DCTDecode, so they are not
        // re-encoded. An inverted JPEG is decoded, and ImageIO re-encodes it.
        if (!inverted && format == ImageFormat2.JPG) {
          try (InputStream in = image.createInputStream(java.util.Collections.singletonList(COSName.DCT_DECODE.getName()))) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
          continue;
        }
        BufferedImage picture = image.getImage();
        if (inverted) {
          picture = invert(picture);
        }
        ImageIO.write(picture, extension(format), target);
      }
    }
  }

  /**
   * Replaces each image whose file is found in the temporary folder by that file's image, and saves
   * the PDF in place.
   */
  public void updateImages() throws IOException {
    int pageNumber = 0;
    boolean changed = false;
    for (PDPage page : document.getPages()) {
      pageNumber++;
      PDResources resources = page.getResources();
      if (resources == null) {
        continue;
      }
      for (COSName name : resources.getXObjectNames()) {
        if (!(resources.getXObject(name) instanceof PDImageXObject)) {
          continue;
        }
        // Formats are tried in ImageFormat2 order; the first existing file wins, and each image is
        // replaced at most once.
        for (ImageFormat2 format : ImageFormat2.values()) {
          File source = imageFile(pageNumber, name.getName(), format);
          if (!source.isFile()) {
            continue;
          }
          PDImageXObject replacement;
          if (format == ImageFormat2.JPG) {
            // A JPEG file is embedded as it is; any other file is decoded, and ImageIO.read
            // returns null for formats it cannot read.
            replacement = JPEGFactory.createFromByteArray(document, Files.readAllBytes(source.toPath()));
          } else {
            BufferedImage picture = ImageIO.read(source);
            if (picture == null) {
              throw new IOException("Unreadable image: " + source);
            }
            replacement = LosslessFactory.createFromImage(document, picture);
          }
          // Put under the same name, so the page content still finds the image.
          resources.put(name, replacement);
          changed = true;
          break;
        }
      }
    }
    // When no file matched, the PDF on disk is left as it was.
    if (changed) {
      // Saved to the temporary folder first and then moved over the original, so the file the
      // document was loaded from is not written while the document is open.
      File updated = new File(tempDir, pdfFile.getName() + PdfOperations.DOT + "tmp");
      document.save(updated);
      Files.move(updated.toPath(), pdfFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Renders each page to PAGE.png in the temporary folder.
   */
  public void convertToImages() throws IOException {
    PDFRenderer renderer = new PDFRenderer(document);
    for (int i = 0; i < document.getNumberOfPages(); i++) {
      // At 150 dpi a US Letter page, 8.5 × 11 inches, renders to 1275 × 1650 pixels.
      BufferedImage picture = renderer.renderImageWithDPI(i, RENDER_DPI, ImageType.RGB);
      String name = (i + 1) + PdfOperations.DOT + extension(ImageFormat2.PNG);
      ImageIO.write(picture, extension(ImageFormat2.PNG), new File(tempDir, name));
    }
  }

  public void close() throws IOException {
    document.close();
  }

  private File imageFile(int pageNumber, String imageName, ImageFormat2 format) {
    return new File(tempDir, pageNumber + PdfOperations.UNDERSCORE + imageName + PdfOperations.DOT + extension(format));
  }

  private static String extension(ImageFormat2 format) {
    return format.name().toLowerCase();
  }

  private static boolean isJpeg(PDImageXObject image) {
    // Decided from the suffix PDFBox reports for the image, which is "jpg" for DCT-encoded
    // streams.
    return extension(ImageFormat2.JPG).equals(image.getSuffix());
  }

  private static BufferedImage invert(BufferedImage picture) {
    BufferedImage result = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < picture.getHeight(); y++) {
      for (int x = 0; x < picture.getWidth(); x++) {
        // Inverts RGB and drops alpha, so transparent pixels come out opaque: 0xFF336699 becomes
        // 0xCC9966.
        result.setRGB(x, y, ~picture.getRGB(x, y) & 0xFFFFFF);
      }
    }
    return result;
  }
}
