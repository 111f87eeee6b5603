/*
 * Enumerates three outcomes: no SVG tag found, or an SVG tag whose pattern mismatched or matched.
 */
package com.amazon.css.encoding;

public enum SvgMatchResult {

  NO_SVG_TAG_FOUND,
  SVG_WITH_PATTERN_MISMATCH,
  SVG_WITH_PATTERN_MATCH

}
