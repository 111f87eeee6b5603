package com.amazon.yjpdfprocessor.constants;

/**
 * Constants for the various operations that can be performed on PDF
 */
public class PdfOperations {

  // Operation to extract images from PDF
  public static final String EXTRACT_OPERATION = "extract-pdf-images";

  // Operation to extract images inverted images from PDF
  public static final String EXTRACT_INVERTED_OPERATION = "extract-inverted-pdf-images";

  // Operation to update images in PDF after processing
  public static final String UPDATE_OPERATION = "update-pdf-images";

  // Operation to convert the PDF pages to images
  public static final String CONVERT_OPERATION = "convert-pdf-to-image";

  // Constants
  public static final String UNDERSCORE = "_";
  /**
   * Separator constants kept with the operation names.
   */
  public static final String DOT = ".";

  /**
   * Private constructor
   */
  private PdfOperations() {

  }
}
