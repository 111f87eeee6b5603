/*
 * Static helpers that read and rewrite the style sheets of table containers in a document layout
 * tree, count a table's columns and spans, check for borders in logical writing-mode terms, and
 * walk up or down the tree to find where tables sit. Every style edit follows the same order: read
 * the container's style sheet, get a style from YjStyleUtils.createStyleWithDefaultName, change
 * that style's descriptor, then install the StyleCacheManager's cached form on the container.
 * convertProperty is the value copier shared by inheritBorderProperty, applyPropertyPairs and
 * copyCellProperties. analyzeTable combines column counts, first-cell content width and
 * inline-edge border checks to flag two-column layout tables, and records their border state in
 * the ConversionState.
 */
package com.amazon.yj.constant;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.BorderPropertySets;
import com.amazon.yj.model.convert.ConversionState;
import com.amazon.yj.m.b.table.CellMergeContext;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.kfx.features.Pair;

import annotation.ContentStyleSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

public class TableUtils {
  /**
   * Copies one property from parentProps onto the container's style under targetPropertyKey. The
   * value is rebuilt through convertProperty, so only the key groups handled there can be
   * inherited.
   */
  public static void inheritBorderProperty(
      PropertyKey srcPropertyKey,
      PropertyMap parentProps,
      Container2 aContainer,
      PropertyKey targetPropertyKey,
      DocumentModel yjDoc,
      StyleCacheManager styleCacher) {
    // Any null argument turns the call into a no-op rather than an exception.
    if (aContainer == null
        || targetPropertyKey == null
        || parentProps == null
        || srcPropertyKey == null
        || yjDoc == null
        || styleCacher == null) {
      return;
    }

    ViewSource containerStyle = aContainer.getStyleSheet();
    // Unlike setSpanAmount, no style is created here, so a container without a style sheet gets
    // nothing.
    if (containerStyle == null) {
      return;
    }

    ViewSource newContainerStyle = YjStyleUtils.createStyleWithDefaultName(containerStyle, yjDoc);
    PropertyMap newDescriptor = newContainerStyle.getDescriptor();

    PropertyValue2 propertyValue = null;
    // The parent's value under the source key wins. The target key on the parent is only a
    // fallback, and either way the value is stored under the target key.
    if (parentProps.hasProperty(srcPropertyKey)) {
      propertyValue = TableUtils.convertProperty(parentProps, srcPropertyKey, yjDoc);
    } else if (parentProps.hasProperty(targetPropertyKey)) {
      propertyValue = TableUtils.convertProperty(parentProps, targetPropertyKey, yjDoc);
    }

    // A null value leaves the container's style untouched. This happens for keys outside the
    // switch in convertProperty and for colors stored as strings.
    if (propertyValue != null) {
      newDescriptor.setProperty(targetPropertyKey, propertyValue);
      aContainer.setStyleSheet(styleCacher.getCachedStyle(newContainerStyle));
    }
  }

  /**
   * Adds amount to a cell's existing column or row span and stores the sum, dropping the property
   * when the sum is below 2.
   */
  public static void setSpanAmount(
      int amount,
      Container2 container,
      PropertyKey spanType,
      DocumentModel yjDoc,
      StyleCacheManager styleCacher) {

    // Only cells whose parent is a TABLE_ROW are changed, and a zero or negative amount does
    // nothing.
    if (yjDoc == null
        || styleCacher == null
        || amount <= 0
        || container == null
        || container.getParent() == null
        || container.getParent().getContainerType() != ElementType2.TABLE_ROW) {
      return;
    }

    // Only the two span keys are accepted; any other key is ignored.
    if (PropertyKey.TABLE_COLUMN_SPAN != spanType && PropertyKey.TABLE_ROW_SPAN != spanType) {
      return;
    }

    if (container.getStyleSheet() == null) {
      // A style with a randomly suffixed name is created so that the span has a descriptor to live
      // in.
      container.setStyleSheet(yjDoc.getModelFactory().createStyle("style" + RandomUtils.nextInt()));
    }

    ViewSource oldStyle = container.getStyleSheet();
    PropertyMap oldDescriptor = oldStyle.getDescriptor();
    long existingSpan = 0;
    if (oldDescriptor.hasProperty(spanType)) {
      existingSpan = oldDescriptor.getProperty(spanType).getLong();
    }
    // A stored span of 1 is treated as no span at all, so the added amount is not stacked on top
    // of it.
    if (existingSpan == 1) {
      existingSpan = 0;
    }

    // Examples: existing 3 plus amount 2 gives 5; existing 1 (read as 0) plus amount 2 gives 2; no
    // existing span plus amount 1 gives 1, which the next branch removes.
    long updatedSpan = existingSpan + amount;
    ViewSource newContainerStyle = YjStyleUtils.createStyleWithDefaultName(oldStyle, yjDoc);
    PropertyMap newDescriptor = newContainerStyle.getDescriptor();

    // A span of 1 is never written. Below 2 the key is removed, so hasMergedSpan and
    // isSpanGreaterThanOne treat the cell as unmerged.
    if (updatedSpan >= 2) {
      newDescriptor.setProperty(spanType, yjDoc.getValueFactory().createLongValue(updatedSpan));
    } else {
      newDescriptor.removeProperty(spanType);
    }
    container.setStyleSheet(styleCacher.getCachedStyle(newContainerStyle));
  }

