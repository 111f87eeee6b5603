package com.amazon.codes;

import com.amazon.p.enums.EnumBase;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class manages language codes according to the standards
 * specified by RFC 3066, RFC 4646 and RFC 4647.
 *
 * <p>A valid RFC 3066 language tag may have one of the following formats.
 *
 *   <dl>
 *     <dt>
 *       <b>IANA-registered language tag</b>
 *     </dt>
 *     <dd>
 *       <code>&lt;grandfathered&gt;</code>
 *     </dd>
 *
 *
 *     <dt>
 *       <b>User-assigned language tag</b>
 *     </dt>
 *     <dd>
 *       <code>[&lt;language&gt; [&lt;extlang&gt;]
 *             [&lt;script&gt;] [&lt;region&gt;] <br />
 *             [&lt;variant&gt;] [&lt;extension&gt;]
 *             [&lt;privateUse&gt;]]
 *       </code>
 *     </dd>
 *
 *
 *     <dt>
 *       <b>Private-use language tag</b>
 *     </dt>
 *     <dd>
 *       <code>[&lt;privateUse&gt;]</code>
 *     </dd>
 *   </dl>
 *
 * In a user-assigned language tag, the &lt;language&gt; subtag is 2 to 8 letters,
 * the &lt;script&gt; subtag is 4 letters, the &lt;region&gt; subtag is 2 letters or
 * 3 digits, and the &lt;variant&gt; subtag is 5 to 8 characters, or 4 characters
 * if it begins with a digit.
 *
 * <p>The &lt;extlang&gt; subtag is 3 letters; an &lt;extension&gt; is introduced by
 * a single character and its subtags are longer than 1 character.
 *
 * <p>Most of the methods in this class operate on user-assigned language tags, but the class also
 * provides basic handling for grandfathered tags and private-use tags. It is important to note,
 * though, that most of the private-use tag functionality is inherited directly from the semantics
 * of RFC 3066, RFC 4646 and RFC 4647 which does not provide a robust mechanism for private-use
 * tags. If any aspect of your application needs to deal with private-use tags, you should
 * consider implementing a more robust means of dealing with language identifiers.
 *
 */
public class LanguageTags {

  /**
   * The major subtag of a language.
   */
  public static final int LANGUAGE = 1;

  /**
   * The 3-character subtag of a language.
   */
  public static final int EXTLANG = 2;

  /**
   * The 4-character subtag of an ISO 15924 script specification.
   */
  public static final int SCRIPT = 3;

  /**
   * The 2-character region or 3-digit UN regional area.
   */
  public static final int REGION = 4;

  /**
   * A variant of the main language identification.
   */
  public static final int VARIANT = 5;

  /**
   * A variable-length subtag of an extension making up a language tag.
   */
  public static final int EXTENSION = 6;

  /**
   * A variable-length private use subtag.
   */
  public static final int PRIVATE_USE = 7;

  /**
   * The names of the various subtags.
   */
  private static final String[] TYPE_NAMES = {
      "grandfathered", "language", "extlang", "script", "region", "variant",
  };

  /**
   * Convenience list of grandfathered tags to avoid multiple lowerCasing and
   * comparisons.
   */
  private static final List irregularTagList;

  /**
   * The irregular tags that are registered with IANA. These must be handled
   * apart from other tags because otherwise they would be hopelessly misparsed.
   */
  protected static final String[] IRREGULAR_TAGS = {
      "en-gb-oed",
      "i-ami",
      "i-bnn",
      "i-default",
      "i-enochian",
      "i-hak",
      "i-klingon",
      "i-lux",
      "i-mingo",
      "i-navajo",
      "i-pwn",
      "i-tao",
      "i-tay",
      "i-tsu",
      "sgn-be-fr",
      "sgn-be-nl",
      "sgn-ch-de",
  };

  /** Mapping of LCIDs to language tags. */
  private static Hashtable lcidMap;

  /** The known locales that a tag is matched against to determine best fit. */
  private static LanguagePriorityList defaultRange;
  static
   final String KNOWN_LOCALES =
    "zh-TW,zh-HK,zh-CN,zh,uk-UA,uk,tr-TR,tr,th-TH-x-th,th-TH,th,sv-SE,sv,sr-YU,sr,sq-AL,sq,sl-SI,sl,sk-SK,sk,sh-YU,sh,ru-RU,ru,ro-RO,ro,pt-PT,pt-BR,pt,pl-PL,pl,no-NO-x-ny,no-NO,no,nl-NL,nl-BE,nl,mk-MK,mk,lv-LV,lv,lt-LT,lt,ko-KR,ko,ja-JP,ja,iw-IL,iw,it-IT,it-CH,it,is-IS,is,hu-HU,hu,hr-HR,hr,hi-IN,fr-LU,fr-FR,fr-CH,fr-CA,fr-BE,fr,fi-FI,fi,et-EE,et,es-VE,es-UY,es-SV,es-PY,es-PR,es-PE,es-PA,es-NI,es-MX,es-HN,es-GT,es-ES,es-EC,es-DO,es-CR,es-CO,es-CL,es-BO,es-AR,es,en-ZA,en-US,en-NZ,en-IN,en-IE,en-GB,en-CA,en-AU,en,el-GR,el,de-LU,de-DE,de-CH,de-AT,de,da-DK,da,cs-CZ,cs,ca-ES,ca,bg-BG,bg,be-BY,be,ar-YE,ar-TN,ar-SY,ar-SD,ar-SA,ar-QA,ar-OM,ar-MA,ar-LY,ar-LB,ar-KW,ar-JO,ar-IQ,ar-EG,ar-DZ,ar-BH,ar-AE,ar";

