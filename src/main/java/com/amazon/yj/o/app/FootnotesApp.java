/*
 * Command-line entry point that loads one input file, runs FootnoteExtractor with its default
 * pattern type and writes the notes it finds to a text file beside the input. main checks the
 * argument count, deserializes through the factory-made loader, extracts, and hands a non-empty
 * result to writeNotesFile. Load and write failures are logged rather than thrown.
 */
package com.amazon.yj.o.app;

import com.amazon.factory.DeserializerFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.svg.element.ElementLoader;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.TextRange;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;

public final class FootnotesApp {
  private FootnotesApp() {
  }

  public static void main(String[] args) {
    // Exactly one argument, the input path, is accepted; anything else prints usage and ends with
    // status 1.
    if (args.length != 1) {
      printUsage();
      System.out.println("This App detects Foot-notes and End-notes and return list of them.\n ");
      System.exit(1); // exit the app in case of invalid number of arguments.
    }

    Logger2 Logger2 = MessageLoaderFactory.getInstance();

    String inputKFXPath = args[0];

    try {
      final ElementLoader loader = DeserializerFactory.createDeserializer();

      // Assigning default values
      final ContentInfo contentInfo = new ContentInfo();
      contentInfo.setLanguage("KindleConversion");
      contentInfo.setTitle("/tmp/");

      // deserialize the document
      DocumentModel doc = loader.load(inputKFXPath, contentInfo);

      // extract footnotes from deserialized document
      FootnoteExtractor notes = new FootnoteExtractor(doc);
      List<Footnote> footnotesList = notes.extract();

      // No output file is created when no notes are found.
      if (footnotesList.size() > 0) {
          writeNotesFile(inputKFXPath, footnotesList);
      }
    } catch (CheckedLoggingException checkedException) {
      // Only these checked exceptions are caught; an unchecked exception is not handled in main.
      Logger2.error(MessageCode.ERROR_OPENING_YJ, "Error opening file. " + checkedException.getMessage());
    } catch (FileNotFoundException | UnsupportedEncodingException e) {
        Logger2.error(MessageCode.ERROR_OPENING_YJ, "Error writing to outputfile. " + e.getMessage());
    }

  }

  /**
   * The output path replaces the input's extension with .txt, so /books/novel.kfx becomes
   * /books/novel.txt, and FileOutputStream overwrites any existing file there; text is encoded as
   * UTF-16.
   */
  private static void writeNotesFile(String inputFileName, List<Footnote> footnotesList)
          throws FileNotFoundException, UnsupportedEncodingException{
      // create output file name and write out the anchor, start point, length
      // and first and last items of footnotes to the file
      String outputFileName = FilenameUtils.removeExtension(inputFileName).concat(".txt");

      PrintWriter outputFile;
      outputFile = new PrintWriter(
              new OutputStreamWriter(
                      new FileOutputStream(outputFileName),
                      "UTF-16"));

      Validate.notNull(outputFile);

      for (Footnote footnote : footnotesList) {

          TextRange bodyRange = footnote.getBody();
          // Each line is anchor,start,length,firstItem and, when the body has two or more items,
          // ,lastItem; with items [a,b,c] the line ends ,a,c and middle items are never written.
          outputFile.print(footnote.getAnchor() + "," + bodyRange.getStart()
                  + "," + bodyRange.getLength());

          outputFile.print("," + bodyRange.getItems().get(0));
          int itemSize = bodyRange.getItems().size();

          if (itemSize > 1) {
              outputFile.print("," + bodyRange.getItems().get(itemSize - 1));
          }
          outputFile.println();
      }
      outputFile.close();

  }


  private static void printUsage() {
    System.out.print("Usage               : FootnotesApp ");
    System.out.println("<InputYJFilePath>");
    System.out.println("InputYJFilePath        : Absolute Path of Input YJ file.");
  }
}
