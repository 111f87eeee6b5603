package com.amazon.Q.para.spacing;

import com.amazon.book.factory.ValueFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.util.FontFamilyUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class PropertyResolver {

  /**
   * Properties that are currently supported by the fix up.
   */
  private static final Set<PropertyKey> SUPPORTED_PROPERTIES = Collections.unmodifiableSet(new HashSet<PropertyKey>(Arrays.asList(
      PropertyKey.FONT_SIZE,
      PropertyKey.LINE_HEIGHT,
      PropertyKey.MARGIN_LEFT,
      PropertyKey.MARGIN_RIGHT,
      PropertyKey.FONT_FAMILY,
      PropertyKey.FONT_WEIGHT,
      PropertyKey.FONT_STYLE
      )));

  /**
   * Check whether the parent of the given style has a background color, background image or border.
   * @param style the style whose parent is checked
   * @return true if the parent style has a background color, background image or border, else returns false
   */
  public static boolean hasAnyValue(ComputedStyle style) {
    ComputedStyle st1 = style.getParent();
    if (st1 ==  null) {
      return false;
    }

    return st1.getHasBackgroundColor() || st1.getHasBackgroundImage() || st1.getHasBorder();
  }

  /**
   * Given the property value, return the first value if the property supports multiple primary values( e.g. font family)
   * @param factory
   *         for creating IYJProperty values
   * @param name
   *         the property
   * @param property
   *         the style value
   * @return the first primary value in case of multiple primary values (e.g. first font family), else returns the
   *         original value
   */
  public static PropertyValue2 resolvePrimaryValue(ValueFactory factory, PropertyKey name,
      PropertyValue2 property) throws UncheckedLoggingException {
    Validate.notNull(name, " The property name can not be null");
    Validate.notNull(property, " IYJProperty value can not null when obtianing the primary value");

    if (!SUPPORTED_PROPERTIES.contains(name)) {
      LogShortcuts.log(MessageCode.YJREADER_CONTROL_UNKNOWN_STYLE_PROPERTY_TO_FIX, new String[]{});
    }

    if (PropertyKey.FONT_FAMILY.equals(name)) {
      List<String> fontFamilies = FontFamilyUtils.parseFontFamilies(property.getString());
      if (fontFamilies.size() > 0) {
        return factory.createStringValue(fontFamilies.get(0));
      }
      LogShortcuts.log(MessageCode.YJREADER_CONTROL_MISSING_FONT_FAMILY, new String[]{});
    }
    return property;
  }
}