  static {
    // Copied into a list once so that isWellFormedTag can test membership with contains(); entries
    // are already lowercase, so callers must lowercase before looking up.
    irregularTagList = new ArrayList();
    for (int i = 0; i < IRREGULAR_TAGS.length; i++) {
      irregularTagList.add(IRREGULAR_TAGS[i]);
    }
    // Must run after KNOWN_LOCALES is assigned; the list is stored in reverse lexicographic order,
    // so longer tags such as "zh-TW" are tried before their prefix "zh".
    defaultRange = new LanguagePriorityList(KNOWN_LOCALES);
  }

  /**
   * Checks a tag to see that it is a registered subtag of the correct type.
   *
   * @param type
   *            the type of the subtag as one of {@code LANGUAGE}, {@code EXTLANG},
   *            {@code SCRIPT}, {@code REGION} or {@code VARIANT}; other types
   *            are always accepted.
   *
   * @param tag
   *            the subtag without hyphens.
   *
   * @return {@code true} if the subtag tag is registered.
   */
  private static boolean isRegisteredSubtag(final int type,
      final String tag) {
    if (tag == null || tag.length() == 0) {
      return false;
    }

    // Syntax is checked before any registry lookup, so a malformed subtag never reaches the binary
    // searches.
    if (!isWellFormedSubtag(type, tag)) {
      return false;
    }

    String lowerTag = tag.toLowerCase(Locale.US);
    switch (type) {
      case LANGUAGE:
        return LocaleTags.getInstance().isLanguage(lowerTag);

      case EXTLANG:
        // Binary search is only correct if the registry arrays are sorted in the same case used
        // for the lookup key.
        return Arrays.binarySearch(LocaleTags.getInstance().threeLetterLanguages, lowerTag) >= 0;

      // The script table is searched in title case, for example "latn" becomes "Latn"; the other
      // tables are searched in lowercase.
      case SCRIPT:
        char[] newTag = lowerTag.toCharArray();
        newTag[0] = Character.toUpperCase(newTag[0]);
        String titleCaseTag = new String(newTag);
        return Arrays.binarySearch(LocaleTags.getInstance().scriptCodes, titleCaseTag) >= 0;

      case REGION:
        return LocaleTags.getInstance().isValidRegion(lowerTag);

      case VARIANT:
        return Arrays.binarySearch(LocaleTags.getInstance().variantCodes, lowerTag) >= 0;

      // EXTENSION, PRIVATE_USE and unknown types are accepted without a registry check.
      default:
        return true;
    }
  }

  /**
   * Compare a character to the range a-zA-Z.
   */
  private static boolean isAlpha(final char chr) {
    // The bounds are the neighbours of the letter ranges: '`' sits just before 'a', '{' just after
    // 'z', '@' just before 'A' and '[' just after 'Z'. Only ASCII letters pass.
    return (chr > '`' && chr < '{') || (chr > '@' && chr < '[');
  }

  /**
   * Compare a character to the range 0-9.
   */
  private static boolean isDigit(final char chr) {
    // '/' and ':' are the neighbours of '0' and '9', so only ASCII digits pass.
    return chr > '/' && chr < ':';
  }

  /**
   * Compare a character to range a-zA-Z0-9.
   */
  private static boolean isAlphanumeric(final char chr) {
    return isAlpha(chr) || isDigit(chr);
  }

