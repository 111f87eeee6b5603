/*
 * Holds a template's conversion settings in four mutable fields, each read and written through a
 * plain getter and setter with no checks, so every field is null until its setter is called.
 */
package com.amazon.template;

import java.util.List;

/**
 * The properties a document template sets for conversion: separator style, font families and the
 * processors to run.
 */
public class StyleProperties {
  private String separatorStyle;
  private String fontFamily;
  private String dropCapFontFamily;
  /**
   * The setter keeps the caller's list by reference, so later changes to that list show through
   * the getter.
   */
  private List<String> processors;

  public String getSeparatorStyle() {
    return separatorStyle;
  }

  public void setSeparatorStyle(String separatorStyle) {
    this.separatorStyle = separatorStyle;
  }

  public String getFontFamily() {
    return fontFamily;
  }

  public void setFontFamily(String fontFamily) {
    this.fontFamily = fontFamily;
  }

  public String getDropCapFontFamily() {
    return dropCapFontFamily;
  }

  public void setDropCapFontFamily(String dropCapFontFamily) {
    this.dropCapFontFamily = dropCapFontFamily;
  }

  public List<String> getProcessors() {
    return processors;
  }

  public void setProcessors(List<String> processors) {
    this.processors = processors;
  }
}
