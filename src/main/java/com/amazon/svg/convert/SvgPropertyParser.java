/*
 * Turns SVG attribute and style text into transforms and PropertyMap entries. parseTransform
 * builds an AffineTransform from transform data; applyLength, applyViewBox and applyStyleProperty
 * write lengths and sizes, and applyViewBox also shifts a container's child nodes. parseDashArray,
 * applyDouble and applyColor keep any value already stored for their key, while applyLength and
 * applyString overwrite it. Malformed text is logged, and exceptions not caught here propagate to
 * the caller.
 */
package com.amazon.svg.convert;

import com.amazon.book.factory.ValueFactory;
import com.amazon.book.layout.LayoutNode;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.math.UnitResolver;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.errors.MappingException;

import e.o;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class used to parse some of the svg property attributes and styles.
 */
public class SvgPropertyParser {

   /**
    * Base used to read the color hex string into a long.
    */
   private static final int HEX_RADIX = 16;

   /**
    * Parse transform data to Affine form.
    */
   public AffineTransform parseTransform(String transformData) {
      String aDelim = "";
      // Tokens are queued in match order and consumed from the front: each command token is
      // followed by the number tokens it takes.
      Matcher defineMatcher = Pattern.compile("").matcher(transformData);
      LinkedList<String> operations = new LinkedList<>();
      while (defineMatcher.find())
         operations.addLast(defineMatcher.group());

      AffineTransform currentTransform = new AffineTransform();
      if (operations.isEmpty())
         return currentTransform;
      while (!operations.isEmpty()) {
         // Command tokens are matched exactly against the TRANSFORM_ constants; an unmatched token
         // is logged and dropped, and parsing goes on with the next token.
         String command = operations.removeFirst().replaceFirst(aDelim, "");
         double scaleY;
         String str;
         switch (command) {
            case SvgConstants.TRANSFORM_MATRIX: {
               try {
                  // The six numbers in SVG a b c d e f order map to setTransform's m00, m10, m01,
                  // m11, m02, m12 order; preConcatenate makes the matrix act on points after the
                  // transform built so far.
                  AffineTransform temp = new AffineTransform();
                  double m00 = Double.parseDouble(operations.removeFirst().toString());
                  double m10 = Double.parseDouble(operations.removeFirst().toString());
                  double m01 = Double.parseDouble(operations.removeFirst().toString());
                  double m11 = Double.parseDouble(operations.removeFirst().toString());
                  double m02 = Double.parseDouble(operations.removeFirst().toString());
                  double m12 = Double.parseDouble(operations.removeFirst().toString());
                  temp.setTransform(m00, m10, m01, m11, m02, m12);
                  currentTransform.preConcatenate(temp);
               } catch (NumberFormatException e2) {
                  LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PATH_PARSE_ERROR, new String[0]);
               }
               break;
            }

            case SvgConstants.TRANSFORM_TRANSLATE: {
               try {
                  // scaleY here holds the x offset; translate concatenates on the right, so the
                  // shift acts on points before the transform built so far.
                  scaleY = Double.parseDouble(operations.removeFirst().toString());
                  double translateY = Double.parseDouble(operations.removeFirst().toString());
                  currentTransform.translate(scaleY, translateY);
               } catch (NumberFormatException e2) {
                  LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PATH_PARSE_ERROR, new String[0]);
               }
               break;
            }

            case SvgConstants.TRANSFORM_SCALE: {
               // One number scales both axes, and a second number that parses sets y: scale 2
               // gives (2, 2), while scale 2 3 gives (2, 3). A first token that fails to parse is
               // consumed and leaves the scale at 1, 1.
               scaleY = 1.0D;
               double scaleX = 1.0D;
               try {
                  scaleX = Double.parseDouble(operations.removeFirst().toString());
                  scaleY = scaleX;
               } catch (NumberFormatException e) {
                  LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PATH_PARSE_ERROR, new String[0]);
               }
               if (!operations.isEmpty()) {
                  str = "";
                  try {
                     str = operations.removeFirst().toString();
                     scaleY = Double.parseDouble(str);
                  } catch (NumberFormatException e) {
                     // not a number: leave the token for the next command
                     operations.addFirst(str);
                  }
               }
               currentTransform.scale(scaleX, scaleY);
               break;
            }
            default:
               LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PATH_PARSE_ERROR, new String[0]);
         }
      }
      return currentTransform;
   }
   
   /**
    * Apply values with unit type in PropertyMap.
    */
   public void applyLength(@o ValueFactory aPropManager, @o PropertyMap aProperties, @o String pLength, PropertyKey aKey) {
      if (aPropManager == null) {
         throw new NullPointerException("aPropManager is marked non-null but is null");
      }
      if (aProperties == null) {
         throw new NullPointerException("aProperties is marked non-null but is null");
      }
      if (pLength == null) {
         throw new NullPointerException("aAttributeString is marked non-null but is null");
      }
      String mId = "";
      String mLength = "";
      Matcher matcher = Pattern.compile("").matcher(pLength);
      // The first pattern supplies the number text and the second the unit text, each taking only
      // its first match in pLength.
      if (matcher.find())
         mId = matcher.group();
      matcher = Pattern.compile("").matcher(pLength);
      if (matcher.find())
         mLength = matcher.group();
      double value = Double.parseDouble(mId);
      // A unit that UnitType cannot resolve falls back to em; ex becomes em after multiplying by
      // UnitResolver.DEFAULT_LINE_FACTOR; pixel passes as is; any other known unit is logged but
      // still stored with its own type.
      UnitType type = UnitType.getPropertyUnit(mLength);
      if (type == null) {
         type = UnitType.UNIT_EM;
      } else if (type == UnitType.UNIT_EX) {
         value *= UnitResolver.DEFAULT_LINE_FACTOR;
         type = UnitType.UNIT_EM;
      } else if (type != UnitType.UNIT_PIXEL) {
         LogShortcuts.log(MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT, new String[0]);
      }

      aProperties.setProperty(aKey, aPropManager.createDoubleValueWithUnit(value, type));
   }

   /**
    * Apply viewbox in to a ChoiceContainer.
    * The rounded view box width and height become the container's fixed width and height,
    * and the children are translated by the view box origin.
    */
   public void applyViewBox(@o String vBox, @o ChoiceContainer aKVGContainer, @o DocumentModel aDocument) {
      if (vBox == null) {
         throw new NullPointerException("viewBoxString is marked non-null but is null");
      }
      if (aKVGContainer == null) {
         throw new NullPointerException("aKVGContainer is marked non-null but is null");
      }
      if (aDocument == null) {
         throw new NullPointerException("aDocument is marked non-null but is null");
      }
      // Splits on runs of whitespace and commas after trimming, so "0,0 100 50" gives four fields.
      // Any count other than four is logged; with fewer fields the reads below throw
      // ArrayIndexOutOfBoundsException, and extra fields are ignored.
      String[] temp = vBox.trim().split("[\\s,]+");
      if (temp.length != 4) {
         LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PARSING_FAILED, new String[0]);
      }
      double viewX = Double.parseDouble(temp[0]);
      double viewY = Double.parseDouble(temp[1]);
      double width = Double.parseDouble(temp[2]);
      double height = Double.parseDouble(temp[3]);
      // Math.round rounds half up: a width of 99.5 becomes 100 and 99.4 becomes 99.
      long rWidth = Math.round(width);
      long rHeight = Math.round(height);

      PropertyMap properties = aKVGContainer.getProperties();
      PropertyValue2 w = aDocument.getValueFactory().createLongValue(rWidth);
      properties.setProperty(PropertyKey.FIXED_WIDTH, w);
      w = aDocument.getValueFactory().createLongValue(rHeight);
      properties.setProperty(PropertyKey.FIXED_HEIGHT, w);

      AffineTransform at;
      // Each child present now gets translate(-viewX, -viewY) preConcatenated onto the transform
      // object it returns, so the shift acts after the child's own transform. With viewBox "10 20
      // 100 50", a child point mapped to (10, 20) ends at (0, 0); nodes added later are not
      // shifted.
      for (Iterator<LayoutNode> it = aKVGContainer.getNodes().iterator(); it.hasNext(); ) {
         at = new AffineTransform();
         at.translate(-viewX, -viewY);
         it.next().getTransform().preConcatenate(at);
      }
   }

   /**
    * Parse dash array and store as list.
    */
   public void parseDashArray(String aDashArray, PropertyMap aProperties, ValueFactory aManager) {
      // An existing dash array is kept, and so is the keyword none; otherwise "5, 3" yields a list
      // of 5.0 and 3.0, and a non-numeric entry throws NumberFormatException.
      if (aProperties.hasProperty(PropertyKey.STROKE_DASH_ARRAY))
         return;
      if ("none".equals(aDashArray))
         return;
      String[] parts = aDashArray.trim().split("[\\s,]+");
      List propertyValues = new ArrayList();
      String[] values = parts;
      int count = parts.length;

      for (int index = 0; index < count; ++index) {
         String part = values[index];
         propertyValues.add(aManager.createDoubleValue(Double.parseDouble(part)));
      }

      aProperties.setProperty(PropertyKey.STROKE_DASH_ARRAY, aManager.createListValue(propertyValues));
   }

   /**
    * Store double attribute in PropertyMap.
    */
   public void applyDouble(ValueFactory aManager, PropertyMap aProperties, String aDouble, PropertyKey aKey) {
      // Writes only when aKey is absent, so the first value applied for a key wins.
      if (!aProperties.hasProperty(aKey))
         aProperties.setProperty(aKey, aManager.createDoubleValue(Double.parseDouble(aDouble)));
   }

   /**
    * Store color attribute in PropertyMap.
    */
   public void applyColor(ValueFactory aManager, PropertyMap aProperties, String aColor, PropertyKey aKey) {
      // An existing value, or the keywords none and currentColor compared case-sensitively, leaves
      // the map untouched.
      if (aProperties.hasProperty(aKey))
         return;
      if ("none".equals(aColor))
         return;
      if ("currentColor".equals(aColor))
         return;

      try {

         // The hex string is read as a long, so a value such as ff000000 still parses where an int
         // would overflow; an empty result stores nothing.
         String hexAlpha = CssColors.toArgbHexString(aColor, ",");
         if (!hexAlpha.isEmpty()) {
            long l = Long.parseLong(hexAlpha, HEX_RADIX);
            aProperties.setProperty(aKey, aManager.createLongValue(l));
         }
      } catch (MappingException e) {
         LogShortcuts.log(MessageCode.YJSVGTOKVG_COLOR_MAPPING_ERROR, new String[0]);
      }
   }

   /**
    * Style attribute will be tokenized and stored in its corresponding key form PropertyMap.
    */
   public void applyStyleProperty(ValueFactory aManager, PropertyMap aProperties, String styleAttribute, String styleName,
                                  PropertyKey aKey) {
      // Tokenize style string
      String[] split = styleAttribute.split(SvgConstants.SEMICOLON);
      // Only entries that split into exactly two parts and whose name equals styleName exactly,
      // with no trimming, are used: for "fill:red;font-size:12px" and font-size, applyLength gets
      // "12px". A repeated entry overwrites the earlier one.
      for (String attribute : split) {
         String[] propertySplit = attribute.split(SvgConstants.COLON);
         if (propertySplit.length == 2) {
            if (styleName.equals(propertySplit[0]))
               applyLength(aManager, aProperties, propertySplit[1], aKey);
         }
      }
   }

   /**
    * Store string attribute in PropertyMap.
    */
   public void applyString(ValueFactory aManager, PropertyMap aProperties, String textDecoration, PropertyKey aKey) {
      aProperties.setProperty(aKey, aManager.createStringValue(textDecoration));
   }

}
