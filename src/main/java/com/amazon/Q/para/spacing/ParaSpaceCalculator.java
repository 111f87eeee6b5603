package com.amazon.Q.para.spacing;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.fixer.constants.FixerConstants;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.math.UnitResolver;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleView;
import com.amazon.yj.style.util.ContentKind;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class ParaSpaceCalculator {

  /**
   * message logger
   */
  private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();

  /**
   * Returns the vertical spacing of a para for the given properties, taking the line height and font size
   * multipliers into account.
   * @param styleSheet
   *     the style sheet view
   * @param properties
   *     property names
   * @param context
   *     the style context to use for style calculation
   * @return spacing in lh units, taking line height into account
   */
  public static double computeParaSpacing(ViewSource styleSheet, List<PropertyKey> properties,
      ValueFactory context) {
    if (styleSheet == null) {
      return 0;
    }
    if (hasZeroLineHeight(styleSheet, context)) {
      return 0;
    }

    return sumVerticalGaps(styleSheet, properties, context);
  }

  private static boolean hasZeroLineHeight(ViewSource styleSheet, ValueFactory context) {
    PropertyKey lh = PropertyKey.LINE_HEIGHT;
    PropertyValue2 property = styleSheet.getDescriptor().getProperty(lh);

    double heightInLh;
    if (property != null && property.getType() == ValueType.VALUE_TYPE_MEASURE) {
      MeasureValue measure = property.getMeasure();
      if (measure.getUnit() != UnitType.UNIT_LINE_HEIGHT) {
        LOGGER.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_ERROR,
            new String[]{"line height should be in lh" + measure
                .getUnit()});
      }
      MeasureValue lineHeight = property.getMeasure();
      heightInLh = lineHeight.getAmount() * FixerConstants.LineHeightRange.LINE_HEIGHT.getRootValue();
    } else {
      heightInLh = FixerConstants.LineHeightRange.LINE_HEIGHT.getRootValue();
    }

    return heightInLh == 0;
  }

  private static double sumVerticalGaps(ViewSource styleSheet, List<PropertyKey> properties,
      ValueFactory styleContext) {
    double totalInLh = 0;
    PropertyKey lh = PropertyKey.LINE_HEIGHT;
    PropertyKey fs = PropertyKey.FONT_SIZE;

    //these are not required, default is treated as a factor of 1 if the property is missing
    PropertyValue2 lineHeightProperty = styleSheet.getDescriptor().getProperty(lh);
    PropertyValue2 fontSizeProperty = styleSheet.getDescriptor().getProperty(fs);

    double lineHeightMultiplier = 1;
    if (lineHeightProperty != null && lineHeightProperty.getType() == ValueType.VALUE_TYPE_MEASURE) {
      MeasureValue lineHeightMeasure = lineHeightProperty.getMeasure();
      if (lineHeightMeasure.getUnit() != UnitType.UNIT_LINE_HEIGHT) {
        LOGGER.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_ERROR,
            new String[]{"line height should be in lh" + lineHeightMeasure
                .getUnit()});
      }
      lineHeightMultiplier = lineHeightProperty.getMeasure().getAmount();
    }

    double fontSizeMultiplier = 1;
    if (fontSizeProperty != null) {
      MeasureValue fontSizeMeasure = fontSizeProperty.getMeasure();
      if (fontSizeMeasure.getUnit() != UnitType.UNIT_REM) {
        LOGGER.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_ERROR,
            new String[]{"font size should be in rem" + fontSizeMeasure
                .getUnit()});
      }
      fontSizeMultiplier = fontSizeProperty.getMeasure().getAmount();
    }

    for (PropertyKey name : properties) {
      PropertyValue2 property = styleSheet.getDescriptor().getProperty(name);
      if (property == null || property.getType() != ValueType.VALUE_TYPE_MEASURE) {
        continue;
      }
      MeasureValue measure = property.getMeasure();
      double paragraphSpaceInLh = measure.getAmount() * lineHeightMultiplier * fontSizeMultiplier;

      if (measure.getUnit() != UnitType.UNIT_LINE_HEIGHT) {
        LOGGER.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_ERROR,
            new String[]{"vertical gap values should be in lh, but in:" + measure.getUnit()});
      }
      totalInLh += paragraphSpaceInLh;
    }

    return totalInLh;
  }

  /**
   * Change vertical space to lh units based on the para's line height, removing the effect of multiplier.
   * @param e
   *     the element for which to normalize vertical space because of line height
   * @param totalInLh
   *     the total space in lh units including line height effect computed by
   *     {@link ParaSpaceCalculator#computeParaSpacing(ViewSource, List, ValueFactory)}
   * @param properties
   *     the properties to take into account
   * @param context
   *     the style context to use for style calculation
   * @param div
   *     the document used to create the normalized style
   * @param converter
   *     for caching the normalized style
   */
  public static void normalizeParaSpacing(Container2 e, double totalInLh, List<PropertyKey> properties,
      ValueFactory context, DocumentModel div, StyleCacheManager converter) {
    ViewSource normalizedStyle = YjStyleUtils
        .createNamedStyle(e.getStyleSheet(), div, ContentKind.PARA,
            "para-space-fixup");
    PropertyMap descriptor = normalizedStyle.getDescriptor();

    double lineHeightMultiplier = unitScaleFor(PropertyKey.LINE_HEIGHT,
        totalInLh, normalizedStyle, UnitType.UNIT_LINE_HEIGHT, e.getContainerType());
    double fontSizeMultiplier = unitScaleFor(PropertyKey.FONT_SIZE,
        totalInLh, normalizedStyle, UnitType.UNIT_REM, e.getContainerType());

    for (PropertyKey name : properties) {
      PropertyValue2 property = descriptor.getProperty(name);
      if (property == null || property.getType() != ValueType.VALUE_TYPE_MEASURE) {
        continue;
      }
      MeasureValue measure = property.getMeasure();

      double scaledSpacing = measure.getAmount() * totalInLh /
          (lineHeightMultiplier * fontSizeMultiplier);

      // Round the scaled spacing to 3 decimal places.
      double roundedScaledSpacing = new BigDecimal(scaledSpacing).
          setScale(3, RoundingMode.HALF_UP).doubleValue();

      descriptor.setProperty(name, context.createDoubleValueWithUnit(roundedScaledSpacing, measure.getUnit()));
    }

    e.setStyleSheet(converter.getCachedStyle(normalizedStyle));
  }

  /**
   * Obtain the scale factor for scaling the given property measure's value to that of the style unit.
   * @param key
   *     the style key of the property to resolve relative to the style unit
   * @param totalInLh
   *     the overall vertical spacing being normalized
   * @param normalizedStyle
   *     the normalized style
   * @param unit
   *     the style unit in which the given property should be expressed
   * @param elT
   *     The type of element for the element for which to normalize the unit to compute
   * @return the scale factor
   */
  private static double unitScaleFor(PropertyKey key,
      double totalInLh, ViewSource normalizedStyle, UnitType unit,
      ElementType2 elT) {
    double scale = 1;

    PropertyValue2 lhProperty = normalizedStyle.getDescriptor()
        .getProperty(key);
    if (lhProperty != null && lhProperty.getType() == ValueType.VALUE_TYPE_MEASURE) {
      MeasureValue lineHeightMeasure = lhProperty.getMeasure();
      if (lineHeightMeasure != null
          && totalInLh != 1
          && lineHeightMeasure.getAmount() != 1.0) {

        if (lineHeightMeasure.getUnit() == unit) {
          scale = lineHeightMeasure.getAmount();
        } else {
          if (!elT.equals(ElementType2.HR)) {
            Validate.isTrue(lineHeightMeasure.getUnit() == UnitType.UNIT_REM);
          }
        }
      }
    }
    return scale;
  }

  /**
   * Return a double for text indent relative to parent width.
   * @param e
   *     the para element to fix up
   * @param view
   *     the view
   * @param context
   *     the value factory for the context in which to fixup the containing element
   * @return the relativized text indent
   */
  public static double relativeTextIndent(Container2 e, StyleView view,
      ValueFactory context) {
    ViewSource indentStyle = e.getStyleSheet();
    ComputedStyle element = view.getElementStyle(e);
    ComputedStyle parent = element.getParent();
    PropertyValue2 parentWidth = parent.getProperty(PropertyKey.WIDTH);
    Double tixInEmUnits;

    if (indentStyle == null) {
      return 0d;
    }
    PropertyValue2 textIndent = indentStyle.getDescriptor().getProperty(PropertyKey.TEXT_INDENT);
    if (textIndent == null) {
      return 0d;
    }

    // indents should be in percentage or em to be resolved against parent div.
    MeasureValue tIM = textIndent.getMeasure();
    if (tIM.getUnit() == UnitType.UNIT_PERCENT) {
      double amt = tIM.getAmount();
      double textIndentValue = amt;
      double divWidth = parentWidth.getMeasure().getAmount();
      Validate.isTrue(parentWidth.getMeasure().getUnit() == UnitType.UNIT_PERCENT);
      tixInEmUnits = (divWidth * textIndentValue) / 100 * UnitResolver.HORIZONTAL_DEFAULT_SIZE / 100;
    } else {
      Validate.isTrue(tIM.getUnit() == UnitType.UNIT_EM, "text indents should be in em/percentage for relativization");
      tixInEmUnits = tIM.getAmount();
    }
    return tixInEmUnits;
  }

}
