/*
 * Collects the element names, attribute names, style separators and transform keywords that the
 * SVG converter matches text against, plus a set of tags that produce no output. All values are
 * compile-time constants, so the switch statements in SvgConverter and SvgPropertyParser can use
 * them as case labels; matching there is exact and case-sensitive.
 */
package com.amazon.svg.convert;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains constants related to and used in svg to KVG conversion.
 */
public final class SvgConstants {
   public static final String TAG_SVG = "svg";
   public static final String TAG_DEFS = "defs";
   public static final String TAG_PATH = "path";
   public static final String TAG_AFTER_PATH = "";
   public static final String TAG_USE = "use";
   public static final String TAG_RECT = "rect";
   public static final String TAG_LINE = "line";
   public static final String TAG_SPAN = "span";
   public static final String TAG_TEXT = "text";
   public static final String TAG_ELLIPSE = "ellipse";
   public static final String TAG_AFTER_ELLIPSE = "";
   public static final String TAG_BEFORE_HREF = "";
   public static final String ATTR_HREF = "href";
   public static final String ATTR_TRANSFORM = "transform";
   /**
    * Compared exactly with DOM attribute names in SvgConverter.applyAttributes, so the camel-case
    * spelling must match the source file.
    */
   public static final String ATTR_VIEW_BOX = "viewBox";
   public static final String ATTR_WIDTH = "width";
   public static final String ATTR_HEIGHT = "height";
   public static final String ATTR_FIRST_AFTER_HEIGHT = "";
   public static final String ATTR_SECOND_AFTER_HEIGHT = "";
   public static final String ATTR_THIRD_AFTER_HEIGHT = "";
   public static final String ATTR_FOURTH_AFTER_HEIGHT = "";
   public static final String ATTR_FIFTH_AFTER_HEIGHT = "";
   public static final String ATTR_SIXTH_AFTER_HEIGHT = "";
   public static final String ATTR_SEVENTH_AFTER_HEIGHT = "";
   public static final String ATTR_EIGHTH_AFTER_HEIGHT = "";
   public static final String ATTR_NINTH_AFTER_HEIGHT = "";
   public static final String ATTR_TENTH_AFTER_HEIGHT = "";
   public static final String ATTR_ELEVENTH_AFTER_HEIGHT = "";
   public static final String ATTR_STROKE_WIDTH = "stroke-width";
   public static final String ATTR_STROKE_LINECAP = "stroke-linecap";
   public static final String ATTR_STROKE_DASHARRAY = "stroke-dasharray";
   public static final String ATTR_STROKE_DASHOFFSET = "stroke-dashoffset";
   public static final String ATTR_STROKE = "stroke";
   public static final String ATTR_FILL = "fill";
   public static final String ATTR_FONT_SIZE = "font-size";
   public static final String ATTR_COMPUTED_STYLE = "computedstyle";
   public static final String FIRST_AFTER_COMPUTED_STYLE = "";
   public static final String SECOND_AFTER_COMPUTED_STYLE = "";
   public static final String DOLLAR = "$";
   public static final String CARET = "^";
   public static final String FIRST_AFTER_CARET = "";
   public static final String SECOND_AFTER_CARET = "";
   /**
    * SEMICOLON and COLON are passed to String.split in applyStyleProperty, which treats them as
    * regular expressions; both characters are literal in regex syntax.
    */
   public static final String SEMICOLON = ";";
   public static final String COLON = ":";
   /**
    * The three TRANSFORM_ keywords are the only transform commands parseTransform handles; any
    * other command token is logged as a parse error.
    */
   public static final String TRANSFORM_TRANSLATE = "translate";
   public static final String TRANSFORM_SCALE = "scale";
   public static final String TRANSFORM_MATRIX = "matrix";
   public static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";
   public static final String HASH = "#";
   public static final double EX_HEIGHT_RATIO = 0.43056D;
   /**
    * Built with an anonymous HashSet subclass initializer and wrapped as unmodifiable, so add or
    * remove on it throws UnsupportedOperationException; it holds exactly title and desc.
    */
   public static final Set<String> NON_RENDERED_TAGS = Collections.unmodifiableSet(new HashSet<String>() {
      {
         this.add("title");
         this.add("desc");
      }
   });

   private SvgConstants() {
      // constants class, private constructor to prevent instantiation
   }
}
