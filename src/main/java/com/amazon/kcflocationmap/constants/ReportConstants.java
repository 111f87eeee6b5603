package com.amazon.kcflocationmap.constants;

/**
 * Names of report files written under the temp directory.
 */
public class ReportConstants {
  /*
   * Post conversion report file name.
   */
  public static final String POST_CONVERSION_REPORT = "PostConversionReport.ion";
}