  /**
   * True when a null-safe style holds a column or row span above 1; a span of exactly 1 counts as
   * unmerged.
   */
  public static boolean hasMergedSpan(ViewSource style) {

    if (style == null) {
      return false;
    }
    PropertyMap descriptor = style.getDescriptor();
    if (descriptor.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)
        && descriptor.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong() > 1) {
      return true;
    }

    if (descriptor.hasProperty(PropertyKey.TABLE_ROW_SPAN)
        && descriptor.getProperty(PropertyKey.TABLE_ROW_SPAN).getLong() > 1) {
      return true;
    }
    return false;
  }

  /**
   * Same test as hasMergedSpan, limited to a single caller-chosen span key.
   */
  public static boolean isSpanGreaterThanOne(ViewSource style, PropertyKey key) {

    if (style == null) {
      return false;
    }
    PropertyMap descriptor = style.getDescriptor();
    if (descriptor.hasProperty(key) && descriptor.getProperty(key).getLong() > 1) {
      return true;
    }
    return false;
  }

  /**
   * Returns false when the key is absent, and also for a pixel or point size of at most 1. Every
   * other unit or amount counts as relative.
   */
  public static boolean isRelativeSizeProperty(ViewSource viewSource, PropertyKey key) {
    if (viewSource == null || key == null) {
      return false;
    }

    PropertyMap descriptor = viewSource.getDescriptor();
    if (!descriptor.hasProperty(key)) {
      return false;
    }

    // Assumes the stored value is a measure; only the key's presence has been checked.
    MeasureValue width = descriptor.getProperty(key).getMeasure();
    UnitType unit = width.getUnit();
    // Example: 1 px or 0.5 pt gives false, 2 px gives true, and any amount in another unit gives
    // true.
    if ((unit.equals(UnitType.UNIT_PIXEL) || unit.equals(UnitType.UNIT_POINT))
        && width.getAmount() <= 1) {
      return false;
    }

    return true;
  }

  /**
   * Counts a row's column slots by adding each cell's column span. Anything that is not a
   * TABLE_ROW counts as 0.
   */
  public static long countColumns(Container2 container) {

    if (container == null) {
      return 0;
    }
    if (container.getContainerType() != ElementType2.TABLE_ROW) {
      return 0;
    }

    long count = 0;
    for (Container2 cell : container.getChildren2()) {
      // A cell without a style sheet has no span, so it occupies one column.
      if (cell.getStyleSheet() == null) {
        count++;
        continue;
      }
      PropertyMap properties = cell.getStyleSheet().getDescriptor();
      if (properties.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
        // The stored span value is added as is. Spans of 1 are never written by setSpanAmount or
        // createCell, so a cell with no span key falls through to add 1.
        count += properties.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong();
        continue;
      }
      count++;
    }
    return count;
  }

  // Check whether the viewSource contains any property of the margin set
  public static boolean hasAnyTableProperty(ViewSource viewSource) {
    if (viewSource == null) {
      return false;
    }
    PropertyMap descriptor = viewSource.getDescriptor();
    for (PropertyKey property : BorderPropertySets.MARGIN_SET) {
      if (descriptor.hasProperty(property)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Body, header and footer are the only section types; analyzeTable uses this to skip other
   * children of a table.
   */
  public static boolean isTableSection(Container2 container) {
    if (container == null) {
      return false;
    }
    if (container.getContainerType() == ElementType2.TABLE_BODY
        || container.getContainerType() == ElementType2.TABLE_HEADER
        || container.getContainerType() == ElementType2.TABLE_FOOTER) {
      return true;
    }
    return false;
  }

  /**
   * Copies FILL_COLOR from src onto target. When the target already has a fill color, the copy
   * happens only if overwrite is true.
   */
  public static void copyFillColor(
      Container2 src, Container2 target, boolean overwrite, CellMergeContext cellMergeContext) {
    if (src == null || target == null || cellMergeContext == null) {
      return;
    }

    ViewSource srcView = src.getStyleSheet();
    if (srcView == null) {
      return;
    }

    PropertyMap srcDescriptor = srcView.getDescriptor();
    // The target's style may be null here; it is passed to createStyleWithDefaultName as is.
    ViewSource targetViewSource =
        YjStyleUtils.createStyleWithDefaultName(
            target.getStyleSheet(), cellMergeContext.getDocument());
    PropertyMap targetDescriptor = targetViewSource.getDescriptor();

    if (srcDescriptor.hasProperty(PropertyKey.FILL_COLOR)
        && (!targetDescriptor.hasProperty(PropertyKey.FILL_COLOR) || overwrite)) {
      // The color is re-created as a long value through the document's value factory, so it
      // assumes src stores its fill color as a long.
      PropertyValue2 propertyValue =
          cellMergeContext
              .getDocument()
              .getValueFactory()
              .createLongValue(srcDescriptor.getProperty(PropertyKey.FILL_COLOR).getLong());
      targetDescriptor.setProperty(PropertyKey.FILL_COLOR, propertyValue);

      // The target's style sheet is replaced only when a color was actually copied.
      target.setStyleSheet(cellMergeContext.getStyles().getCachedStyle(targetViewSource));
    }
  }

  /**
   * Copies each key in FONT_STYLE_KEYS that src has and target lacks. Values the target already
   * has are never overwritten.
   */
  public static void copyCellProperties(
      Container2 src, Container2 target, CellMergeContext cellMergeContext) {
    if (src == null || target == null || cellMergeContext == null) {
      return;
    }
    ViewSource srcView = src.getStyleSheet();
    if (srcView == null) {
      return;
    }
    DocumentModel yjDoc = cellMergeContext.getDocument();
    PropertyMap srcDescriptor = srcView.getDescriptor();
    ViewSource targetViewSource =
        YjStyleUtils.createStyleWithDefaultName(
            target.getStyleSheet(), cellMergeContext.getDocument());
    PropertyMap targetDescriptor = targetViewSource.getDescriptor();

    boolean isStyleUpdated = false;
    for (PropertyKey property : FormatConstants.FONT_STYLE_KEYS) {
      if (srcDescriptor.hasProperty(property) && !targetDescriptor.hasProperty(property)) {
        PropertyValue2 propertyValue = convertProperty(srcDescriptor, property, yjDoc);
        // A key that convertProperty cannot rebuild, or a color held as a string, is silently
        // skipped.
        if (propertyValue != null) {
          targetDescriptor.setProperty(property, propertyValue);
          isStyleUpdated = true;
        }
      }
    }
    // When nothing was copied, the target keeps its existing style sheet.
    if (!isStyleUpdated) {
      return;
    }

    target.setStyleSheet(cellMergeContext.getStyles().getCachedStyle(targetViewSource));
  }

  /**
   * Builds a new scrollable cell whose cached style carries the given spans on top of an optional
   * source style.
   */
  public static Container2 createCell(
      int columnSpan,
      int rowSpan,
      ViewSource source,
      @ContentStyleSerializer DocumentModel yjDoc,
      @ContentStyleSerializer StyleCacheManager styleCacher) {
    // These arguments throw instead of returning quietly like most helpers in this class.
    if (yjDoc == null) {
      throw new NullPointerException("yjDoc is marked non-null but is null");
    }
    if (styleCacher == null) {
      throw new NullPointerException("styleCacher is marked non-null but is null");
    }
    ScrollableContainer cell = yjDoc.getModelFactory().createScrollableContainer();

    ViewSource cellStyle = yjDoc.getModelFactory().createStyle("style" + RandomUtils.nextInt());
    // A zero-pixel WIDTH style is set on the cell first; the call at the end then replaces the
    // cell's style sheet.
    PropertyValue2 valueWidth = yjDoc.getValueFactory().createLongValueWithUnit(0, UnitType.UNIT_PIXEL);
    PropertyMap paragraphStyleMap = cellStyle.getDescriptor();
    paragraphStyleMap.setProperty(PropertyKey.WIDTH, valueWidth);
    cell.setStyleSheet(cellStyle);

    ViewSource viewSource;
    if (source != null) {
      viewSource = YjStyleUtils.createStyleWithDefaultName(source, yjDoc);
      // Spans inherited from the source are dropped so that only the columnSpan and rowSpan
      // arguments decide the final spans.
      viewSource.getDescriptor().removeProperty(PropertyKey.TABLE_ROW_SPAN);
      viewSource.getDescriptor().removeProperty(PropertyKey.TABLE_COLUMN_SPAN);
    } else {
      viewSource = yjDoc.getModelFactory().createStyle("style" + RandomUtils.nextInt());
    }
    // A span of 1 or less is not stored, which keeps the rule that a missing key means a span of
    // 1.
    if (columnSpan > 1) {
      PropertyValue2 spanValue = yjDoc.getValueFactory().createLongValue(columnSpan);
      viewSource.getDescriptor().setProperty(PropertyKey.TABLE_COLUMN_SPAN, spanValue);
    }
    if (rowSpan > 1) {
      PropertyValue2 spanValue = yjDoc.getValueFactory().createLongValue(rowSpan);
      viewSource.getDescriptor().setProperty(PropertyKey.TABLE_ROW_SPAN, spanValue);
    }

    cell.setStyleSheet(styleCacher.getCachedStyle(viewSource));
    return cell;
  }

  /**
   * Rebuilds a property value from parentProps as a fresh value from the document's value factory,
   * chosen by the key's group. Returns null for keys outside these groups.
   */
  public static PropertyValue2 convertProperty(
      PropertyMap parentProps,
      PropertyKey propKey,
      @ContentStyleSerializer DocumentModel yjDoc) {

    if (yjDoc == null) {
      throw new NullPointerException("yjDoc is marked non-null but is null");
    }

    // A null map or key yields null; callers treat null as nothing to copy.
    if (parentProps == null || propKey == null) {
      return null;
    }
    ValueFactory valueFactory = yjDoc.getValueFactory();

    switch (propKey) {
      case BORDER_WEIGHT:
      case BORDER_WEIGHT_BOTTOM:
      case BORDER_WEIGHT_LEFT:
      case BORDER_WEIGHT_RIGHT:
      case BORDER_WEIGHT_TOP:
      case FONT_SIZE:
        // Border weights and font size keep their amount and unit. The key must be present,
        // because getProperty is called without a check here, so callers test hasProperty first.
        return valueFactory.createDoubleValueWithUnit(
            parentProps.getProperty(propKey).getMeasure().getAmount(),
            parentProps.getProperty(propKey).getMeasure().getUnit());

      case BORDER_STYLE:
      case BORDER_STYLE_BOTTOM:
      case BORDER_STYLE_LEFT:
      case BORDER_STYLE_RIGHT:
      case BORDER_STYLE_TOP:
      case FONT_FAMILY:
      case FONT_WEIGHT:
      case FONT_STYLE:
        // Border styles and font family, weight and style are copied as strings.
        return valueFactory.createStringValue(parentProps.getProperty(propKey).getString());
      case BORDER_COLOR:
      case BORDER_COLOR_LEFT:
      case BORDER_COLOR_BOTTOM:
      case BORDER_COLOR_RIGHT:
      case BORDER_COLOR_TOP:
      case TEXT_COLOR:
        // Colors held as strings are not converted; the null makes every caller skip this key.
        if (parentProps.getProperty(propKey).getType() == ValueType.VALUE_TYPE_STRING) {
          return null;
        }
        // Other colors are copied as long values.
        return valueFactory.createLongValue(parentProps.getProperty(propKey).getLong());
      default:
    }

    return null;
  }

  public static boolean hasProperty(ViewSource viewSource, PropertyKey propertyType) {
    if (viewSource == null) {
      return false;
    }

    PropertyMap descriptor = viewSource.getDescriptor();
    return descriptor.hasProperty(propertyType);
  }

  /**
   * Removes each listed key from the container's style. Containers with no style sheet are left as
   * they are.
   */
  public static void clearProperties(
      List<PropertyKey> properties,
      Container2 container,
      DocumentModel yjDoc,
      StyleCacheManager styleCacher) {
    if (properties == null
        || properties.isEmpty()
        || container == null
        || yjDoc == null
        || styleCacher == null) {
      return;
    }

    ViewSource containerStyle = container.getStyleSheet();
    if (containerStyle == null) {
      return;
    }

    ViewSource newContainerStyle = YjStyleUtils.createStyleWithDefaultName(containerStyle, yjDoc);
    PropertyMap newDescriptor = newContainerStyle.getDescriptor();

    // Keys that are not present are simply skipped by the removal. Once the list is non-empty, the
    // style is reinstalled even if nothing changed.
    for (PropertyKey propertyKey : properties) {
      newDescriptor.removeProperty(propertyKey);
    }

    // apply the styling
    container.setStyleSheet(styleCacher.getCachedStyle(newContainerStyle));
  }

  public static boolean isTable(Container2 container) {
    return container != null && (container.getContainerType() == ElementType2.TABLE);
  }

  /**
   * Counts a row's columns and also slots occupied by row-spanning cells from earlier rows.
   * spanHash maps row index to borrowed columns, so rows must be passed in order with one shared
   * map.
   */
  public static long countColumnsWithSpans(
      Container2 container, HashMap<Integer, Integer> spanHash, int row) {
    if (container == null || spanHash == null) {
      return 0;
    }
    if (container.getContainerType() != ElementType2.TABLE_ROW) {
      return 0;
    }

    long count = 0;
    for (Container2 cell : container.getChildren2()) {
      // A cell without a style sheet counts as one column and adds no row span.
      if (cell.getStyleSheet() == null) {
        count++;
        continue;
      }
      long columnSpan = 1;
      PropertyMap properties = cell.getStyleSheet().getDescriptor();
      if (properties.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
        columnSpan = properties.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong();
      }
      count += columnSpan;

      // A cell spanning N rows adds its column span to each of the next N-1 rows. Example: at row
      // 0 a cell with colspan 2 and rowspan 3 adds 2 to entries 1 and 2.
      if (properties.hasProperty(PropertyKey.TABLE_ROW_SPAN)) {
        long rowSpan = properties.getProperty(PropertyKey.TABLE_ROW_SPAN).getLong();
        for (int i = 1; i < rowSpan; i++) {
          long current = columnSpan;
          if (spanHash.containsKey(row + i)) {
            current += spanHash.get(row + i);
          }
          // The running total is stored as an int, and later cells add to earlier ones for the
          // same row.
          spanHash.put(row + i, (int) current);
        }
      }
    }

    // Continuing the example, row 1 with two plain cells counts 2 plus the 2 borrowed columns,
    // which gives 4.
    if (spanHash.containsKey(row) && spanHash.get(row) > 0) {
      count += spanHash.get(row);
    }

    return count;
  }

  // This method is a recursive approach upward in the layer hierarchy to find out
  // whether current item is inside of the table row
  public static boolean isInTableRow(Container2 container) {
    if (container == null) {
      return false;
    }
    ElementType2 type = container.getContainerType();
    // The search stops at the storyline, so containers outside any table end as false rather than
    // climbing to the root.
    if (ElementType2.STORYLINE == type) {
      return false;
    }
    if (ElementType2.TABLE_ROW == type) {
      return true;
    }
    return isInTableRow(container.getParent());
  }

  /**
   * Fills in several properties from parentProps in one style update. Each pair holds the target
   * key first and the source key second.
   */
  public static void applyPropertyPairs(
      @ContentStyleSerializer PropertyMap parentProps,
      @ContentStyleSerializer Container2 aContainer,
      @ContentStyleSerializer List<Pair<PropertyKey, PropertyKey>> listOfPropertyPairs,
      @ContentStyleSerializer DocumentModel yjDoc,
      @ContentStyleSerializer StyleCacheManager styleCacher) {
    if (parentProps == null) {
      throw new NullPointerException("parentProps is marked non-null but is null");
    }
    if (aContainer == null) {
      throw new NullPointerException("aContainer is marked non-null but is null");
    }
    if (listOfPropertyPairs == null) {
      throw new NullPointerException("listOfPropertyPairs is marked non-null but is null");
    }
    if (yjDoc == null) {
      throw new NullPointerException("yjDoc is marked non-null but is null");
    }
    if (styleCacher == null) {
      throw new NullPointerException("styleCacher is marked non-null but is null");
    }
    // An empty list returns before any style work.
    if (listOfPropertyPairs.isEmpty()) {
      return;
    }

    ViewSource containerStyle = aContainer.getStyleSheet();
    if (containerStyle == null) {
      return;
    }

    ViewSource newContainerStyle = YjStyleUtils.createStyleWithDefaultName(containerStyle, yjDoc);
    PropertyMap newDescriptor = newContainerStyle.getDescriptor();
    boolean isStyleAdded = false;
    for (Pair<PropertyKey, PropertyKey> propertyPair : listOfPropertyPairs) {
      PropertyKey srcPropertyKey = propertyPair.getSecond();
      PropertyKey targetPropertyKey = propertyPair.getFirst();

      PropertyValue2 propertyValue = null;
      // The container's own value under either key blocks inheritance, so values already on the
      // container always take priority over the parent.
      if (newDescriptor.hasProperty(srcPropertyKey)
          || newDescriptor.hasProperty(targetPropertyKey)) {
        // already have a value specified for this property
        continue;
      }

      // As in inheritBorderProperty, the parent's source key is tried before its target key.
      if (parentProps.hasProperty(srcPropertyKey)) {
        propertyValue = TableUtils.convertProperty(parentProps, srcPropertyKey, yjDoc);
      } else if (parentProps.hasProperty(targetPropertyKey)) {
        propertyValue = TableUtils.convertProperty(parentProps, targetPropertyKey, yjDoc);
      }

      if (propertyValue != null) {
        newDescriptor.setProperty(targetPropertyKey, propertyValue);
        isStyleAdded = true;
      }
    }
    // The style sheet is replaced only if at least one pair produced a value.
    if (!isStyleAdded) {
      return;
    }

    // apply the styling
    aContainer.setStyleSheet(styleCacher.getCachedStyle(newContainerStyle));
  }

  /**
   * Does our ViewSource have a block-start or block-end border?
   *
   * @param viewSource ViewSource to check
   * @param writingMode WritingMode used for logical property conversion
   * @param direction Direction used for logical property conversion
   * @return true if a block-start or block-end border is specified, false otherwise
   */
  public static boolean hasBorder(
      ViewSource viewSource, WritingMode writingMode, Direction direction) {
    return hasBlockStartBorder(viewSource, writingMode, direction)
        || hasBlockEndBorder(viewSource, writingMode, direction);
  }

  /**
   * The logical block-start edge is mapped to a physical side using the writing mode and direction
   * before checking.
   */
  public static boolean hasBlockStartBorder(
      ViewSource viewSource, WritingMode writingMode, Direction direction) {
    return hasLogicalBorder(
        viewSource,
        writingMode,
        direction,
        LogicalProperty.BORDER_STYLE_BLOCK_START,
        LogicalProperty.BORDER_WEIGHT_BLOCK_START);
  }

  /**
   * Checks the block-end edge the same way.
   */
  public static boolean hasBlockEndBorder(
      ViewSource viewSource, WritingMode writingMode, Direction direction) {
    return hasLogicalBorder(
        viewSource,
        writingMode,
        direction,
        LogicalProperty.BORDER_STYLE_BLOCK_END,
        LogicalProperty.BORDER_WEIGHT_BLOCK_END);
  }

  /**
   * Checks the inline-start edge the same way; analyzeTable and hasBorderOnEdges use it for the
   * start side of tables, sections, rows and cells.
   */
  public static boolean hasInlineStartBorder(
      ViewSource viewSource, WritingMode writingMode, Direction direction) {
    return hasLogicalBorder(
        viewSource,
        writingMode,
        direction,
        LogicalProperty.BORDER_STYLE_INLINE_START,
        LogicalProperty.BORDER_WEIGHT_INLINE_START);
  }

  /**
   * Checks the inline-end edge the same way.
   */
  public static boolean hasInlineEndBorder(
      ViewSource viewSource, WritingMode writingMode, Direction direction) {
    return hasLogicalBorder(
        viewSource,
        writingMode,
        direction,
        LogicalProperty.BORDER_STYLE_INLINE_END,
        LogicalProperty.BORDER_WEIGHT_INLINE_END);
  }

  /**
   * A side has a border when its style is anything other than "none", or, failing that, when its
   * weight is above zero.
   */
  private static boolean hasLogicalBorder(
      ViewSource viewSource,
      WritingMode writingMode,
      Direction direction,
      @ContentStyleSerializer LogicalProperty logicalBorderStyleKey,
      @ContentStyleSerializer LogicalProperty logicalBorderWeightKey) {
    if (logicalBorderStyleKey == null) {
      throw new NullPointerException("logicalBorderStyleKey is marked non-null but is null");
    }
    if (logicalBorderWeightKey == null) {
      throw new NullPointerException("logicalBorderWeightKey is marked non-null but is null");
    }
    if (viewSource == null) {
      return false;
    }

    PropertyMap descriptor = viewSource.getDescriptor();

    // get logical border style property value
    PropertyValue2 borderStyle = null;
    // The shorthand BORDER_STYLE is the default.
    if (descriptor.hasProperty(PropertyKey.BORDER_STYLE)) {
      borderStyle = descriptor.getProperty(PropertyKey.BORDER_STYLE);
    }
    // The physical side key from LogicalPropertyMapper overrides the shorthand when present.
    PropertyKey borderStyleKey =
        LogicalPropertyMapper.toPhysicalProperty(logicalBorderStyleKey, writingMode, direction);
    if (descriptor.hasProperty(borderStyleKey)) {
      borderStyle = descriptor.getProperty(borderStyleKey);
    }

    // check the border style
    if (borderStyle != null && !"none".equals(borderStyle.getString())) {
      return true;
    }

    // get logical border weight property
    PropertyValue2 borderWeight = null;
    // Weight is checked only when the style test did not return, so a style of "none" with a
    // positive weight still reports a border.
    if (descriptor.hasProperty(PropertyKey.BORDER_WEIGHT)) {
      borderWeight = descriptor.getProperty(PropertyKey.BORDER_WEIGHT);
    }
    PropertyKey borderWeightKey =
        LogicalPropertyMapper.toPhysicalProperty(logicalBorderWeightKey, writingMode, direction);
    if (descriptor.hasProperty(borderWeightKey)) {
      borderWeight = descriptor.getProperty(borderWeightKey);
    }

    // check the border weight
    if (borderWeight != null && borderWeight.getMeasure().getAmount() > 0) {
      // Assumes the weight is stored as a measure; an amount of 0 means no border on that side.
      return true;
    }

    return false;
  }

  /**
   * Widest row of the table body, by countColumns. Header and footer rows are not counted, and a
   * table with no body returns 0.
   */
  public static long maxColumnCount(ItemHolder htmlTable) {
    Container2 tableBody;
    long count = 0;
    if ((tableBody = findChildOfType(htmlTable, ElementType2.TABLE_BODY)) == null) {
      return count;
    }

    // Example: body rows of 2, 3 and 1 columns give 3.
    for (Container2 tableRow : tableBody.getChildren2()) {
      long currentRowCount = countColumns(tableRow);
      count = (count < currentRowCount) ? currentRowCount : count;
    }

    return count;
  }

  /**
   * Returns the first direct child of the given type. The container must itself be a TABLE,
   * otherwise the result is null.
   */
  public static Container2 findChildOfType(Container2 container, ElementType2 type) {
    if (container == null || !ElementType2.TABLE.equals(container.getContainerType())) {
      return null;
    }

    for (Container2 child : container.getChildren2()) {
      if (type.equals(child.getContainerType())) {
        return child;
      }
    }
    return null;
  }

  /**
   * True for box and text containers only; these are the wrapper levels the nesting checks allow
   * between a table and a row.
   */
  public static boolean isBoxOrText(Container2 container) {
    if (container == null) {
      return false;
    }
    return (ElementType2.BOX.equals(container.getContainerType())
        || ElementType2.TEXT.equals(container.getContainerType()));
  }

  // True if the table is nested in a cell via a list, or sits below a table row
  // inside more than one box or text layer
  public static boolean isNestedDeepInTableRow(ItemHolder table) {
    if (table == null) {
      return false;
    }

    if (isNestedInCell(table)) {
      return true;
    }

    // Counts box or text wrappers from the table up to the nearest row. Example: table, box, text,
    // row gives depth 2, which is true; table, box, row gives depth 1, which is false.
    int depth = 0;
    Container2 parent = table.getParent();
    while (parent != null
        && !ElementType2.TABLE_ROW.equals(parent.getContainerType())
        && !ElementType2.STORYLINE.equals(parent.getContainerType())) {
      // any ancestor other than text or box stops the check
      if (!isBoxOrText(parent)) {
        return false;
      }
      depth += 1;
      parent = parent.getParent();
    }

    if (parent != null && ElementType2.TABLE_ROW.equals(parent.getContainerType())) {
      // Reaching the storyline or the top of the tree means the table is not in a row, so the
      // result is false.
      return depth > 1;
    }

    return false;
  }

  // Checks whether the element is a list item of a list that sits in a box or text layer
  // directly inside a table row
  public static boolean isNestedInCell(ItemHolder table) {
    // Matches the exact chain table, list item, list, box or text, table row. Any other shape
    // gives false.
    if (table == null) {
      return false;
    }

    if (!isInTableRow(table)) {
      return false;
    }

    // check if we are a nested list item first
    Container2 parent = table.getParent();
    // The isInTableRow check above means an ancestor row exists, so the parent is reached before
    // the grandparent is tested for null.
    Container2 grandParent = parent.getParent();
    if (grandParent != null
        && ElementType2.LIST_ITEM.equals(parent.getContainerType())
        && ElementType2.LIST.equals(grandParent.getContainerType())) {
      // find the cell containing us, skip a level if there is a box or text, only need to check if
      // the box contains a cell
      Container2 grandParentParent = grandParent.getParent();
      Container2 rowContainer =
          (grandParentParent == null) ? null : grandParentParent.getParent(); // skip two levels up

      return (rowContainer != null
          && isBoxOrText(grandParentParent)
          && ElementType2.TABLE_ROW.equals(rowContainer.getContainerType()));
    }

    return false;
  }

  /**
   * True only for a LIST whose LIST_STYLE string appears in FormatConstants.ORDERED_LIST_STYLES.
   */
  public static boolean isBulletList(Container2 node) {
    if (node == null || node.getProperties() == null) {
      return false;
    }

    if (ElementType2.LIST.equals(node.getContainerType())
        && node.getProperties().hasProperty(PropertyKey.LIST_STYLE)) {
      String listStyleKey = node.getProperties().getProperty(PropertyKey.LIST_STYLE).getString();
      return FormatConstants.ORDERED_LIST_STYLES.contains(listStyleKey);
    }
    return false;
  }

  /**
   * Finds tables by depth-first recursion through containers whose id is CONTENT_LIST. A child of
   * any other kind ends its branch with an empty result.
   */
  public static List<ItemHolder> collectTables(Container2 node) {
    List<ItemHolder> tables = new ArrayList<>();
    if (node == null
        || !ContentKind.CONTENT_LIST.equals(
            node.getContainerId())) { // only content lists are searched
      return Collections.emptyList();
    }
    // A table is returned without its children being searched, so tables nested inside it are not
    // collected.
    if (isTable(node)) {
      tables.add((ItemHolder) node);
      return tables;
    }

    if (node.getChildCount() == 0) {
      // Collections.emptyList is immutable, so only the list built by the loop is safe to add to.
      return Collections.emptyList();
    }

    for (Container2 child : node.getChildren2()) {
      tables.addAll(collectTables(child));
    }

    return tables;
  }

  // Checks if passed in rendered element or its tableBody child element have any visible
  // border
  public static boolean hasTableBorder(ItemHolder htmlTable, DocumentModel yjDoc) {
    // Returns false if html table is null
    if (htmlTable == null || yjDoc == null) {
      return false;
    }

    // The body is checked only when the table itself shows no border on any of its four edges.
    boolean hasBorder = hasBorderOnEdges(htmlTable, yjDoc);
    Container2 tableBody;
    if ((tableBody = findChildOfType(htmlTable, ElementType2.TABLE_BODY)) == null) {
      return hasBorder;
    }
    if (!hasBorder) {
      hasBorder = hasBorderOnEdges(tableBody, yjDoc);
    }
    return hasBorder;
  }

  /**
   * Set text alignment on a cell
   *
   * @param node node representing TABLE_ELEMENT
   * @param textAlignment left, right or center
   * @param ctx context used for styling
   */
  public static void setTextAlignment(
      Container2 node, String textAlignment, DocumentModel ctx) {
    // Sets TEXT_ALIGNMENT on a cell's style. Any value other than left, right or center is
    // ignored.
    if (node == null || textAlignment == null || ctx == null) {
      return;
    }

    if (textAlignment.isEmpty()
        || ("left".equals(textAlignment) != true
            && "right".equals(textAlignment) != true
            && "center".equals(textAlignment) != true)) {
      return;
    }

    ContentKind sl = node.getContainerId();
    Container2 containerForStyling;
    // An EMPTY or CONTENT container, or one with no children, is styled directly. Otherwise the
    // alignment goes on the first child, where the cell's content sits.
    if (sl.equals(ContentKind.EMPTY)
        || sl.equals(ContentKind.CONTENT)
        || node.getChildCount() == 0) {
      containerForStyling = node;
    } else {
      containerForStyling = node.getChildren2().get(0);
    }

    ViewSource contentStyle = containerForStyling.getStyleSheet();
    // A target without a style sheet is left unchanged.
    if (contentStyle == null) {
      return;
    }

    PropertyValue2 value = ctx.getValueFactory().createStringValue(textAlignment);

    ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(contentStyle, ctx);

    // only update fields we changed
    newStyle.getDescriptor().setProperty(PropertyKey.TEXT_ALIGNMENT, value);

    // Store new style into the layer
    containerForStyling.setStyleSheet(newStyle);
  }

  // Check table cell for border property
  public static boolean hasBorderOnEdges(Container2 node, DocumentModel yjDoc) {
    // Checks all four logical edges: block start and end through hasBorder, then inline start,
    // then inline end.
    if (node == null || yjDoc == null) {
      return false;
    }

    boolean hasBorder =
        hasBorder(node.getStyleSheet(), yjDoc.getDirectionWritingMode(), yjDoc.getDirection())
            || hasInlineStartBorder(node.getStyleSheet(), yjDoc.getDirectionWritingMode(), yjDoc.getDirection());
    hasBorder =
        hasBorder
            || hasInlineEndBorder(
                node.getStyleSheet(),
                yjDoc.getDirectionWritingMode(),
                yjDoc.getDirection());
    return hasBorder;
  }

  /**
   * Detects a two-column layout table and returns the pair of that flag and the widest row's
   * column count. Non-tables and null arguments give false and 0.
   */
  public static Pair<Boolean, Long> analyzeTable(
      Container2 table, CellMergeContext cellMergeContext, ConversionState conversionState) {
    Pair<Boolean, Long> returnPair = Pair.of(false, 0L);
    if (!isTable(table) || cellMergeContext == null || conversionState == null) {
      return returnPair;
    }

    long columnCount = 0;

    WritingMode writingMode = cellMergeContext.getDocument().getDirectionWritingMode();
    Direction direction = cellMergeContext.getDocument().getDirection();

    // hasBorder tracks the inline-start edge of the table, its sections, two-cell rows and their
    // first cells; it only stops a later check once it is true.
    boolean hasBorder = hasInlineStartBorder(table.getStyleSheet(), writingMode, direction);
    int leftWidth = 0;
    boolean hasBorderInstances = false;
    for (Container2 tableSection : table.getChildren2()) {
      if (!isTableSection(tableSection)) {
        continue;
      }

      hasBorder = hasBorder ? hasBorder : hasInlineStartBorder(tableSection.getStyleSheet(), writingMode, direction);
      for (Container2 row : tableSection.getChildren2()) {
        long currentRowCount = TableUtils.countColumns(row);

        // if any table row has more than 2 columns don't merge
        columnCount = Math.max(currentRowCount, columnCount);
        // Every row feeds the column count, but only rows with exactly two column slots and two
        // cells add to the width and inner-border checks.
        if (currentRowCount != 2 || row.getChildCount() != 2) {
          continue;
        }
        // leftWidth is the widest first-cell content length seen; getContentWidth follows first
        // children down to a content container.
        leftWidth = Math.max(leftWidth, TableUtils.getContentWidth(row.getChildren2().get(0)));
        // A border between the two cells, on the first cell's inline end or the second's inline
        // start, marks the table as a real grid.
        hasBorderInstances =
            (hasBorderInstances
                ? hasBorderInstances
                : hasInlineEndBorder(row.getChildren2().get(0).getStyleSheet(), writingMode, direction));
        hasBorderInstances =
            (hasBorderInstances
                ? hasBorderInstances
                : hasInlineStartBorder(row.getChildren2().get(1).getStyleSheet(), writingMode, direction));
        hasBorder =
            (hasBorder ? hasBorder : hasInlineStartBorder(row.getStyleSheet(), writingMode, direction));
        hasBorder =
            (hasBorder
                ? hasBorder
                : hasInlineStartBorder(row.getChildren2().get(0).getStyleSheet(), writingMode, direction));
      }
    }

    // Example: every row has two cells, the first holds content of length 3, and there is no inner
    // border, so the table is a layout table. A length of 4 or any three-column row gives false.
    boolean isLeftRightLayoutTable =
        (!hasBorderInstances && columnCount == 2) && leftWidth <= 3;
    // Only layout tables get an entry in the visited map, valued with whether an inline-start
    // border was found.
    if (isLeftRightLayoutTable) {
      // remember whether the table has a border
      conversionState.getVisited().put(table, hasBorder);
    }

    return Pair.of(isLeftRightLayoutTable, columnCount);
  }

  /**
   * Follows first children through CONTENT_LIST containers to a CONTENT container and returns its
   * length. Any other shape yields 0.
   */
  public static int getContentWidth(Container2 container) {
    if (container == null) {
      return 0;
    }
    ContentKind contentKind = container.getContainerId();
    if (ContentKind.CONTENT_LIST == contentKind && container.getChildCount() >= 1) {
      // descend into the first child
      return getContentWidth(
          container
              .getChildren2()
              .get(
                  0));
    } else if (ContentKind.CONTENT == container.getContainerId()
        && container instanceof ScrollableContainer) {
      return ((ScrollableContainer) container).getLength();
    }
    return 0;
  }

  // Update the text alignment based on the direction of the table
  public static void alignCellsByDirection(
      Container2 row, Direction direction, CellMergeContext cellMergeContext) {
    // Only rows with exactly two cells are aligned.
    if (row == null || direction == null || cellMergeContext == null) {
      return;
    }

    if (row.getChildCount() != 2) {
      return;
    }
    String alignMentLeftCell = "left";
    String alignMentRightCell = "right";
    // For right-to-left the two alignment strings swap.
    if (Direction.RIGHT_TO_LEFT.equals(direction)) {
      alignMentLeftCell = "right";
      alignMentRightCell = "left";
    }

    // The first cell gets alignMentRightCell and the second gets alignMentLeftCell. For
    // left-to-right that aligns the first cell right and the second cell left.
    setTextAlignment(row.getChildren2().get(0), alignMentRightCell, cellMergeContext.getDocument());
    setTextAlignment(row.getChildren2().get(1), alignMentLeftCell, cellMergeContext.getDocument());
  }
}
