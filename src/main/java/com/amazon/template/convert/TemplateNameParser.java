package com.amazon.template.convert;

import com.amazon.template.constants.PageSizes;
import com.amazon.template.constants.TemplateTypes;
import com.amazon.template.constants.TemplateVersions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class TemplateNameParser {

  /**
   * For "Novel_5x8-1.0" the key is "Novel-1.0" and the page size is "5x8". A name that does not
   * match gives null.
   */
  public static String buildTemplateKey(String templateName) {
    String templateKey = null;
    Matcher matcher = matchTemplateName(templateName);
    if (matchesGroups(matcher, 3)) {
      templateKey = joinWithDash(matcher.group(1), matcher.group(3));
    }
    return templateKey;
  }

  public static String getPageSize(String templateName) {
    String pageSize = null;
    Matcher matcher = matchTemplateName(templateName);
    if (matchesGroups(matcher, 3)) {
      pageSize = matcher.group(2);
    }
    return pageSize;
  }

  private static boolean matchesGroups(Matcher matcher, int requiredGroups) {
    return (matcher != null && matcher.matches() && matcher.end() >= requiredGroups);
  }

  private static String joinWithDash(String first, String second) {
    String key = null;
    // Returns null unless both parts are non-empty.
    if (!StringUtils.isEmpty(first) && !StringUtils.isEmpty(second)) {
      key = "".concat((first)).concat("-").concat(second);
    }
    return key;
  }

  /**
   * Returns true if the templateName is supported
   *
   * @param templateName template name
   * @return {@code true} if supported template name, {@code false} otherwise
   */
  public static Boolean isSupportedTemplate(String templateName) {
    Matcher matcher = matchTemplateName(templateName);
    if (matchesGroups(matcher, 3)) {
      String templateType = matcher.group(1);
      String pageSize = matcher.group(2);
      String templateVersion = matcher.group(3);
      if (TemplateTypes.isTemplateTypeSupported(templateType)
          && PageSizes.isPageSizeSupported(pageSize)
          && TemplateVersions.isTemplateVersionNumbersupported(templateVersion)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches a provided templateName against a group of regexp
   *
   * @param templateName String to compare with regexp
   * @return the Matcher object containing the information about the matching regexp
   */
  private static Matcher matchTemplateName(String templateName) {
    Matcher matcher = null;
    // A null name gives a null matcher, so every public method returns null or false for it.
    if (templateName == null) {
      return matcher;
    }
    // matches() requires the whole name to fit. Group 1 is the type, group 2 the page size such as
    // "5.5x8.5", and group 3 the version.
    Pattern templatePattern =
        Pattern.compile("(\\w+)_([0-9]+.?[0-9]*x[0-9]+.?[0-9]*)-([0-9]+.[0-9]+)");
    if (templatePattern != null) {
      matcher = templatePattern.matcher(templateName);
    }
    return matcher;
  }
}
