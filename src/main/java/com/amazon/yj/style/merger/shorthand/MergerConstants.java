/*
 * Shared constants for the style merger. WILDCARD is the "*" that StyleKey.matches accepts as
 * equal to any field. LIST_SEPARATOR matches the comma StyleKey splits its keys on.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.document.model.enums.PropertyKey;

import java.util.Arrays;
import java.util.List;

public class MergerConstants
{

  public static final String STYLE_PREFIX = "style-";
  public static final String STYLE_DIR_PROPERTY = "style_merger_dir";
  /**
   * Relative path built from the "data" directory and the file name.
   */
  public static final String STYLELIST_PATH = "data" + "/" + "stylelist.ion";

  public static final String WILDCARD = "*";
  public static final String LIST_SEPARATOR = ",";
  public static final String KEY_VALUE_SEPARATOR = "=";
  public static final String TRUE_VALUE = "true";
  public static final String FALSE_VALUE = "false";

  public static final int SMALL_LIMIT = 16;
  public static final int LARGE_LIMIT = 100;

  public static final double MIN_SCALE = 0.75;
  public static final double MAX_SCALE = 1.25;


  public static final int LARGE_SIZE = 512;

  private static final PropertyKey[] STYLE_COLOR_PROPERTIES = new PropertyKey[] {
          PropertyKey.FILL_COLOR, PropertyKey.BORDER_COLOR, PropertyKey.STROKE_COLOR, PropertyKey.OUTLINE_COLOR, PropertyKey.TEXT_COLOR, PropertyKey.TEXT_BACKGROUND_COLOR};

  /**
   * The list comes from Arrays.asList, so it is a fixed-size view over the private array. Calling
   * add or remove on it throws UnsupportedOperationException.
   */
  public final static List<PropertyKey> COLOR_PROPERTY_LIST = Arrays.asList(STYLE_COLOR_PROPERTIES);


}
