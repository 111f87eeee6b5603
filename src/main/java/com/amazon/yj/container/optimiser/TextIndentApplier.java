package com.amazon.yj.container.optimiser;

import com.amazon.book.factory.ValueFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.rules.YJCumulativeRuleMerger;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.v.stage.Task;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** folds the MARGIN-INLINE-START of the first style span into the TEXT-INDENT of the holder. */
public class TextIndentApplier implements Task {

  /** the text holder */
  private final TextHolder source;

  /** the style to be merged into */
  private final ComputedStyle mergedStyle;

  /** the optimiser context */
  private final OptimiserContext layoutManager;

  /** the style factory */
  private final ValueFactory styleFactory;

  /** the document model */
  private final DocumentModel document;

  /** default text indent value */
  private final PropertyValue2 defaultIndent;

  /** the style spans of the text holder */
  private final List<ViewState> nodes;

  private static final Logger2 logger = MessageLoaderFactory.getInstance();

  /**
   * constructor of the text indent applier
   * 
   * @param source
   *          the text holder
   * @param mergedStyle
   *          the style to be merged into
   * @param layoutManager
   *          the optimiser context
   */
  public TextIndentApplier(final TextHolder source, final ComputedStyle mergedStyle,
      final OptimiserContext layoutManager) {
    this.source = source;
    this.mergedStyle = mergedStyle;
    this.layoutManager = layoutManager;
    this.document = layoutManager.getDocument();
    this.styleFactory = document.getValueFactory();
    this.defaultIndent = styleFactory.createLongValueWithUnit(0L, UnitType.UNIT_EM);

    this.nodes = source.getViewStates();
  }

  @Override
  public void run() {
    applyTextIndent();
  }

  /**
   * maps text indent
   */
  private void applyTextIndent() {
    // Nothing happens unless a style span starts at offset 0 and carries a style with an
    // inline-start margin.
    final ViewState childNode = findRootNode();

    if (childNode == null) {
      return;
    }

    final ViewSource childStyle = extractStyle(childNode);

    if (childStyle == null) {
      return;
    }

    final PropertyMap childProperties = childStyle.getDescriptor();

    final WritingMode options = ContainerUtils.getWritingMode(source,
        document);
    // The logical margin is mapped to a physical key for the holder's writing mode, always
    // assuming left-to-right direction.
    final PropertyKey physicalMargin = LogicalPropertyMapper
        .toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START, options,
            Direction.LEFT_TO_RIGHT);
    final PropertyValue2 margin = childProperties.getProperty(physicalMargin);

    if (margin == null) {
      return;
    }

    final ViewSource parentStyle = source.getStyleSheet();
    PropertyValue2 textIndent = null;

    if (parentStyle != null) {
      final PropertyMap parentProperties = parentStyle.getDescriptor();
      textIndent = parentProperties.getProperty(PropertyKey.TEXT_INDENT);
    }

    // A missing or zero measure indent is treated as the default of 0 em, so the margin is merged
    // into a defined value.
    if ((textIndent == null)
        || ((textIndent.getType() == ValueType.VALUE_TYPE_MEASURE)
            && (textIndent.getMeasure().getValue() == 0))) {
      textIndent = defaultIndent;
    }

    try {
      mergeTextIndent(textIndent, physicalMargin, margin, childStyle, parentStyle, childNode,
          options);
    } catch (CheckedLoggingException e) {
      // A failed merge is only logged; neither the child nor the parent style has been changed
      // yet, so the holder stays as it was.
      logger.debug(MessageCode.YJ_STYLE_MERGER_FAILED_DEBUG, e.getMessage());
      logger.debug(MessageCode.YJ_STYLE_EVENT_OPTIMISER_CANNOT_CONVERT_STYLES,
          physicalMargin.getName(), PropertyKey.TEXT_INDENT.getName(),
          Long.toString(source.getId()));
    }
  }

  /**
   * merges the text indent styles
   * 
   * @param textIndent
   *          the text indent value
   * 
   * @param physicalMargin
   *          the physical margin property
   * 
   * @param margin
   *          the margin value
   * 
   * @param childStyle
   *          the child style
   * 
   * @param parentStyle
   *          the parent style
   * 
   * @param childNode
   *          the child node
   * 
   * @param options
   *          the writing mode
   * 
   * @throws CheckedLoggingException
   *           if the style merger can't merge the styles
   */
  private void mergeTextIndent(final PropertyValue2 textIndent,
      final PropertyKey physicalMargin, final PropertyValue2 margin,
      final ViewSource childStyle, final ViewSource parentStyle, final ViewState childNode,
      final WritingMode options)
      throws CheckedLoggingException {
    // apply rule merger to merge the margin inline start into the text indent
    final YJCumulativeRuleMerger ruleMerger = new YJCumulativeRuleMerger();
    // The rule merger converts the margin into the indent's terms using the holder's computed
    // style and the span's style layered over it.
    final RenderConfig config = RenderConfig.forMode(layoutManager.getMode());
    config.setCyborgEnabled(true);
    final PropertyValue2 mappedTextIndent = ruleMerger
        .convertValue(physicalMargin, textIndent,
            margin, mergedStyle,
            new ComputedStyle(childStyle, mergedStyle,
                document.getCurrentProperties()),
            config, document, options);

    // drop the margin from the child style
    final ViewSource updatedChildStyle = YjStyleUtils
        .createStyleWithDefaultNameExcluding(childStyle, document,
            new HashSet<PropertyKey>(Arrays.asList(physicalMargin)));

    // The margin is dropped from the span only after the converted indent exists, so the offset is
    // moved rather than lost or doubled.
    final ViewSource updatedChildAnchor = layoutManager.getStyleOptions()
        .getCachedStyle(updatedChildStyle);
    childNode.setSource(updatedChildAnchor);

    // update the text indent for the parent style
    ViewSource updatedParentStyle = YjStyleUtils.createStyleWithDefaultName(parentStyle,
        document);
    // The parent style is copied rather than edited, then registered, before being set on the
    // holder.
    updatedParentStyle.getDescriptor().setProperty(PropertyKey.TEXT_INDENT, mappedTextIndent);
    updatedParentStyle = layoutManager.getStyleOptions()
        .getCachedStyle(updatedParentStyle);
    source.setStyleSheet(updatedParentStyle);
  }

  /**
   * extracts the style from the child node
   * 
   * @param childNode
   *          the child node
   * @return the style of the child node
   */
  private ViewSource extractStyle(final ViewState childNode) {
    if (childNode == null) {
      return null;
    }

    ViewSource style = null;

    // Any exception while reading the span's style counts as no style, which ends the indent merge
    // quietly.
    try {
      style = childNode.getSource();
    } catch (final Exception e) {
      // no style available, treated as missing
    }

    return style;
  }

  /**
   * finds the first style span that starts at offset 0
   * 
   * @return the found style span, or null
   */
  private ViewState findRootNode() {
    if ((nodes == null) || nodes.isEmpty()) {
      return null;
    }

    ViewState ret = null;

    for (final ViewState node : nodes) {
      // Only the first span whose page count is 0 is used; later matches are ignored.
      if (node.getPageCount() == 0) {
        ret = node;
        break;
      }
    }

    return ret;
  }
}
