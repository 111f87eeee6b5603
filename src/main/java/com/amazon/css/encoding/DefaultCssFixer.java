package com.amazon.css.encoding;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import com.amazon.css.encoding.FontFixer.FontFixup;
import com.amazon.css.CssColor;
import com.amazon.css.FontUsageCollector;

/**
 * Applies font-size, font-family and colour fixups to CSS text. The fixed flags are set when a
 * change is made and are never cleared after construction, so they accumulate across calls on one
 * instance.
 */
public class DefaultCssFixer implements CssFixer {

  /** scale factor for point sizes */
  private double ptFactor;

  /** scale factor for absolute pixel sizes */
  private double pxFactor;

  /** default encoding for converting CSS bytes to String */
  private String encoding;

  /** base size for font units */
  private double baseSize;

  /** the nominal size of rem, a relative size unit defined in CSS3 */
  private static final double DEFAULT_REM_SIZE = 12.;

  /** the nominal size of px */
  private static final double DEFAULT_PX_SIZE = 16.;

  /** the default encoding */
  private static final String DEFAULT_ENCODING = "UTF-8";

  private static final String REM_UNIT = "rem";
  private static final String PT_UNIT = "pt";
  private static final String PX_UNIT = "px";

  /** a pattern for finding `font-size` entries */
  private static final Pattern FONT_SIZE_PATTERN = Pattern.compile(
      "font-size\\s*:\\s*" +
          "([+]?\\d*[.]?\\d*)" +
          "(?:" +
          "(pt|px|rem)" +
          "|" +
          "(xx-small|x-small|small|medium|large|x-large|xx-large)" +
          ")" +
          "(?:\\s*!\\s*+important)?\\s*" +
          "(?:[}|;|\"]|\\z)");

  /**
   * Group 2 is the family list and group 4 the terminator; group 5 is set only when the terminator
   * is a semicolon, so the caller can tell whether to consume it.
   */
  private static final Pattern FONT_FAMILY_PATTERN = Pattern.compile(
      "(font-family)\\s*:" +
          "(\\s*((?:[\"']|&quot;|&#34;|&#x22;)?.*?(?:[\"']|&quot;|&#34;|&#x22;)?\\s*[,]?)+)" +
          "(?:\\s*!\\s*+important)?" +
          "\\s*([}|\"']|(;)|\\z)");

  private static final Pattern FONT_FACE_PATTERN = Pattern.compile(
      "@font-face\\s*[{][^}]*[}]");

  /**
   * Matches any property ending in "color", including "background-color"; callers reject matches
   * not preceded by whitespace, ';' or '{'.
   */
  private static final Pattern COLOR_PATTERN = Pattern.compile(
      "(color)" +
          "\\s*:\\s*(.+?)" +
          "(?:\\s++!\\s*+important)?" +
          "\\s*([}|\"']|(;)|\\z)");

  private static final Pattern BACKGROUND_PATTERN = Pattern.compile(
      "(background)" +
          "\\s*:\\s*(.+?)" +
          "(?:\\s++!\\s*+important)?" +
          "\\s*([}|\"']|(;)|\\z)");

  private static final Pattern BACKGROUND_COLOR_PATTERN = Pattern.compile(
      "(background-color)" +
          "\\s*:\\s*(.+?)" +
          "(?:\\s*!\\s*+important)?" +
          "\\s*([}|\"']|(;)|\\z)");

  private static final String FONT_STYLE_VALUES = "normal|italic|oblique";
  private static final String FONT_WEIGHT_VALUES = "normal|bold(?:er)?|lighter|100|200|300|400|500|600|700|800|900";
  private static final String FONT_VARIANT_VALUES = "normal|small-caps";
  private static final String NUMBER_REGEX = "[+]?\\d*[.]?\\d*";
  private static final String LENGTH_OPT_REGEX = NUMBER_REGEX + "(?:pt|px|rem|%|em)?";
  private static final String LENGTH_REGEX = NUMBER_REGEX + "(?:pt|px|rem|%|em)";
  /**
   * Group 3 is the size and group 4 the family list; only group 4 is replaced by the caller.
   */
  private static final Pattern FONT_SHORTHAND_PATTERN = Pattern.compile(
      "(font)" +
          "\\s*:\\s*(" +

          "(?:(?:" + FONT_STYLE_VALUES + "|" + FONT_WEIGHT_VALUES + "|" + FONT_VARIANT_VALUES + ")\\s*)*" +
          ")" +

          "((?:" + LENGTH_REGEX + ")|(?:xx-small|x-small|small|medium|large|x-large|xx-large))" +
          "\\s*[/]?\\s*(?:" + LENGTH_OPT_REGEX + ")?" +

          "(\\s*(?:(?:[\"']|&quot;|&#34;|&#x22;)?.*?(?:[\"']|&quot;|&#34;|&#x22;)?\\s*[,]?)+?)" +
          "(\\s*!\\s*+important)?" +
          "\\s*([}\"']|;|\\z)");

