package com.amazon.template.constants;

/** The template versions the converter reads, as written in template names ("1.0"). */
public enum TemplateVersions {
  V1_0("1.0");

  private final String number;

  TemplateVersions(String number) {
    this.number = number;
  }

  /**
   * Compares the written number exactly, so "1", "1.00" or null is not supported.
   */
  public static boolean isTemplateVersionNumbersupported(String versionNumber) {
    for (TemplateVersions version : values()) {
      if (version.number.equals(versionNumber)) {
        return true;
      }
    }
    return false;
  }
}
