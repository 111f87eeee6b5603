package com.amazon.template.convert;

import com.amazon.template.StyleProperties;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.yj.ion.tool.IonFileReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Class to lookup template properties such as separator style, generic font family, drop cap font
 * families and other properties needed in conversion
 */
public class TemplateProperties {

  private static Map<String, StyleProperties> templateProperties;
  private static String envRoot;
  private static StyleProperties defaultProperties;
  private static Map<String, String> fontFamilies;

  static {
    try {
      envRoot = System.getenv("YJCONVERSION_ENV_ROOT");

      if (envRoot == null) {
        envRoot = System.getProperty("YJCONVERSION_ENV_ROOT");
      }

      boolean envPathSpecified = false;
      String propertiesPath = "data/template-properties.ion";

      if (envRoot != null) {
        envPathSpecified = true;
        propertiesPath = FilenameUtils.concat(envRoot, propertiesPath);
      }

      loadProperties(propertiesPath, envPathSpecified);
      // The properties file must contain a Default entry. Every getter falls back to it when a
      // template lacks a value.
      defaultProperties = templateProperties.get("Default");

      fontFamilies = new HashMap<>();
      fontFamilies.put("Bookerly", "serif");
      fontFamilies.put("Amazon Ember", "sans-serif");
    } catch (final IOException | IonException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Maps only the two listed fonts to a CSS generic family. Any other font gives null.
   */
  public static String getGenericFamily(String fontFamily) {
    return fontFamilies.get(fontFamily);
  }

  private static void loadProperties(final String path, final boolean ionFileDirSpecifiedPath)
      throws IonException, IOException {
    final IonDatagram datagram = IonFileReader.readIonFile(path, ionFileDirSpecifiedPath);
    templateProperties = TemplateConfigReader.readTemplateProperties(datagram);
  }

  /**
   * Returns separator style
   *
   * @param templateKey The template name
   * @return the separator style
   */
  public static String getSeparatorStyle(String templateKey) {
    // An unknown template key, or a null property, falls back to Default.
    StyleProperties template = templateProperties.get(templateKey);
    if (template != null && template.getSeparatorStyle() != null) {
      return template.getSeparatorStyle();
    }

    return defaultProperties.getSeparatorStyle();
  }

  /**
   * Returns the font family
   *
   * @param templateKey The template name
   * @return the font-family
   */
  public static String getFontFamily(String templateKey) {
    StyleProperties template = templateProperties.get(templateKey);
    if (template != null && template.getFontFamily() != null) {
      return template.getFontFamily();
    }

    return defaultProperties.getFontFamily();
  }

  /**
   * Returns the drop cap font family
   *
   * @param templateKey The template name
   * @return the drop cap font-family
   */
  public static String getDropCapFontFamily(String templateKey) {
    StyleProperties template = templateProperties.get(templateKey);
    if (template != null && template.getDropCapFontFamily() != null) {
      return template.getDropCapFontFamily();
    }

    return defaultProperties.getDropCapFontFamily();
  }

  /**
   * Returns processor list for the given template name
   *
   * @param templateKey The template name
   * @return the List of processors
   */
  public static List<String> getProcessors(String templateKey) {
    StyleProperties template = templateProperties.get(templateKey);
    // A null list falls back to Default, but the config reader always yields a list, so an empty
    // one is returned as-is.
    if (template == null || template.getProcessors() == null) {
      return defaultProperties.getProcessors();
    }
    return template.getProcessors();
  }
}
