package com.amazon.yj.container.optimiser;

import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;

import java.util.List;

/**
 * Merges the collected child styles into the target and records how many containers moved.
 */
public class ChildLayoutStep extends StyledProcessor {

  /**
   * constructor of operation of container operator
   * 
   * @param container
   *          the container
   * @param style
   *          the style of the container
   * @param parentStyle
   *          the style of its parent, replaced by computed style
   * @param index
   *          the index
   * @param parent
   *          its parent
   * @param session
   *          the layout context, global view src
   * @param defaultOptions
   *          indicate what kind of writing mode
   */
  public ChildLayoutStep(final Container2 container, final ViewSource style,
      final ComputedStyle parentStyle, final int index, final Container2 parent,
      final LayoutContext session, final WritingMode defaultOptions)
      throws CheckedLoggingException {
    super(container, style, parentStyle, index, parent, session, defaultOptions);
  }

  @Override
  public int apply() throws CheckedLoggingException {
    int dIndex = 0;
    Container2 firstChanged = null;

    final List<ViewSource> mergedStyles = MarginCollapseHelper
        .mergeStyles(styleStates, style, mergedStyle,
            session.getDocument(), session.getAdapter(), session.getStyleMerger(), options);
    int cIndex = index;
    int changeCount = 0;
    for (final Container2 eachMember : pendingItems) {
      // mergedStyles is expected to hold one entry per pending item, in the same order.
      ViewSource eachMergedStyle = mergedStyles.get(dIndex++);
      final int realCount = MarginCollapseHelper
          .computeMarginCollapse(eachMember, eachMergedStyle, cIndex,
              target, mergedStyle, session, options);
      int adjCount = realCount;
      // A child that collapsing left in place but that can be removed is moved explicitly and
      // counted as one placement.
      if (realCount == 0 && isRemovable(eachMember)) {
        ContainerUtils.moveContainerAt(eachMember, target, cIndex);
        adjCount += 1;
      }

      // Every placed child advances the insertion index, so the next one lands right after it.
      cIndex += adjCount;
      changeCount += adjCount;

      if (adjCount != 0 && firstChanged == null) {
        firstChanged = eachMember;
      }
    }
    if (firstChanged != null) {
      // Anchors aimed at this container are moved to the first child that was changed.
      session.getPositionMap().addContainerMapping(container, firstChanged);
    }

    if (style != null) {
      StyleMerger.applyPageBreakStyles(container,
          style,
          session.getDocument(),
          session.getAdapter());
    }

    // Zero means no child was moved or collapsed.
    return changeCount;
  }

}
