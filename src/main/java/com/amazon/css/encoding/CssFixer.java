/*
 * Declares a CSS rewriting service: it takes CSS from a Reader, a String or a File pair, reports
 * which kinds of fix were applied, and carries encoding, size-factor and exclusion settings.
 */
package com.amazon.css.encoding;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Set;

public interface CssFixer {

  String fixCss(Reader cssContent) throws IOException;

  boolean fixFile(File in, File out) throws IOException;

  String fixCss(String css);

  boolean isFontSizeFixed();

  boolean isFontFamilyFixed();

  boolean isColorFixed();

  String getEncoding();

  void setEncoding(String encoding);

  double getPtFactor();

  void setPtFactor(double factor);

  double getPxFactor();

  void setPxFactor(double factor);

  double getBaseSize();

  void setBaseSize(double factor);

  /**
   * Each exclusion is a whole font-family list held as an ArrayList of names, so the set holds
   * several such lists.
   */
  void setExclusions(Set<ArrayList<String>> fontFamilies);

  void setVerbose(boolean verbose);

}
