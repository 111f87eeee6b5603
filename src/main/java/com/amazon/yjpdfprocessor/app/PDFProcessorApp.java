package com.amazon.yjpdfprocessor.app;

import com.amazon.yj.i.args.EncodedArgsUtil;
import com.amazon.yjpdfprocessor.constants.PdfOperations;
import com.amazon.yjpdfprocessor.processor.PdfProcessor;
import com.cli.args.ArgumentParser;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * Application to perform the following on a PDF,
 *
 * 1. Extract the images from the PDF.
 *
 * 2. Update the processed images in the PDF.
 *
 * 3. Convert the PDF pages to images.
 */
public class PDFProcessorApp {

  /**
   * Must list every operation that has a case in main, or validateArguments will reject it.
   */
  private static final Set<String> SUPPORTED_OPERATIONS =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList(PdfOperations.EXTRACT_OPERATION,
          PdfOperations.EXTRACT_INVERTED_OPERATION, PdfOperations.UPDATE_OPERATION, PdfOperations.CONVERT_OPERATION)));

  private PDFProcessorApp() {
    // Ensure not initialized
  }

  /**
   * Main method for the PDF Operations using the following command line arguments,
   * --operation <extract-pdf-images or update-pdf-images or convert-pdf-to-image> --pdfPath <PDF file path> --tempDir
   * <Temp dir path> --is-base64-encoded(optional)
   *
   * @param args
   *          command line arguments
   * @throws IOException
   *          if the PDF operation fails
   */
  public static void main(String[] args) throws IOException {

    // Three flag/value pairs make six arguments; the optional encoding flag makes seven.
    if (args.length < 6 || args.length > 7) {
      System.out.println(
          "Usage: PDFProcessorApp --operation <extract-pdf-images or update-pdf-images or convert-pdf-to-image> --pdfPath <PDF file path> --tempDir <Temp dir path>"
              + " --is-base64-encoded(optional)");
      throw new IllegalArgumentException("Invalid inputs");
    }

    // Encoded or marked arguments are handled before parsing, so the parser sees plain flags.
    String[] decodedArgs = EncodedArgsUtil.removeMarkedArgs(args);

    CommandLineArgs commandLineArgs = new CommandLineArgs();
    ArgumentParser argumentParser = new ArgumentParser(commandLineArgs);
    argumentParser.parse(decodedArgs);

    String operation = commandLineArgs.getOperation();
    // normalize returns null for paths it cannot resolve, which would make the File checks fail.
    String pdfFilePath = FilenameUtils.normalize(commandLineArgs.getPdfPath());
    String tempDirPath = FilenameUtils.normalize(commandLineArgs.getTempDir());
    PdfProcessor pdfProcessor = null;
    try {
      // Validate for any missing inputs
      validateArguments(operation, pdfFilePath, tempDirPath);

      // Get the instance of PdfProcessor initialized with pdfPath and tempDir
      pdfProcessor = new PdfProcessor(pdfFilePath, tempDirPath);

      // The default branch is reached only if SUPPORTED_OPERATIONS and these cases get out of
      // step.
      switch (operation) {
      case PdfOperations.EXTRACT_OPERATION:
        // Perform the extract image from the PDF file
        pdfProcessor.extractImages();
        break;
      case PdfOperations.EXTRACT_INVERTED_OPERATION:
        // Perform the extract inverted image from the PDF file
        pdfProcessor.extractImages(true);
        break;
      case PdfOperations.UPDATE_OPERATION:
        // Perform the update image in the PDF file
        pdfProcessor.updateImages();
        break;
      case PdfOperations.CONVERT_OPERATION:
        // Perform the convert PDF to images operation
        pdfProcessor.convertToImages();
        break;
      default:
        throw new IllegalArgumentException("Invalid PDF operation: " + operation);
      }

    } finally {
      // Release the resources held by the processor
      if (null != pdfProcessor) {
        // Runs even after an operation fails, so the processor's resources are always released
        // once it has been created.
        pdfProcessor.close();
      }
    }
  }

  /**
   * Checks files before the operation name, so a bad path is reported even when the operation is
   * also wrong.
   */
  private static void validateArguments(String operation, String pdfFilePath, String tempDirPath) {
    // Check whether the PDF exist at the provided path
    if (!new File(pdfFilePath).exists()) {
      throw new IllegalArgumentException("PDF File missing");
    }

    // Check whether the temporary directory exist at the provided path
    File tempDirectory = new File(tempDirPath);
    if (!tempDirectory.exists() || !tempDirectory.isDirectory()) {
      throw new IllegalArgumentException("Missing/Invalid Temporary directory: " + tempDirPath);
    }
    if (!SUPPORTED_OPERATIONS.contains(operation)) {
      throw new IllegalArgumentException("Invalid PDF operation: " + operation);
    }
  }
}
