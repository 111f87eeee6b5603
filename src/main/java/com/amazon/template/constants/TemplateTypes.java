package com.amazon.template.constants;

/** The document templates the converter knows, by the name their files start with. */
public enum TemplateTypes {
  KTClassic, KTModern, KTAmore, KTCosmos, KTStranger;

  /**
   * Matches the constant name exactly, so "ktclassic" or null is unsupported.
   */
  public static boolean isTemplateTypeSupported(String templateType) {
    for (TemplateTypes type : values()) {
      if (type.name().equals(templateType)) {
        return true;
      }
    }
    return false;
  }
}