  /**
   * Splits the supplied string (hyphen-separated) into an array of
   * {@link LanguageSubtag} objects.
   *
   * @param languageTag
   *            a string of subtags separated by hyphens.
   *
   * @return the array of {@link LanguageSubtag} objects or {@code null} if any
   *         fields appear out of order.
   */
  private static LanguageSubtag[] parseSubtags(
      final String languageTag) {
    if (languageTag == null || languageTag.length() == 0) {
      return null;
    }

    StringTokenizer tokens = new StringTokenizer(languageTag, "-");
    // The array is sized from the token count; every path that does not return null fills exactly
    // one slot per token. Empty tokens from "--" are skipped by StringTokenizer and never appear.
    LanguageSubtag[] result = new LanguageSubtag[tokens.countTokens()];

    int i = 0;
    // highType is the lowest type the next subtag may still take. It only moves forward, which is
    // how out-of-order subtags are rejected.
    int highType = LANGUAGE;
    boolean foundX = false;
    while (tokens.hasMoreTokens()) {
      String tag = tokens.nextToken();

      // if this is the 'x' subtag, the following subtags are all private
      // use
      if (tag.length() == 1 && tag.equalsIgnoreCase("x")) {
        // From "x" on, every later subtag is tried as PRIVATE_USE, which accepts 1 to 8 letters or
        // digits.
        highType = PRIVATE_USE;
        result[i++] = new LanguageSubtag(highType, tag);
        foundX = true;
        continue;
      }

      // is this an extension? extensions are single alphanumeric characters
      // that are NOT 'x'; however, they cannot be in the first subtag
      // position (that would be the primary language) nor can they
      // follow the 'x' subtag
      if (tag.length() == 1 && i > 0 && !foundX
          && isAlphanumeric(tag.charAt(0))) {
        // After a singleton, later subtags are typed EXTENSION until another singleton or "x"
        // appears.
        highType = EXTENSION;
        result[i++] = new LanguageSubtag(highType, tag);
        continue;
      }

      // if this one is well formed and the tags are in order and not extensions,
      // no further cases to consider
      if (isWellFormedSubtag(highType, tag)) {
        result[i++] = new LanguageSubtag(highType, tag);
        // highType stops at VARIANT, so several variants in a row are all accepted, for example
        // "de-1901-1996".
        if (highType < VARIANT) {
          highType++;
        }
        continue;
      }

      // if this is the first and the primary language is not well-formed,
      // return null - tag values are out of order
      if (i == 0) {
        // A first token that is not a well-formed language, such as "123", makes the whole tag
        // unparseable.
        return null;
      }

      // an optional subtag may have been skipped, try the later subtag types
      boolean found = false;
      // This skips optional types. For example, in "en-US", "US" fails EXTLANG and SCRIPT and is
      // taken as REGION. The loop never advances into EXTENSION or PRIVATE_USE.
      while (highType < EXTENSION) {
        // if this one is well formed for the current type, take it and move on
        if (isWellFormedSubtag(highType, tag)) {
          result[i++] = new LanguageSubtag(highType, tag);
          if (highType < VARIANT) {
            highType++;
          }
          found = true;
          break;
        }

        highType++;
      }

      // not well formed for any type
      if (!found) {
        return null;
      }
    }

    return result;
  }

  /**
   * Is this tag a valid RFC 3066 subtag of the appropriate type? This version
   * of the method compares the syntactic structure of the language tag to
   * RFC 3066 standards.
   *
   * @param type
   *            must be one of the following: LANGUAGE, EXTLANG, SCRIPT, REGION, VARIANT,
   *            EXTENSION or PRIVATE_USE.
   *
   * @param tag
   *            the subtag whose syntax is checked.
   *
   * @return {@code true} if the given subtag is well-formed according to RFC 3066
   *         syntax; does not indicate whether the tag itself is a registered
   *         subtag.
   */
  private static boolean isWellFormedSubtag(final int type,
      final String tag) {
    if (tag == null) {
      return false;
    }

    int length = tag.length();
    // Only private-use subtags may be a single character; singletons are handled by the callers
    // before they get here.
    if (length < 2 && type != PRIVATE_USE) {
      return false;
    }

    if (length > 8) {
      return false;
    }

    // Digits are allowed only for REGION and later types; a digit in LANGUAGE, EXTLANG or SCRIPT
    // fails the loop below.
    boolean checkNumbers = type > SCRIPT;
    String lowerTag = tag.toLowerCase(Locale.US);

    boolean startsWithNumber = false;
    boolean foundNumber = false;
    boolean foundLetter = false;
    for (int i = 0; i < length; i++) {
      char chr = lowerTag.charAt(i);
      if (isAlpha(chr)) {
        foundLetter = true;
        continue;
      }

      if (isDigit(chr) && checkNumbers) {
        if (i == 0) {
          startsWithNumber = true;
        }

        foundNumber = true;
        continue;
      }

      return false;
    }

    switch (type) {
      case LANGUAGE:
      case PRIVATE_USE:
        return true;

      case EXTLANG:
        return length == 3;

      case SCRIPT:
        return length == 4;

      case REGION:
        // Either three digits, such as "419", or two letters, such as "US". "U1" and "41A" are
        // rejected.
        return (startsWithNumber && length == 3 && !foundLetter)
            || (length == 2 && !foundNumber);

      case VARIANT:
        // Four characters are enough only when the first one is a digit: "1901" passes and "abcd"
        // fails.
        if (startsWithNumber && length < 4) {
          return false;
        }

        if (!startsWithNumber && length < 5) {
          return false;
        }
        return true;

      case EXTENSION:
        return length > 1;

      default:
        return false;
    }
  }