  private static final List<String> NAMED_SIZES = Arrays.asList("xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large");
  /**
   * Parallel to NAMED_SIZES by index; for example, "large" maps to 1.20.
   */
  private static final List<Double> NAMED_SIZE_FACTORS = Arrays.asList(0.60, 0.75, 0.88, 1.00, 1.20, 1.50, 2.00);

  private Set<FontFixup> fixes;

  /** list of font families to not change */
  private Set<ArrayList<String>> exclusions;

  /** was the font-size fixed in the last fix */
  private boolean fontSizeFixed;

  /** was the font-family fixed in the last fix */
  private boolean fontFamilyFixed;

  /** was the font-color fixed in the last fix */
  private boolean colorFixed;

  /** output verbosity **/
  private boolean verbose;

  public DefaultCssFixer(Set<FontFixup> fixes) {
    initialize(fixes);
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#fixCss(java.io.Reader)
   */
  @Override
  public String fixCss(Reader css) throws IOException {
    final String cssStr = IOUtils.toString(css);
    return fixCss(cssStr);
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#fixFile(java.io.File, java.io.File)
   */
  @Override
  public boolean fixFile(File in, File out) throws IOException {
    final String cssStr = FileUtils.readFileToString(in, encoding);
    final String fixedCssStr = fixCss(cssStr);
    // Reference comparison on purpose: fixCss returns the same instance when nothing changed, and
    // the file is rewritten unless both that holds and out is the same File object as in.
    if (cssStr == fixedCssStr && in == out) {
      return false;
    }

    FileUtils.writeStringToFile(out, fixedCssStr, encoding);
    return true;
  }

  /**
   * Change all the font-size units to `rem` if the units used in the
   * original file do not match the desired units.
   *
   * @param css the CSS string to change
   * @return a CSS string with font-size fixes or 'css' if no fixes were made
   */
  private String fixFontSize(String css) {
    // Matching runs on a lowercased copy while text is copied from the original. This relies on
    // toLowerCase keeping the length the same, so offsets still line up.
    final String cssLower = css.toLowerCase();
    final Matcher m = FONT_SIZE_PATTERN.matcher(cssLower);
    boolean changed = false;
    StringBuilder result = null;
    int pos = 0, group;
    int end = css.length();

    while (m.find()) {
      final String sizeStr = m.group(1);
      Double size = null;
      double baseSize = this.baseSize;

      // An empty or malformed number leaves size null, and the match is then handled as a named
      // size.
      try {
        size = Double.valueOf(sizeStr);
      }
      catch (Exception e) {}

      if (size != null) {
        final String unit = m.group(group = 2);

        if (PT_UNIT.equals(unit)) {
          baseSize *= ptFactor;
        }
        else if (PX_UNIT.equals(unit)) {
          baseSize *= pxFactor;
        }
        else {
          // A rem value with a base size of 1 would come out unchanged, so it is skipped.
          if (Math.abs(baseSize - 1.) < 1e-10) {
            continue;
          }
        }
      }
      else {
        final String namedSize = m.group(group = 3);
        if (namedSize == null) {
          continue;
        }
        final int i = NAMED_SIZES.indexOf(namedSize);
        if (i == -1) {
          continue;
        }
        // A named size becomes a rem-nominal value scaled by ptFactor, just as pt is. With the
        // defaults, "large" gives 12 * 1.2 / 12 = 1.2rem.
        size = DEFAULT_REM_SIZE * NAMED_SIZE_FACTORS.get(i);
        baseSize *= ptFactor;
      }

      if (baseSize <= 0.) {
        continue;
      }

      // With the defaults, 24pt gives 24 / (1 * 12) = 2rem and 32px gives 32 / 16 = 2rem; the
      // result is rounded to two decimals.
      final double newSize = size / baseSize;
      changed = true;
      fontSizeFixed = true;

      final int start = m.start(1);
      if (null == result) {
        result = new StringBuilder(end + 3);
      }

      // Only the number and unit are replaced, so "!important" and the terminator are kept.
      result.append(css.substring(pos, start)).append(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(newSize)).append("rem");
      pos = m.end(group);
    }

    if (!changed) {
      return css;
    }

    result.append(css.substring(pos, end));

    return result.toString();
  }

  /**
   * Remove occurrences of font-family declarations, unless the font list has
   * been selected for exclusion or the declaration is inside an
   * {@code @font-face} block.
   *
   * @param css the CSS content to process
   * @return the CSS content with fonts removed, or "css" if no change
   */
  private String removeFontFamilies(String css) {
    final String cssLower = css.toLowerCase();
    final Matcher m = FONT_FAMILY_PATTERN.matcher(cssLower);
    final Matcher faceFonts = FONT_FACE_PATTERN.matcher(cssLower);
    boolean changed = false;
    StringBuilder result = null;
    int pos = 0;
    final int end = css.length();

    while (m.find()) {
      // Prevents matching inside longer property names, for example a custom property ending in
      // "font-family".
      if (m.start(1) != 0) {
        final char prevChar = cssLower.charAt(m.start(1) - 1);
        if (!(Character.isWhitespace(prevChar) || prevChar == ';' || prevChar == '{')) {
          continue;
        }
      }

      boolean faceFont = false;
      final String matched = m.group(2);
      final ArrayList<String> fonts = FontUsageCollector.splitFamilies(matched);

      // skip if it is to be excluded
      boolean isExcluded = false;
      // The loop does not stop at the first hit, but the outcome is the same.
      for (final ArrayList<String> exclusion : exclusions) {
        if (FontUsageCollector.sameFamilies(exclusion, fonts)) {
          isExcluded = true;
        }
      }
      if (isExcluded) {
        continue;
      }

      // check for @font-face
      faceFonts.reset();

      while (faceFonts.find()) {
        if (faceFonts.start() < m.start() &&
            faceFonts.end() >= m.end()) {
          faceFont = true;
          break;
        }
      }
      if (faceFont) {
        continue;
      }

      changed = true;
      fontFamilyFixed = true;

      int start = m.start(1);
      if (start == -1) {
        start = 0;
      }

      if (null == result) {
        result = new StringBuilder(end);
      }

      result.append(css.substring(pos, start));

      // A semicolon terminator is removed with the declaration. Otherwise the terminator character
      // itself ('}' or a quote) is kept by backing up one.
      if (m.group(5) != null) {
        pos = m.end(5);
      }
      else {
        pos = m.end(4);
        // check if last character is a quote and if yes make sure that you take only the length of that character
        if (m.group(4).length() != 0) {
          pos -= 1;
        }
      }
    }

    if (!changed) {
      return css;
    }

    if (pos < end) {
      result.append(css.substring(pos, end));
    }

    return result.toString();
  }

  /**
   * Replace occurrences of font-family values in font shorthand declarations
   * with the empty string '""'
   *
   * @param css the CSS content to process
   * @return the CSS content with replaced fonts, or "css" if no change
   */
  private String blankFontShorthandFamily(String css) {
    final String cssLower = css.toLowerCase();
    final Matcher m = FONT_SHORTHAND_PATTERN.matcher(cssLower);
    boolean changed = false;
    StringBuilder result = null;
    int pos = 0;
    final int end = css.length();

    while (m.find()) {
      final String whole = m.group();
      final String matched = m.group(4);

      if (m.start(1) != 0) {
        final char prevChar = cssLower.charAt(m.start(1) - 1);
        if (!(Character.isWhitespace(prevChar) || prevChar == ';' || prevChar == '{')) {
          continue;
        }
      }

      // An excluded family list keeps its shorthand unchanged.
      final ArrayList<String> fonts = FontUsageCollector.splitFamilies(matched);

      // skip if it is to be excluded
      boolean isExcluded = false;
      for (final ArrayList<String> exclusion : exclusions) {
        if (FontUsageCollector.sameFamilies(exclusion, fonts)) {
          isExcluded = true;
        }
      }
      if (isExcluded) {
        continue;
      }

      changed = true;
      fontFamilyFixed = true;

      int start = m.start(4);
      if (start == -1) {
        start = 0;
      }

      if (null == result) {
        result = new StringBuilder(end);
      }

      result.append(css.substring(pos, start));

      // The families are replaced with an empty quoted string, so the shorthand keeps its size.
      result.append("\"\"");
      pos = m.end(4);
    }

    if (!changed) {
      return css;
    }

    if (pos < end) {
      result.append(css.substring(pos, end));
    }

    return result.toString();
  }

  /**
   * Remove color elements if they are dark
   *
   * @param css the CSS content to process
   * @return the CSS content with color removal, or "css" if no change
   */
  public String removeColors(String css) {
    final String cssLower = css.toLowerCase();
    final Matcher m = COLOR_PATTERN.matcher(cssLower);
    int pos = 0;
    int i = 0;
    boolean changed = false;
    StringBuilder result = null;

    while (m.find()) {
      if (m.start(1) != 0) {
        final char prevChar = cssLower.charAt(m.start(1) - 1);
        if (!(Character.isWhitespace(prevChar) || prevChar == ';' || prevChar == '{')) {
          continue;
        }
      }

      final String fontColorValue = m.group(2);
      final String semiColonChar = m.group(4);

      // Only colours that CssColor judges dark are removed; lighter colours are kept.
      final Color rgb = CssColor.parse(fontColorValue, ",");
      if (CssColor.isDark(rgb)) {
        changed = true;
        colorFixed = true;
        if (result == null) {
          result = new StringBuilder(cssLower.length());
        }
        result.append(css.substring(pos, m.start(1)));
        if (semiColonChar != null) {
          pos = m.end(4);
        }
        else {
          pos = m.end(3);
          // check if last character is a quote and if yes make sure that you take only the length of that character
          if (m.group(3).length() != 0) {
            pos -= 1;
          }
        }
      }
    }

    if (!changed) {
      return css;
    }

    if (pos < css.length()) {
      result.append(css.substring(pos, css.length()));
    }

    return result.toString();
  }

  /**
   * Remove white background elements
   *
   * @param css the CSS content to process
   * @return the CSS content with only non-white backgrounds, or "css" if no change
   */
  public String removeWhiteBackgrounds(String css) {
    final String cssLower = css.toLowerCase();
    final Matcher m = BACKGROUND_PATTERN.matcher(cssLower);
    int pos = 0;
    int i = 0;
    boolean changed = false;
    StringBuilder result = null;

    while (m.find()) {
      if (m.start(1) != 0) {
        final char prevChar = cssLower.charAt(m.start(1) - 1);
        if (!(Character.isWhitespace(prevChar) || prevChar == ';' || prevChar == '{')) {
          continue;
        }
      }
      // Only an exact white value causes removal; shorthand values containing an image or other
      // parts will not parse as white.
      final String bgValue = m.group(2).trim();
      final String semiColonChar = m.group(4);

      final Color rgb = CssColor.parse(bgValue, ",");
      if (Color.WHITE.equals(rgb)) {
        changed = true;
        colorFixed = true;
        if (result == null) {
          result = new StringBuilder(cssLower.length());
        }
        result.append(css.substring(pos, m.start(1)));
        if (semiColonChar != null) {
          pos = m.end(4);
        }
        else {
          pos = m.end(3);
          // check if last character is a quote and if yes make sure that you take only the length of that character
          if (m.group(3).length() != 0) {
            pos -= 1;
          }
        }
      }
    }

    if (!changed) {
      return css;
    }

    if (pos < css.length()) {
      result.append(css.substring(pos, css.length()));
    }

    return result.toString();
  }

  /**
   * Remove white background-color elements
   *
   * @param css the CSS content to process
   * @return the CSS content with only non-white background colors, or "css" if no change
   */
  public String removeWhiteBackgroundColors(String css) {
    final String cssLower = css.toLowerCase();
    final Matcher m = BACKGROUND_COLOR_PATTERN.matcher(cssLower);
    int pos = 0;
    int i = 0;
    boolean changed = false;
    StringBuilder result = null;

    while (m.find()) {
      if (m.start(1) != 0) {
        final char prevChar = cssLower.charAt(m.start(1) - 1);
        if (!(Character.isWhitespace(prevChar) || prevChar == ';' || prevChar == '{')) {
          continue;
        }
      }

      final String bgValue = m.group(2).trim();
      final String semiColonChar = m.group(4);

      final Color rgb = CssColor.parse(bgValue, ",");
      if (Color.WHITE.equals(rgb)) {
        changed = true;
        colorFixed = true;
        if (result == null) {
          result = new StringBuilder(cssLower.length());
        }
        result.append(css.substring(pos, m.start(1)));
        if (semiColonChar != null) {
          pos = m.end(4);
        }
        else {
          pos = m.end(3);
          // check if last character is a quote and if yes make sure that you take only the length of that character
          if (m.group(3).length() != 0) {
            pos -= 1;
          }
        }
      }
    }

    if (!changed) {
      return css;
    }

    if (pos < css.length()) {
      result.append(css.substring(pos, css.length()));
    }

    return result.toString();
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#fixCss(java.lang.String)
   */
  @Override
  public String fixCss(String css) {
    // nothing to do if css is blank
    if (StringUtils.isBlank(css)) {
      return css;
    }

    // The order is fixed: sizes first, then families (full declarations before shorthands), then
    // colours. Each step takes the previous step's output.
    if (fixes.contains(FontFixer.FontFixup.FIX_FONT_SIZE)) {
      css = fixFontSize(css);
    }

    if (fixes.contains(FontFixer.FontFixup.FIX_FONT_FAMILY)) {
      css = removeFontFamilies(css);
      css = blankFontShorthandFamily(css);
    }

    if (fixes.contains(FontFixer.FontFixup.FIX_FONT_COLOR)) {
      css = removeColors(css);
      css = removeWhiteBackgrounds(css);
      css = removeWhiteBackgroundColors(css);
    }
    return css;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#getEncoding()
   */
  @Override
  public String getEncoding() {
    return encoding;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#setEncoding(java.lang.String)
   */
  @Override
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#getPtFactor()
   */
  @Override
  public double getPtFactor() {
    return ptFactor;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#setPtFactor(double)
   */
  @Override
  public void setPtFactor(double factor) {
    ptFactor = factor;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#getPxFactor()
   */
  @Override
  public double getPxFactor() {
    return pxFactor;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#setPxFactor(double)
   */
  @Override
  public void setPxFactor(double factor) {
    pxFactor = factor;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#getBaseSize
   */
  @Override
  public double getBaseSize() {
    return baseSize;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#setBaseSize
   */
  @Override
  public void setBaseSize(double newBaseSize) {
    // Zero or negative values are ignored, which keeps the division in fixFontSize well defined.
    if (newBaseSize <= 0.) {
      return;
    }

    baseSize = newBaseSize;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#isFontSizeFixed()
   */
  @Override
  public boolean isFontSizeFixed() {
    return fontSizeFixed;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#isFontFamilyFixed()
   */
  @Override
  public boolean isFontFamilyFixed() {
    return fontFamilyFixed;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#isColorFixed()
   */
  @Override
  public boolean isColorFixed() {
    return colorFixed;
  }

  /*
   * (non-Javadoc)
   *
   * @see CssFixer#setExclusions(java.util.Set)
   */
  @Override
  public void setExclusions(Set<ArrayList<String>> exclusions) {
    this.exclusions = exclusions;
  }


  /*
   * (non-Javadoc)
   *
   * @see CssFixer#setVerbose(boolean)
   */
  @Override
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  /**
   * Initialize default values.
   */
  private void initialize(Set<FontFixup> fixes) {

    encoding = DEFAULT_ENCODING;

    // By default pt is scaled by the rem-nominal size (12) and px by 16.
    ptFactor = DEFAULT_REM_SIZE;
    pxFactor = DEFAULT_PX_SIZE;
    baseSize = 1.;

    this.fixes = fixes;
    exclusions = new HashSet<ArrayList<String>>();

    verbose = false;

    fontSizeFixed = false;
    fontFamilyFixed = false;
    colorFixed = false;
  }
}
