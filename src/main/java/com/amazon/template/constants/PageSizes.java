package com.amazon.template.constants;

/** The trim sizes in inches that templates come in, as written in template names ("6x9"). */
public enum PageSizes {
  SIZE_5X8("5x8"), SIZE_5_25X8("5.25x8"), SIZE_5_5X8_5("5.5x8.5"), SIZE_6X9("6x9");

  private final String size;

  PageSizes(String size) {
    this.size = size;
  }

  /**
   * Matches the written size exactly and case-sensitively, so "6X9" or null gives false.
   */
  public static boolean isPageSizeSupported(String pageSize) {
    for (PageSizes value : values()) {
      if (value.size.equals(pageSize)) {
        return true;
      }
    }
    return false;
  }
}
