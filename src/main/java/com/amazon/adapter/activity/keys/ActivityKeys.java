/*
 * Holds the message keys and step names that route ActivityMessages between the conversion
 * activities.
 */
package com.amazon.adapter.activity.keys;

public final class ActivityKeys {

  /**
   * PreprocessorWorkProvider and PreprocessorActivity compare message keys against literal copies
   * of the HTML_FILE_MAP_INPUT and PREPROCESSOR values, so those literals must change along with
   * these values.
   */
  public static final String HTML_FILE_MAP_INPUT_KEY = "HTML_FILE_MAP_INPUT";
  public static final String PREPROCESSOR_KEY = "PREPROCESSOR";
  public static final String PREPROCESSOR_OUTPUT_KEY = "PREPPROCESSOR_OUTPUT_DATA";
  public static final String ADAPTER_ACTIVITY_INPUT_KEY = "ADAPTER_ACTIVITY_INPUT";
  public static final String PREPROCESSOR_UNSUP_MQ_KEY = "PREPROCESSOR_FOR_UNSUP_MQ";

  public static final String SECTION_KEY = "SECTION";
  public static final String SECTION_LIST_KEY = "SECTION_LIST";


  public static final String SPLIT_SECTION_ACTIVITY_KEY = "SplitSectionActivity";
  public static final String SORT_SECTION_ACTIVITY_KEY = "SorttSectionActivity";
  public static final String END_KEY = "END";


}
