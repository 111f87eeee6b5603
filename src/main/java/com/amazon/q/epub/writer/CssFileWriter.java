package com.amazon.q.epub.writer;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.CssFile;
import com.amazon.l.d.b.Rule;
import com.amazon.conversion.errors.MessageCode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Write css content to a <code>.css</code> file.
 * 
 */
public class CssFileWriter extends CssFile {


  public CssFileWriter(final String absolutePath, final String relativePath, final String name) {
    super(absolutePath, relativePath, name);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("checkstyle:executablestatementcount")
  @Override
  public void write() throws ProcessingException {
    logger.info(MessageCode.YJEPUBEDITINGSDK_WRITING_CSS_FILE, getAbsolutePath());
    final StringBuilder sb = new StringBuilder();
    
    // Concatenate the serialized rules.
    for (final Rule rule : rules) {
      sb.append(rule.toString());
    }
    
    String contentStr = sb.toString();

    // Normalization runs on the whole concatenated text, so each replacement below reaches every
    // rule at once.
    contentStr = normalizeCss(contentStr);

    try (final OutputStream fileOut = new FileOutputStream(getAbsolutePath())) {
      // getBytes() with no argument encodes with the platform default charset.
      fileOut.write(contentStr.getBytes());
    } catch (IOException e) {
      throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_CSS_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }
  }

  String normalizeCss(String css) {
    // This replaces every occurrence of "direction" in the text, not only property names.
    css = css.replaceAll("direction", "dir");

    // Replace single quotes with double quotes.
    css = css.replaceAll("'", "\"");

    // Quoting runs after single quotes have become double quotes, so names wrapped in either kind of
    // quotes count as quoted.
    css = quoteFontFamily(css);

    css = fixFontSize(css);
    
    return css;
  }


  /**
   * Replaces non-positive font sizes with 0 and rewrites sizes in exponent notation
   * as fixed-point values.
   * @param css the css text
   * @return the adjusted css text
   */
  private String fixFontSize(String css) {
    // "." stops at a line break, so each match runs from "font-size" to the last ";" on its line.
    final ArrayList<String> fontSizeLines = findMatches("font-size.*;",css);
    for ( final String fontSizeLine : fontSizeLines) {
    
      if (fontSizeLine.isEmpty()) {
        continue;
      }
  
      if (fontSizeLine.length() < 1) {
        continue;
      }
      // Get Substring
      final String propValue = fontSizeLine.substring("font-size: ".length(), fontSizeLine.length()-1).trim();
      
      final Pattern p = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?");
      final Matcher matcher = p.matcher(propValue);
      if (!matcher.find()) {
        continue;
      }
      final String propSize = matcher.group(0);
  
      try {
        final double d = Double.parseDouble(propSize);
  
        // Rounds to five decimals. For example, 1.2e-1 gives "0.12000", and 1e-7 gives "0.00000",
        // which the next check turns into "0".
        final String round = new DecimalFormat("0.00000").format(d);
  
        if (Double.parseDouble(round) <= 0) {
          // Only the number inside this declaration is changed.
          css = css.replace(fontSizeLine, fontSizeLine.replaceFirst(Pattern.quote(propSize), "0"));
          continue;
        }
  
        // Only numbers in exponent notation are rewritten.
        if ( !(propSize.contains("E") || propSize.contains("e"))) {
          continue;
        }
                
        // Replace the exponent notation with the fixed-point value.
        css = css.replace(propSize, round);
  
      } catch(final NumberFormatException nfe) {
        continue;
      }
  
    }
    return css;
  }

  /**
   * Wraps font-family names that contain spaces in double quotes.
   * 
   * @param css the css text
   * @return the adjusted css text
   */
  private String quoteFontFamily(String css) {
    final ArrayList<String> fontFamilyLines = findMatches("font-family.*;",css);
    for ( final String fontFamilyLine : fontFamilyLines) {
    
      String fontList = "";
    
      if (fontFamilyLine.isEmpty()) {
        continue;
      }

      // 13 is the length of "font-family: ", so shorter matches cannot hold a value.
      if (fontFamilyLine.length() < 13) {
        continue;
      }
    
      // Get Substring
      fontList = fontFamilyLine.substring("font-family: ".length(), fontFamilyLine.length()-1).trim();
      if (fontList.contains(",")) {
        final String[] fonts = fontList.split(",");
        for (int i=0; i<fonts.length; i++){
          final String font = fonts[i].trim();

          // For example, "Times New Roman, serif" becomes "\"Times New Roman\", serif". " serif"
          // only has a space before the name, so it stays unquoted.
          if ( font.contains(" ") ) {
            // Quote the name unless it is already quoted
            if (! (font.startsWith("\"") && font.endsWith("\"")) ) {
              fonts[i] = fonts[i].replace(font, "\"" + font + "\"");
            }
          }
        }
        // The names are not trimmed before joining, so the original spacing after each comma is
        // kept.
        css = css.replace(fontList, String.join(",", fonts));
        continue;
      }

      if (fontList.contains(" ")) {
        if (fontList.startsWith("\"") && fontList.endsWith("\"")) {
          return css;
        }
        css = css.replace(fontList, "\"" + fontList + "\"");
      }

    }
    return css;
  }
  
  /**
   * Returns distinct matches in order of first appearance, or an empty list when nothing matches.
   */
  private ArrayList<String> findMatches(String patternStr, String lookIn) {
    final Pattern pattern = Pattern.compile(patternStr);
    final Matcher matcher = pattern.matcher(lookIn);
    ArrayList<String> results = new ArrayList<String>();
    while (matcher.find()) {
      String result = matcher.group(0);
      if (!results.contains(result)) {
        results.add(result);
      }
    }
    return results;
  }

}
