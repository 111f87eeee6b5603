/*
 * Base for shadow style transformers that turns a CSS shadow value into either an element style or
 * a styled property. Subclasses supply the CSS name, the property key name, the serialized value,
 * the property builder and the allowed measure count. getElementStyles emits one style entry
 * mapping the CSS name to getSerializedValue, while getStyledProperties wraps a single
 * buildProperty result. parseBoxShadow is the shared parser a subclass can call from
 * buildProperty: it turns one shadow into a semicolon-joined list of name/type/value entries and
 * checks the measure count with validateArgCount. An IllegalArgumentException raised inside either
 * public method's try block is rethrown as a MappingException with INVALID_PROPERTY_VALUE.
 */
package com.amazon.yjhtmlmapper.transformers.shadow;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.ValueType;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.transformers.SpecialStyleTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/** Transformer for Shadow css properties. */
public abstract class ShadowTransformer extends SpecialStyleTransformer {

  public ShadowTransformer(
      final HtmlStyleInfo styleInfo,
      final StyleMapping styleMapping,
      final DocumentModel documentModel,
      final StyleContext styleContext,
      final Set<String> classes,
      final MappingContext mappingContext) {
    super(styleInfo, styleMapping, documentModel, styleContext, classes, mappingContext);
  }

  @Override
  public List<ElementStyle> getElementStyles() throws MappingException {
    // The check sits outside the try, so a mapping whose name differs from getPropertyKeyName
    // fails with IllegalArgumentException rather than MappingException.
    Validate.isTrue(
        getPropertyKeyName().equalsIgnoreCase(styleMapping.getName()),
        "This transformer should not be called.");
    final List<ElementStyle> styleEntries = new ArrayList<>();
    Map<String, String> attributes = new HashMap<>();
    Map<String, String> styles = new HashMap<>();
    try {
      styles.put(getCssName(), getSerializedValue());
      styleEntries.add(new ElementStyle(null, attributes, styles));
      return styleEntries;
    } catch (IllegalArgumentException e) {
      throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Invalid Property Value.", e);
    }
  }

  @Override
  public List<StyledProperty> getStyledProperties() throws MappingException {
    // Runs before the try, so Validate's exception for a null or blank value is not converted to a
    // MappingException.
    Validate.notBlank(styleInfo.getPropertyValue(), "Shadow value cannot be null.");
    List<StyledProperty> styledProperties = new ArrayList<>();
    try {
      StyledProperty property = buildProperty();
      styledProperties.add(property);
      return styledProperties;
    } catch (IllegalArgumentException e) {
      throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Invalid Property Value.", e);
    }
  }

  protected String parseBoxShadow(final String inputAttrValue) throws MappingException {
    Validate.notBlank(inputAttrValue, "Box-Shadow value cannot be null.");
    String attrValue = inputAttrValue;
    int bundleCount = 0;
    boolean parsedColor = false;
    List<String> propertyList = new ArrayList<>();
    // Everything up to and including the first ')' is taken as a functional color, so such a color
    // must lead the value; for "rgb(0,0,0) 2px 3px" the color is "rgb(0,0,0)" and the rest becomes
    // "2px 3px".
    if (attrValue.contains(")")) {
      int i = attrValue.indexOf(")");
      String colorCSS = attrValue.substring(0, i + 1);
      // A value that ends right at the ')' has nothing after the color and fails here.
      if (i + 2 > attrValue.length())
        throw new MappingException(
            ErrorCode.INVALID_PROPERTY_VALUE,
            attrValue + " Missing measure values after color in box-shadow.");
      // Skips the ')' and the one separator character that follows it.
      attrValue = attrValue.substring(i + 2);
      String color = CssColors.toArgbHexString(colorCSS, ",");
      if (StringUtils.isBlank(color))
        throw new MappingException(
            ErrorCode.INVALID_PROPERTY_VALUE, "Color in box-shadow not parsable.");
      // The converter's hex result is stored as a decimal number, giving an entry shaped like
      // COLOR-name/VALUE_TYPE_INT/decimal.
      final String colProperty =
          EShadowPropertyBundle.COLOR.getPropertyName()
              + "/"
              + ValueType.VALUE_TYPE_INT.name()
              + "/"
              + Long.parseLong(color, 16);
      propertyList.add(colProperty);
      parsedColor = true;
    }
    // Splitting is on single spaces, so a run of two spaces yields an empty token that falls to
    // the measure branch.
    String[] attrSplit = attrValue.split(" ");
    for (int i = 0; i < attrSplit.length; i++) {
      final String strValue = attrSplit[i];
      // A color word is accepted only as the first token and only when no functional color was
      // found; a color word in any other position goes to the measure branch instead.
      if (!parsedColor && i == 0 && StringUtils.isNotBlank(CssColors.toArgbHexString(strValue, ","))) {
        final String colProperty =
            EShadowPropertyBundle.COLOR.getPropertyName()
                + "/"
                + ValueType.VALUE_TYPE_INT.name()
                + "/"
                + Long.parseLong(CssColors.toArgbHexString(strValue, ","), 16);
        propertyList.add(colProperty);
        parsedColor = true;
      } else if ("inset".equalsIgnoreCase(strValue)) {
        final String insetProperty = EShadowPropertyBundle.INSET.getPropertyName() +
            "/" +
            ValueType.VALUE_TYPE_BOOL.name() +
            "/" +
            "true";
        propertyList.add(insetProperty);
      } else {
        Pair<String, String> value = HtmlStyleInfo.convertValue(null, strValue);
        // Both parts of the pair returned for the token must be non-blank, so a token without a
        // value or a unit rejects the whole shadow.
        if (StringUtils.isBlank(value.getFirst()) || StringUtils.isBlank(value.getSecond())) {
          throw new MappingException(
              ErrorCode.INVALID_PROPERTY_VALUE,
              attrValue + " Both value and unit should be present for measure values in box-shadow.");
        }
        // The property name comes from the measure's position: the first measure uses
        // getValueOf(0), the second getValueOf(1), and so on.
        final String shadowProperty =
            EShadowPropertyBundle.getValueOf(bundleCount).getPropertyName()
                + "/"
                + ValueType.VALUE_TYPE_MEASURE.name()
                + "/"
                + value.getFirst()
                + "/"
                + value.getSecond();
        propertyList.add(shadowProperty);
        bundleCount++;
      }
    }
    // The count check runs before the color check, so a value failing both reports the count
    // error.
    validateArgCount(bundleCount);
    if (!parsedColor)
      throw new MappingException(
          ErrorCode.INVALID_PROPERTY_VALUE,
          attrValue + " Missing color in css shadow property bundle.");
    // For "rgb(0,0,0) 2px 3px" the result is three entries, the color followed by two measures,
    // joined by ';'.
    return StringUtils.join(propertyList.toArray(new String[propertyList.size()]), ";");
  }

  protected abstract String getSerializedValue();

  protected abstract StyledProperty buildProperty() throws MappingException;

  protected abstract String getPropertyKeyName();

  protected abstract String getCssName();

  /**
   * Receives the number of measure tokens, excluding color and inset, and throws MappingException
   * when that count is not allowed.
   */
  protected abstract void validateArgCount(final int bundleCount) throws MappingException;
}
