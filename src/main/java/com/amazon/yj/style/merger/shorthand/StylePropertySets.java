/*
 * Builds fixed groups of style property keys once, in the static block, and answers membership
 * questions about single keys or whole property maps. isApplicable uses the block-start and
 * block-end sets to decide whether a key may stay on an element, given its first, last and sole
 * flags and a writing mode. Direction is always left-to-right. The has* methods scan a
 * PropertyMap's keys and stop at the first member of their set, returning false for a null map or
 * null key list. hasLayoutProperty also reads the document language to decide whether BIDI_UNICODE
 * counts.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.lang.LanguageGroups;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.PropertySet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StylePropertySets
{

  /**
   * Filled once in the static block; hasLayoutProperty decides per call whether BIDI_UNICODE
   * counts, without changing this set.
   */
  private static Set<PropertyKey> layoutProperties;
  /**
   * Keys checked by hasInlineMarginProperty. PADDING_BOTTOM is included, while PADDING_TOP,
   * PADDING_LEFT and PADDING_RIGHT are not.
   */
  private static Set<PropertyKey> inlineMarginProperties;
  /**
   * Keys checked by hasBoxDecorationProperty. The per-side BORDER_STYLE keys are listed, but the
   * combined BORDER_STYLE key is not.
   */
  private static Set<PropertyKey> boxDecorationProperties;

  /**
   * Mixes logical properties with plain keys. PropertySet.containsProperty matches a logical
   * property against a key using the writing mode that isApplicable passes in.
   */
  private static PropertySet blockStartProperties;
  private static PropertySet blockEndProperties;

  /**
   * Runs once at class load, so every set is filled before any static method reads it. No shown
   * code adds to them afterwards.
   */
  static
  {

    layoutProperties = new HashSet<PropertyKey>();

    inlineMarginProperties = new HashSet<PropertyKey>();
    boxDecorationProperties = new HashSet<PropertyKey>();

    blockStartProperties = new PropertySet();
    blockEndProperties = new PropertySet();

    inlineMarginProperties.add(PropertyKey.MARGIN_LEFT);
    inlineMarginProperties.add(PropertyKey.MARGIN_RIGHT);
    inlineMarginProperties.add(PropertyKey.MARGIN_BOTTOM);
    inlineMarginProperties.add(PropertyKey.PADDING_BOTTOM);

    layoutProperties.add(PropertyKey.TOP);
    layoutProperties.add(PropertyKey.LEFT);
    layoutProperties.add(PropertyKey.BOTTOM);
    layoutProperties.add(PropertyKey.RIGHT);
    layoutProperties.add(PropertyKey.POSITION);
    layoutProperties.add(PropertyKey.MIN_HEIGHT);
    layoutProperties.add(PropertyKey.MAX_HEIGHT);
    layoutProperties.add(PropertyKey.MAX_WIDTH);
    layoutProperties.add(PropertyKey.MIN_WIDTH);
    layoutProperties.add(PropertyKey.BORDER_COLOR);
    layoutProperties.add(PropertyKey.BORDER_COLOR_TOP);
    layoutProperties.add(PropertyKey.BORDER_COLOR_BOTTOM);
    layoutProperties.add(PropertyKey.BORDER_COLOR_LEFT);
    layoutProperties.add(PropertyKey.BORDER_COLOR_RIGHT);
    layoutProperties.add(PropertyKey.BORDER_OPACITY);
    layoutProperties.add(PropertyKey.BORDER_OPACITY_TOP);
    layoutProperties.add(PropertyKey.BORDER_OPACITY_BOTTOM);
    layoutProperties.add(PropertyKey.BORDER_OPACITY_LEFT);
    layoutProperties.add(PropertyKey.BORDER_OPACITY_RIGHT);
    layoutProperties.add(PropertyKey.BORDER_STYLE);
    layoutProperties.add(PropertyKey.BORDER_STYLE_LEFT);
    layoutProperties.add(PropertyKey.BORDER_STYLE_RIGHT);
    layoutProperties.add(PropertyKey.BORDER_STYLE_TOP);
    layoutProperties.add(PropertyKey.BORDER_STYLE_BOTTOM);
    layoutProperties.add(PropertyKey.BORDER_WEIGHT);
    layoutProperties.add(PropertyKey.BORDER_WEIGHT_TOP);
    layoutProperties.add(PropertyKey.BORDER_WEIGHT_LEFT);
    layoutProperties.add(PropertyKey.BORDER_WEIGHT_RIGHT);
    layoutProperties.add(PropertyKey.BORDER_WEIGHT_BOTTOM);
    layoutProperties.add(PropertyKey.BORDER_RADIUS_TOP_LEFT);
    layoutProperties.add(PropertyKey.BORDER_RADIUS_TOP_RIGHT);
    layoutProperties.add(PropertyKey.BORDER_RADIUS_BOTTOM_RIGHT);
    layoutProperties.add(PropertyKey.BORDER_RADIUS_BOTTOM_LEFT);
    layoutProperties.add(PropertyKey.PADDING_BOTTOM);
    layoutProperties.add(PropertyKey.PADDING_TOP);
    layoutProperties.add(PropertyKey.PADDING_LEFT);
    layoutProperties.add(PropertyKey.PADDING_RIGHT);
    layoutProperties.add(PropertyKey.FILL_COLOR);
    layoutProperties.add(PropertyKey.FILL_GRADIENT);
    layoutProperties.add(PropertyKey.FILL_BOUNDS);
    layoutProperties.add(PropertyKey.FILL_RULE);
    layoutProperties.add(PropertyKey.LIST_STYLE);
    layoutProperties.add(PropertyKey.LIST_INDENT);
    layoutProperties.add(PropertyKey.LIST_INDENT);
    layoutProperties.add(PropertyKey.LIST_REPLACER);
    layoutProperties.add(PropertyKey.LIST_START_OFFSET);
    layoutProperties.add(PropertyKey.BORDER_SPACING_HORIZONTAL);
    layoutProperties.add(PropertyKey.BORDER_SPACING_VERTICAL);
    layoutProperties.add(PropertyKey.STROKE_COLOR);
    layoutProperties.add(PropertyKey.STROKE_LINECAP);
    layoutProperties.add(PropertyKey.STROKE_WIDTH);
    layoutProperties.add(PropertyKey.OUTLINE_COLOR);
    layoutProperties.add(PropertyKey.OUTLINE_OFFSET);
    layoutProperties.add(PropertyKey.OUTLINE_STYLE);
    layoutProperties.add(PropertyKey.OUTLINE_WEIGHT);
    layoutProperties.add(PropertyKey.WIDTH);
    layoutProperties.add(PropertyKey.HEIGHT);
    layoutProperties.add(PropertyKey.CLIP);
    layoutProperties.add(PropertyKey.BIDI_UNICODE);
    layoutProperties.add(PropertyKey.BREAK_INSIDE);

    // PADDING_BOTTOM and FILL_COLOR appear in more than one set, so a single key can make several
    // has* methods return true.
    boxDecorationProperties.add(PropertyKey.FILL_COLOR);
    boxDecorationProperties.add(PropertyKey.BORDER_STYLE_BOTTOM);
    boxDecorationProperties.add(PropertyKey.BORDER_STYLE_TOP);
    boxDecorationProperties.add(PropertyKey.BORDER_STYLE_LEFT);
    boxDecorationProperties.add(PropertyKey.BORDER_STYLE_RIGHT);
    boxDecorationProperties.add(PropertyKey.BACKGROUND_IMAGE);

    blockStartProperties.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_START);
    blockStartProperties.addLogicalProperty(LogicalProperty.PADDING_BLOCK_START);
    blockStartProperties.addKey(PropertyKey.YJ_BREAK_BEFORE);
    blockStartProperties.addKey(PropertyKey.CLEAR);

    blockEndProperties.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_END);
    blockEndProperties.addLogicalProperty(LogicalProperty.PADDING_BLOCK_END);
    blockEndProperties.addKey(PropertyKey.YJ_BREAK_AFTER);

  }

  /**
   * A plain set lookup with no language rule, so BIDI_UNICODE always returns true here.
   */
  public static boolean isLayoutProperty(PropertyKey id)
  {
    return layoutProperties.contains(id);
  }

  public static boolean isInlineMarginProperty(PropertyKey id)
  {
    return inlineMarginProperties.contains(id);
  }

  /**
   * Example: for a middle element (first, last and sole all false), YJ_BREAK_BEFORE is rejected by
   * the first test and YJ_BREAK_AFTER by the second, while WIDTH passes both. sole only exempts
   * the block-start check, so a sole element that is not marked last still loses block-end keys.
   */
  public static boolean isApplicable(PropertyKey id, boolean first, boolean last, boolean sole, WritingMode writing)
  {
    if (!first && !sole && blockStartProperties.containsProperty(id, writing, Direction.LEFT_TO_RIGHT))
      return false;
    if (!last && blockEndProperties.containsProperty(id, writing, Direction.LEFT_TO_RIGHT))
      return false;

    return true;
  }

  public static boolean hasLayoutProperty(PropertyMap property, DocumentModel model)
  {
    if (property == null)
      return false;

    List<PropertyKey> items = property.getKeys();

    // The model is only read after both null checks pass, so a null map or key list returns false
    // without touching model.
    if (items == null)
      return false;

    PropertyValue2 language = model.getMetadata().getProperty(PropertyKey.LANGUAGE);

    // BIDI_UNICODE only counts as a layout property for languages accepted by LanguageGroups.
    boolean bidiIsLayout = language != null && LanguageGroups.isInSecondGroup(language.toString());

    for (PropertyKey id : items)
    {
      // Example: with keys [BIDI_UNICODE] and a language outside the group, bidiIsLayout is false
      // and the loop ends returning false. If WIDTH is added to the keys, the loop returns true on
      // WIDTH.
      if (isLayoutProperty(id) && (bidiIsLayout || id != PropertyKey.BIDI_UNICODE))
        return true;
    }

    return false;
  }

  /**
   * The same scan as hasLayoutProperty, but against boxDecorationProperties and with no language
   * rule.
   */
  public static boolean hasBoxDecorationProperty(PropertyMap property)
  {
    if (property == null)
      return false;

    List<PropertyKey> items = property.getKeys();

    if (items == null)
      return false;

    for (PropertyKey id : items)
    {
      if (boxDecorationProperties.contains(id))
        return true;
    }

    return false;
  }

  /**
   * Example: a map holding only PADDING_BOTTOM returns true here. It also returns true from
   * hasLayoutProperty, because that key is in both sets.
   */
  public static boolean hasInlineMarginProperty(PropertyMap property)
  {

    if (property == null)
      return false;

    List<PropertyKey> items = property.getKeys();

    if (items == null)
      return false;

    for (PropertyKey id : items)
    {
      if (isInlineMarginProperty(id))
        return true;
    }

    return false;
  }

}