  /**
   * Does the specified tag contain a subtag of the specified type?
   *
   * @param type
   *            must be one of the following: LANGUAGE, EXTLANG, SCRIPT, REGION, VARIANT,
   *            EXTENSION or PRIVATE_USE.
   *
   * @param tag
   *            a tag whose subtags are checked.
   *
   * @return {@code true} if the tag contains a well-formed subtag of the requested
   *         type.
   */
  public static boolean hasSubtagType(final int type, final String tag) {
    LanguageSubtag[] allSubtags = parseSubtags(tag);
    if (allSubtags == null) {
      return false;
    }

    for (int i = 0; i < allSubtags.length; i++) {
      if (allSubtags[i].type == type) {
        return true;
      }

      // Subtag types never decrease, so once a higher type is seen the requested type cannot
      // follow.
      if (allSubtags[i].type > type) {
        return false;
      }
    }

    return false;
  }

  /**
   * Extracts a subtag of the specified type from the tag.
   *
   * <p>If the tag contains several subtags of the same type, the first one
   * is returned. For {@code PRIVATE_USE}, the subtag following the
   * {@code x} singleton is returned.
   *
   * <p>The empty string is returned if there is no subtag of the requested type
   * or the tag cannot be parsed.
   *
   * @param type
   *            must be one of the following: LANGUAGE, EXTLANG, SCRIPT, REGION, VARIANT,
   *            EXTENSION or PRIVATE_USE.
   *
   * @param tag
   *            a tag whose subtag is extracted and returned.
   *
   * @return the first subtag of the requested type, or the empty string if the
   *         tag does not contain a subtag of this type.
   */
  public static String getSubtag(final int type, final String tag) {
    LanguageSubtag[] subtags = parseSubtags(tag);
    if (subtags == null) {
      return "";
    }

    for (int i = 0; i < subtags.length; i++) {
      if (subtags[i].type == type) {
        // For PRIVATE_USE the first match is the "x" singleton itself, so the value returned is
        // the next subtag: "x" in "en-x-foo" gives "foo".
        if (type == PRIVATE_USE) {
          if (i + 1 >= subtags.length) {
            return "";
          }

          if (subtags[i + 1].type == PRIVATE_USE) {
            return subtags[i + 1].value;
          }
          return "";
        }
        return subtags[i].value;
      }

      // Types are non-decreasing, so scanning can stop early, as in hasSubtagType.
      if (subtags[i].type > type) {
        return "";
      }
    }
    return "";
  }

  /**
   * Checks to see whether the language tag passed is a well-formed
   * RFC 3066 language tag. Grandfathered and irregular tags are accepted.
   *
   * <p>Note: This method checks for well-formedness of tags according to the
   * syntax specified by RFC 3066. It does not check to see whether a valid
   * tag would necessarily be used (e.g., {@code bb-zx} would be considered
   * well-formed, but it is not likely to be used).
   *
   * @param languageTag
   *            the RFC 3066 language tag to check.
   *
   * @return {@code true} if languageTag is a well-formed
   *         RFC 3066 language tag.
   */
  public static boolean isWellFormedTag(final String languageTag) {
    if (languageTag == null || languageTag.length() == 0) {
      return false;
    }

    if (isGrandfathered(languageTag)) {
      return true;
    }

    // The irregular list is stored in lowercase, so the tag is lowered before contains().
    if (irregularTagList.contains(languageTag.toLowerCase(Locale.US))) {
      return true;
    }

    LanguageSubtag[] subtags = parseSubtags(languageTag);
    if (subtags == null) {
      return false;
    }

    boolean hasExtension = false;
    boolean entered = false;
    boolean foundPrivate = false;
    for (int i = 0; i < subtags.length; i++) {
      int type = subtags[i].type;
      String sub = subtags[i].value.toLowerCase(Locale.US);

      // if the subtag is one character long, it is an extension or x
      if (sub.length() == 1) {
        char prefix = sub.charAt(0);
        if (!foundPrivate) {
          // if this is 'x', private use tags begin
          if (prefix == 'x') {
            foundPrivate = true;
            continue;
          } else {
            // otherwise, this starts an extension - the previous extension
            // must have had at least one subtag
            if (hasExtension && !entered) {
              return false;
            }
            hasExtension = true;
            entered = false;
            continue;
          }
        }
      }
      // otherwise, it is a subtag of some kind
      else {
        if (!isWellFormedSubtag(type, sub)) {
          return false;
        }
      }

      // Any subtag after an extension singleton, including the "x" subtags, counts as the
      // extension's content.
      if (hasExtension) {
        entered = true;
      }
    }
    // A tag that ends just after a singleton, such as "en-a", still passes here.
    return true;
  }

