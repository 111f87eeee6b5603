package com.amazon.codes;

import java.util.Locale;

/**
 * A single subtag of an RFC 3066 tag together with its type.
 *
 */
public class LanguageSubtag {
  /** The type used to categorize this subtag (LANGUAGE, REGION, etc.). */
  int type;

  /** The actual value of this subtag. */
  String value;

  /**
   * Constructor of a single language tag. 
   * @param subtagType the type of the subtag (LANGUAGE, REGION, etc..).
   * @param subvalue the subtag value without any formatting.
   */
  public LanguageSubtag(final int subtagType, final String subvalue) {
    this.type = subtagType;
    this.value = subvalue;
  }

  /**
   * We must canonicalize the language tag subtags. 
   * @return Canonicalized form of the subtag.
   */
  public String canonicalForm() {
    // Casing follows the rules the class uses: lowercase in general, title case for script and
    // uppercase for region.
    switch (type) {
    case LanguageTags.LANGUAGE:
    case LanguageTags.EXTLANG:
    case LanguageTags.VARIANT:
    case LanguageTags.EXTENSION:
    case LanguageTags.PRIVATE_USE:
      return value.toLowerCase(Locale.US);

    case LanguageTags.SCRIPT:
      // Assumes a non-empty value; an empty script value would throw at substring.
      return new StringBuffer()
          .append(value.substring(0, 1).toUpperCase(Locale.US))
          .append(value.substring(1).toLowerCase(Locale.US)).toString();

    case LanguageTags.REGION:
      return value.toUpperCase(Locale.US);

    default:
      return value;
    }
  }
}
