/*
 * Maps a CSS text-shadow value, which may hold several comma-separated shadows, to a text_shadows
 * styled property and back to CSS. buildProperty splits the value, runs each shadow through
 * parseBoxShadow, rebuilds the results as a TextShadow and turns that into property values.
 * getSerializedValue goes the other way, starting from the mapping's stored strings.
 */
package com.amazon.yjhtmlmapper.transformers.shadow;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Transformer for text-shadow.
 */
public class TextShadowTransformer extends ShadowTransformer {

  /**
   * Name checked against the mapping name in getElementStyles and used to look up the PropertyKey.
   */
  public static final String TEXT_SHADOW_PROPERTY_NAME = "text_shadows";
  public static final String CSS_NAME = "text-shadow";

  public TextShadowTransformer(
      final HtmlStyleInfo styleInfo,
      final StyleMapping styleMapping,
      final DocumentModel documentModel,
      final StyleContext styleContext,
      final Set<String> classes,
      final MappingContext mappingContext) {
    super(styleInfo, styleMapping, documentModel, styleContext, classes, mappingContext);
  }

  /**
   * build property value
   *
   * @return property value object
   */
  @Override
  public StyledProperty buildProperty() throws MappingException {
    final String cssTextShadow = styleInfo.getPropertyValue();
    final List<String> textShadowJsonArray = new ArrayList<>();
    // For "red 1px 2px, rgb(0,0,0) 3px 4px 5px" this parses two shadows, with two and three
    // measures respectively.
    for (String shadowString : splitShadows(cssTextShadow)) {
      textShadowJsonArray.add(parseBoxShadow(shadowString));
    }
    // The strings produced by parseBoxShadow are what fromStrings parses back into bundles and
    // validates.
    final TextShadow textShadow = TextShadow.fromStrings(textShadowJsonArray);
    final PropertyKey propertyKey = PropertyKey.getPropertyKey(getPropertyKeyName());
    // The document model's value factory creates the property values.
    final List<PropertyValue2> propertyValues = textShadow.toPropertyList(valueFactory);
    return new StyledProperty(propertyKey, propertyValues);
  }

  @Override
  protected String getSerializedValue() {
    final TextShadow textShadow = TextShadow.fromStrings(styleMapping.getValues());
    return textShadow.serialize();
  }

  @Override
  protected String getPropertyKeyName() {
    return TEXT_SHADOW_PROPERTY_NAME;
  }

  @Override
  protected String getCssName() {
    return CSS_NAME;
  }

  @Override
  protected void validateArgCount(final int bundleCount) throws MappingException {
    // Only two or three measure tokens per shadow pass, so "1px 2px" and "1px 2px 3px" are
    // accepted while "1px" or four measures fail.
    if (bundleCount > 3 || bundleCount < 2)
      throw new MappingException(
          ErrorCode.MISSING_CSS_PROPERTY, "Text-shadow has more|less number of arguments.");
  }

  /** Splits the shadow list on commas that are not inside parentheses. */
  List<String> splitShadows(final String shadows) {
    List<String> ret  = new ArrayList<String>();
    int start = 0;
    boolean inParenth = false;
    for (int i = 0; i < shadows.length(); ++i) {
      // A ')' clears the flag outright, so nesting depth is not tracked.
      if ((shadows.charAt(i) == '(') ) inParenth = true;
      else if ((shadows.charAt(i) == ')') ) inParenth = false; 
      else if ((shadows.charAt(i) == ",".charAt(0)) && !inParenth ) {
        ret.add(shadows.substring(start, i).trim());
        start = i + 1;
      }
      
    }
    // A trailing comma leaves start at the end and adds no empty item, whereas a leading or
    // doubled comma adds an empty string.
    if (start < shadows.length()) {
      ret.add(shadows.substring(start).trim());
    }
    return ret;
  }
}