  /**
   * Tests a tag to determine whether it follows a valid pattern. With
   * the exception of grandfathered and irregular tags, RFC 3066 tags
   * consist only of hyphen-separated sequences of alphanumeric tokens
   * of 1-8 characters in length. The main language subtag is always
   * alphabetic. An empty string is considered to be a valid tag.
   *
   * @param languageTag
   *            the RFC 3066 language tag to parse.
   *
   * @return {@code true} if the tag appears to be a valid RFC 3066 tag,
   *         {@code false} otherwise.
   */
  public static boolean isValidSyntax(final String languageTag) {
    if (languageTag == null) {
      return false;
    }

    // empty string is a valid language tag
    if (languageTag.length() == 0) {
      return true;
    }

    boolean hadDash = false;
    int tokenCount = 0;
    // The delimiters are returned as tokens so that leading, doubled and trailing dashes can be
    // detected.
    StringTokenizer tokens = new StringTokenizer(languageTag, "-", true);
    while (tokens.hasMoreTokens()) {
      String currentBlob = tokens.nextToken();

      // a leading dash or two dashes in a row are not valid
      if (currentBlob.equals("-")) {
        if (tokenCount == 0 || hadDash) {
          return false;
        }
        hadDash = true;
      } else {
        // subtags are at most 8 characters long
        if (currentBlob.length() > 8) {
          return false;
        }

        // scan the token - only main language 
        // is required to begin with an a-z character
        for (int i = 0; i < currentBlob.length(); i++) {
          // Only the first token must be all letters; later tokens may mix letters and digits.
          if (tokenCount == 0 && !isAlpha(currentBlob.charAt(i))) {
            return false;
          }

          if (!isAlphanumeric(currentBlob.charAt(i))) {
            return false;
          }
        }

        // count the number of tags parsed
        tokenCount++;
        hadDash = false;
      }
    }

    // a tag shouldn't end in a dash
    return !hadDash;
  }

  /**
   * Replaces the subtag value with its registered preferred value, if any,
   * and performs casing on it to conform with RFC 3066 standards.
   *
   * @param subtag
   *            a {@code LanguageSubtag} to put in canonical form.
   *
   * @return the canonicalized form of the subtag.
   */
  public static String canonicalizeSubtag(
      final LanguageSubtag subtag) {
    if (subtag == null) {
      return "";
    }

    String stype = "";
    switch (subtag.type) {
      case LANGUAGE:
        stype = "language";
        break;

      case SCRIPT:
        stype = "script";
        break;

      case REGION:
        stype = "region";
        break;

      case VARIANT:
        stype = "variant";
        break;
    }
    // EXTLANG, EXTENSION and PRIVATE_USE map to an empty type string, so their lookup is made with
    // type "".
    String primary = LocaleTags.getInstance().lookupAlias(stype,
        subtag.value.toLowerCase(Locale.US));

    // if there is an alternate value, use it
    subtag.value = primary == null ? subtag.value : primary;

    // perform casing on the returned subtag value
    return subtag.canonicalForm();
  }

  /**
   * Is the language tag passed into this method an IANA grandfathered tag?
   *
   * @param languageTag
   *            the RFC 3066 language tag to check.
   *
   * @return {@code true} if the language tag passed in is a
   *         grandfathered tag.
   */
  public static boolean isGrandfathered(final String languageTag) {
    return LocaleTags.getInstance()
        .isIrregularTag(languageTag, false);
  }

  /**
   * Given the grandfathered tag, this method provide its replacement, if any
   * exists.
   *
   * @param languageTag
   *            a grandfathered tag.
   *
   * @return the replacement of the grandfathered tag, if available; otherwise the
   *         supplied tag.
   */
  private static String replaceGrandfathered(
      final String languageTag) {
    // if this is a valid grandfathered tag, return its conversion
    if (!isGrandfathered(languageTag)) {
      return languageTag;
    }

    String replacement = LocaleTags.getInstance().lookupAlias(
        "grandfathered", languageTag.toLowerCase(Locale.US));
    return replacement == null ? languageTag : replacement;
  }

  /**
   * Is the language tag supplied a preferred grandfathered tag?
   *
   * @param languageTag
   *            the RFC 3066 language tag to check.
   *
   * @return {@code true} if the language tag passed in is preferred; {@code false}
   *         otherwise
   */
  public static boolean isPreferredTag(final String languageTag) {
    return LocaleTags.getInstance()
        .isIrregularTag(languageTag, true);
  }

  /**
   * This method converts the supplied language tag to the "preferred" form
   * (if it is a grandfathered tag that is not preferred) and then
   * canonicalizes the subtags. The canonical form is lowercase for all
   * subtags, except region, which is uppercase, and script, which is
   * title-cased. If the tag contains a registered extlang subtag, the
   * primary language subtag is dropped.
   *
   * <p>Tags that cannot be parsed or are not well-formed are returned unchanged.
   *
   * @param languageTag
   *            the RFC 3066 language tag to canonicalize.
   *
   * @return a canonicalized copy of the language tag supplied.
   */
  public static String canonicalizeTag(final String languageTag) {
    if (languageTag == null || languageTag.length() == 0) {
      return "";
    }

    String tag = languageTag;
    // The grandfathered replacement happens before parsing, so the replacement is what gets split
    // and cased.
    if (isGrandfathered(languageTag) && !isPreferredTag(languageTag)) {
      tag = replaceGrandfathered(languageTag);
    }

    LanguageSubtag[] subtags = parseSubtags(tag);
    if (subtags == null) {
      return tag;
    }

    // parseSubtags accepts some tags this check rejects, such as an empty extension; those are
    // returned uncased.
    if (!isWellFormedTag(tag)) {
      return tag;
    }

    StringBuffer buffer = new StringBuffer();
    String separator = "-";
    for (int i = 0; i < subtags.length; i++) {
      // A separator is written before every subtag, so the result always starts with "-", which is
      // dropped below.
      buffer.append(separator);
      buffer.append(canonicalizeSubtag(subtags[i]));
    }

    // a registered extlang takes the place of the primary language subtag
    if (hasSubtagType(EXTLANG, tag)
        && isRegisteredSubtag(EXTLANG, getSubtag(EXTLANG, tag))) {
      // The substring starts after the second "-": "-zh-yue-HK" becomes "yue-HK".
      return buffer.substring(buffer.indexOf(separator, 1) + 1);
    }
    return buffer.substring(1);
  }

