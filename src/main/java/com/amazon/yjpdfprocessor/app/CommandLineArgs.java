/*
 * Holds the operation name, temporary directory and PDF path as strings, each bound by its
 * annotation to a command-line flag that an ArgumentParser fills in.
 */
package com.amazon.yjpdfprocessor.app;

import com.cli.args.CommandLineOption;

/**
 * This class holds the command line args
 */
public class CommandLineArgs {
  @CommandLineOption(value = "--operation", description = "Operation to perform on PDF")
  private String operation;

  @CommandLineOption(value = "--tempDir", description = "Temporary directory for storing/updating the images in PDF")
  private String tempDir;

  @CommandLineOption(value = "--pdfPath", description = "PDF File Path that needs to be processed")
  private String pdfPath;

  public String getOperation() {
    return operation;
  }

  public String getTempDir() {
    return tempDir;
  }

  public String getPdfPath() {
    return pdfPath;
  }
}