  /**
   * Checks that a well-formed tag uses each extension singleton only once
   * and that its multi-character subtags are registered. Grandfathered tags
   * are always accepted.
   *
   * @param languageTag
   *            the RFC 3066 language tag to check.
   *
   * @return {@code true} if the tag passes the checks.
   */
  public static boolean hasNoDuplicateSubtags(final String languageTag) {
    if (isGrandfathered(languageTag)) {
      return true;
    }

    if (!isWellFormedTag(languageTag)) {
      return false;
    }

    LanguageSubtag[] subtags = parseSubtags(languageTag);
    if (subtags == null) {
      return false;
    }

    boolean foundPrivateUse = false;

    StringBuffer foundTags = new StringBuffer();
    for (int i = 0; i < subtags.length; i++) {
      String tag = subtags[i].value.toLowerCase(Locale.US);
      if (tag.length() == 1) {
        char trigger = tag.charAt(0);
        if (!foundPrivateUse) {
          // found the start of a private use subsequence
          if (trigger == 'x') {
            foundPrivateUse = true;
          } else {
            // the use of a trigger multiple times is not allowed
            if (foundTags.indexOf(tag) >= 0) {
              return false;
            } else {
              foundTags.append(trigger);
            }
          }
        }
      } else if (!isRegisteredSubtag(subtags[i].type,
          subtags[i].value)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Converts a language tag to a Java {@code Locale}. Any script subtag is
   * removed, the tag is matched against the known locales, and the language,
   * region and variant (or, without a variant, the private-use subtag) of
   * the match are used.
   *
   * @param languageTag a valid RFC 3066 language tag.
   *
   * @return a <code>Locale</code> corresponding to the tag supplied, or
   * an empty locale if the tag is empty or matches no known locale.
   */
  public static Locale toLocale(final String languageTag) {
    if (languageTag == null || languageTag.length() == 0) {
      return new Locale("", "");
    }

    // remove any script subtag since Java does not accept them
    String tag = languageTag;
    String script = getSubtag(SCRIPT, tag);
    if (script.length() > 0) {
      // This removes the script and the hyphen before it: "zh-Hant-TW" becomes "zh-TW". The first
      // occurrence of the text is the one removed, and a script at index 0 is left in place.
      int eIndex = tag.indexOf(script);
      if (eIndex > 0) {
        tag = tag.substring(0, eIndex - 1)
            + tag.substring(eIndex + script.length(), tag.length());
      }
    }

    // find the best matching known locale for this tag
    String preferred = defaultRange.getBestMatch(tag);

    // extract the relevant information from the tag
    String language = getSubtag(LANGUAGE, preferred);
    String region = getSubtag(REGION, preferred);
    boolean hasVariant = hasSubtagType(VARIANT, preferred);
    // Private-use text takes the variant slot when there is no variant: "th-TH-x-th" gives variant
    // "TH".
    String variant = getSubtag(hasVariant ? VARIANT
        : PRIVATE_USE, preferred);

    // return a decent Locale
    return new Locale(language, region, variant.toUpperCase(Locale.US));
  }

  /**
   * Provides the most standard form of a language tag in
   * accordance with RFC 3066. The tag will consist of the
   * language and, if present, the country of the locale.
   *
   * <p>If the variant tag is non-empty, it appears in lowercase after a
   * PRIVATE_USE extension code (x).
   *
   * @param locale
   *            a Java {@code Locale} object to convert.
   *
   * @return the tag corresponding to the locale supplied.
   */
  public static String toTag(final Locale locale) {
    if (locale == null) {
      return "";
    }

    StringBuffer buffer = new StringBuffer();
    buffer.append(locale.getLanguage());

    if (locale.getCountry().length() > 0) {
      buffer.append('-');
      buffer.append(locale.getCountry());
    }

    if (locale.getVariant().length() > 0) {
      // The variant is written as private use, which is the reverse of how toLocale reads it.
      buffer.append("-x-");
      buffer.append(locale.getVariant()
          .toLowerCase(Locale.US));
    }

    return buffer.toString();
  }

  /**
   * Retrieve the tag corresponding to the default Java locale.
   *
   * @return the tag corresponding to the current locale (as set by
   * <code>Locale.getDefault()</code>).
   */
  public static String getDefaultTag() {
    return toTag(Locale.getDefault());
  }

  /**
   * Is one of the supplied tags a prefix of the other and therefore a
   * potential match? Both tags are canonicalized first. Tags of equal length
   * match if they are equal, ignoring case; otherwise the longer tag must
   * begin with the shorter one followed by a hyphen.
   *
   * <p>For example, {@code isPrefixMatch("en-us", "en")} and
   * {@code isPrefixMatch("en", "en-US")} both return {@code true}.
   *
   * @param languageTag
   *            the language tag that is compared to the range
   *            passed in.
   *
   * @param range
   *            the range compared with the input language.
   *
   * @return {@code true} if one tag is a prefix of the other
   *         and {@code false} otherwise.
   */
  public static boolean isPrefixMatch(final String languageTag,
      final String range) {
    // look for a prefix match in the new format
    String tag = canonicalizeTag(languageTag);
    String subRange = canonicalizeTag(range);

    int tlen = tag.length();
    int rlen = subRange.length();

    // if the range is longer, check whether the tag is a prefix of it
    if (rlen > tlen) {
      String temp = subRange;
      subRange = tag;
      tag = temp;
    } else {
      if (rlen == tlen) {
        return tag.equalsIgnoreCase(subRange);
      }
    }

    // The hyphen stops "en" from matching "eng".
    return tag.startsWith(subRange + '-');
  }

  /**
   * Compares two tags subtag by subtag.
   *
   * <p>Tags enter this method in a form that is almost certainly not
   * canonicalized, so they are first processed by
   * <code>canonicalizeTag</code>.
   *
   * <p>The subtags are compared ignoring case, so <code>en-US</code> and
   * <code>en-us</code> are the same.
   *
   * @param tag1
   *            the first RFC 3066 language tag to compare.
   *
   * @param tag2
   *            the second RFC 3066 language tag to compare.
   *
   * @return an integer corresponding to the ordering of these tokens.
   *         Identical tokens return 0; the first token appears earlier if
   *         it returns a negative value and appears later if it returns a
   *         positive number.
   */
  public static int compareTags(final String tag1, final String tag2) {
    String canon1 = canonicalizeTag(tag1);
    LanguageSubtag[] subtags1 = parseSubtags(canon1);

    String canon2 = canonicalizeTag(tag2);
    LanguageSubtag[] subtags2 = parseSubtags(canon2);

    // Unparseable tags sort before all parseable ones, and two unparseable tags compare equal.
    if (subtags1 == null && subtags2 == null) {
      return 0;
    }

    if (subtags1 == null) {
      return -1;
    }

    if (subtags2 == null) {
      return 1;
    }

    for (int i = 0; i < subtags1.length; i++) {
      if (i > subtags2.length - 1) {
        return 1;
      }

      int ncresult =
          subtags1[i].value.compareToIgnoreCase(
              subtags2[i].value);
      if (ncresult != 0) {
        return ncresult;
      }
    }

    if (subtags2.length > subtags1.length) {
      return -1;
    }
    return 0;
  }

  /**
   * Compare the input language to the current default locale using the
   * language and country tags. The variant is ignored for comparison.
   *
   * @param languageTag
   *            the RFC 3066 language tag to compare.
   *
   * @return 0 if the language and country code match, ignoring case; 1 if
   * the tag is {@code null}; otherwise the result of a case-insensitive
   * comparison of the language and country codes.
   */
  public static int compareToCurrentLocale(final String languageTag) {
    // With no country, current becomes "en-", which only equals tags that also lack a region.
    String locale = getDefaultTag();

    if (languageTag == null) {
      return 1;
    }

    // match locale parts
    String currentLanguage = getSubtag(LANGUAGE, locale);
    String currentCountry = getSubtag(REGION, locale);
    String current = currentLanguage + "-" + currentCountry;

    String tagLanguage = getSubtag(LANGUAGE, languageTag);
    String tagCountry = getSubtag(REGION, languageTag);
    String withIdentity = tagLanguage + "-" + tagCountry;
    return current.compareToIgnoreCase(withIdentity);
  }

  /**
   * Returns the language tag mapped to the given LCID.
   *
   * @param id the LCID to convert.
   *
   * @return the language tag corresponding to the id, or the empty string
   * if there is none.
   */
  public static String getNameForLcid(final int id) {
    if (id < 0) {
      return "";
    }

    // Lazily loaded without locking; concurrent first calls may each build the map.
    if (lcidMap == null) {
      loadLcidMappings();
    }

    Integer lcid = Integer.valueOf(id);
    if (lcidMap.containsKey(lcid)) {
      return (String) lcidMap.get(lcid);
    } else {
      return "";
    }
  }

  /**
   * Find the LCID matching the language tag. Only LCIDs with a sublanguage
   * part are considered; without an exact match, the longest prefix match
   * is used.
   *
   * @param name the language tag to convert to an LCID.
   *
   * @return the matching LCID, 1033 if none matches, or zero if the name is
   * empty.
   */
  public static int getLcid(final String name) {
    if (name == null || name.length() == 0) {
      return 0;
    }

    if (lcidMap == null) {
      loadLcidMappings();
    }

    int best = 1033;
    String cmp = "";

    Iterator iter = lcidMap.keySet().iterator();
    while (iter.hasNext()) {
      Integer key = (Integer) iter.next();
      // Keys with a zero high byte are the language-only entries added by loadLcidMappings, and
      // they are skipped. The default of 1033 is returned when nothing else matches.
      if ((key.intValue() & 0xFF00) == 0) {
        continue;
      }

      String temp = (String) lcidMap.get(key);
      if (name.equalsIgnoreCase(temp)) {
        return key.intValue();
      }

      // The longest matching tag wins: for "en-US-x", "en-US" beats "en".
      if (isPrefixMatch(temp, name) && temp.length() > cmp.length()) {
        best = key.intValue();
        cmp = temp;
      }
    }
    return best;
  }

  /**
   * Loads the LCID mappings from the resource bundle and adds the primary
   * language of each tag under the language part of its LCID.
   */
  private static void loadLcidMappings() {
    lcidMap = new Hashtable();

    ResourceBundle map = ResourceBundle.getBundle(
        "com.amazon.ebook.util.resources.LcidMappings");
    Enumeration enu = map.getKeys();
    while (enu.hasMoreElements()) {
      String key = (String) enu.nextElement();
      // Integer.decode accepts the value in hexadecimal ("0x0409") or decimal form.
      int lcid = Integer.decode(map.getString(key)).intValue();

      lcidMap.put(Integer.valueOf(lcid), key);

      // The low byte of an LCID is its primary language, so 0x0409 also registers 0x09. The first
      // tag seen for that byte keeps it.
      if (!lcidMap.containsKey(Integer.valueOf(lcid & 0x00FF))) {
        String subkey = getSubtag(LANGUAGE, key);
        if (subkey != null) {
          lcidMap.put(Integer.valueOf(lcid & 0x00FF), subkey);
        }
      }
    }
  }

  /**
   * For a given language return the text direction of the language.
   * @param languageTag the tag being queried.
   * @return the text direction of the language.
   */
  public static TextDirection getTextDirection(final String languageTag) {
    String direction =
        ULocale.forLocale(toLocale(languageTag))
            .getCharacterOrientation();
    // The orientation name is compared to the enum's name, so only the exact text "right-to-left"
    // gives RIGHT_TO_LEFT.
    if (direction.equals(TextDirection.RIGHT_TO_LEFT.name())) {
      return TextDirection.RIGHT_TO_LEFT;
    } else {
      return TextDirection.LEFT_TO_RIGHT;
    }
  }

  /**
   * Returns the primary subtag of the given language tag. If the tag is
   * not well-formed, the tag is simply returned.
   * @param languageTag a language tag.
   * @return the primary language or the tag passed in if it is not well-formed.
   */
  public static String getLanguage(final String languageTag) {
    if (languageTag == null || languageTag.length() == 0) {
      return "";
    }

    if (!isWellFormedTag(languageTag)) {
      return languageTag;
    }

    String language = canonicalizeTag(languageTag);
    return getSubtag(LANGUAGE, language);
  }

  /**
   * Returns the tag that is preferred from the supplied one and does not
   * remove any variants. The preferred form is provided by
   * {@link LocaleTags}.
   *
   * @param tag
   *            the tag to convert to a preferred form; not necessarily
   *            canonicalized.
   *
   * @return the same tag or the tag for which this tag is preferred.
   */
  public static String toPreferredTag(final String tag) {
    if (tag == null || tag.length() == 0) {
      return tag;
    }

    return LocaleTags.getInstance()
        .canonicalize(tag, false);
  }

  /**
   * Enum for available text directions.
   */
  public static class TextDirection extends EnumBase {
    /** a representation of left to right text. */
    public static final TextDirection LEFT_TO_RIGHT =
        new TextDirection(
            "left-to-right");

    /** a representation of right to left text. */
    public static final TextDirection RIGHT_TO_LEFT =
        new TextDirection(
            "right-to-left");

    // Private constructor
    private TextDirection(final String aName) {
      super(aName);
    }

    /**
     * Returns an array containing all enumerated values. This method may
     * be used to iterate over the values of an enumerated 
     * type as follows:
     * <blockquote><pre>
     * for (MyEnum c : MyEnum.all()) {
     * 	...
     * }</pre></blockquote>
     * @return an array containing all enumerated values. */
    public static TextDirection[] all() {
      return (TextDirection[]) fillValues(
          TextDirection.class, new TextDirection[getCount(TextDirection.class)]);
    }

    /**
     * Search the EnumBase descendant for the enumeration 
     * constant.
     * @param aName The value to search for.
     * @return <code>The EnumBase descendant</code> 
     * constant with the name aName. */
    public static TextDirection fromName(final String aName) {
      return (TextDirection) valueOf(TextDirection.class, aName);
    }
  }
}
