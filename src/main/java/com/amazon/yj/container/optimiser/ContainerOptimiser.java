/*
 * Rebuilds a container's children with margin collapse, then either folds a single-child content
 * list into its child or moves the container into the target at the given index. apply runs
 * collectChildren first, then mergeSingleContent. It falls back to applyFallback when the merge
 * returns 0 or fails with the style-merge-failed code. updateStyle refreshes startStyle and
 * endStyle through buildStyleStates. collectChildren feeds startStyle to mergeStyles together with
 * the inherited styleStates and pendingItems. It applies endStyle's page-break styles once every
 * pending child is back in place.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.view.style.StyleApplier;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.StyleMerger;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies container optimisation by applying margin collapse and causing the container to be merged up to its parent.
 */
public class ContainerOptimiser extends StyledProcessor {

  /**
   * Rebuilt by buildStyleStates on every updateStyle; its before and after styles are the source
   * of startStyle and endStyle.
   */
  private StyleApplier styleInfo;

  /**
   * Cached form of the applier's before style, or null; passed to mergeStyles in collectChildren
   * alongside styleStates.
   */
  protected ViewSource startStyle;

  /**
   * Cached form of the applier's after style, or null; when set, its page-break properties are
   * applied to the container after the children are collected.
   */
  protected ViewSource endStyle;

  public ContainerOptimiser(Container2 target, ViewSource before, ComputedStyle mergedStyle, int i, Container2 container, LayoutContext session, WritingMode options) throws CheckedLoggingException {
    super(target, before, mergedStyle, i, container, session, options);
  }

  /**
   * Applies the optimisation.
   *
   * @return 1 once the optimisation has been applied.
   */
  @Override
  public int apply() throws CheckedLoggingException {
    // Children are re-added before any merge is tried, so mergeSingleContent sees the child count
    // that results from margin collapse.
    collectChildren();
    try {
      int result = mergeSingleContent();
      if (result == 1) {
        return result;
      }
    } catch (CheckedLoggingException ex) {
      // Only a style-merge failure falls through to the fallback; an exception with any other
      // level is rethrown.
      if (ex.getLevel() != MessageCode.YJ_CONTAINER_OPTIMISER_STYLE_MERGER_FAILED) {
        throw ex;
      }
    }
    return applyFallback();
  }

  /**
   * Merges a content list container that has a single child into that child and moves the child up to the target.
   *
   * @return 1 if the container has been merged, 0 otherwise.
   */
  protected int mergeSingleContent() throws CheckedLoggingException {
    // The merge needs a content list with exactly one child, an index other than -1 and a non-null
    // target; any other case returns 0 and apply goes on to the fallback.
    if (container.getContainerId() != ContentKind.CONTENT_LIST) {
      return 0;
    }
    if (container.getChildCount() != 1) {
      return 0;
    }
    if (index != -1 && target != null) {
      Container2 child = container.getChildren2().get(0);
      if (!MarginCollapseHelper.canCollapseInto(container, child)) {
        return 0;
      }
      boolean firstChild = false;
      // firstChild simply mirrors hasContent.
      boolean hasContent = StyleMerger.hasRenderableContent(child, session.getDocument().getValueFactory());
      if (hasContent) {
        firstChild = true;
      }
      ChildInfo childInfo = new ChildInfo(child, true, true, hasContent,
              firstChild);
      List<ChildInfo> list = new ArrayList<>();
      list.add(childInfo);
      List<ViewSource> styles = MarginCollapseHelper.mergeStyles(list, style, mergedStyle,
              session.getDocument(), session.getAdapter(), session.getStyleMerger(), options);
      if (styles.size() > 0 && styles.get(0) != null) {
        child.setStyleSheet(styles.get(0));
      }
      if (container.getStyle() != null) {
        child.setStyle((container.getStyle()));
      }
      // Debug entries of the container overwrite any entries under the same keys on the child.
      for (PropertyKey key : container.getDebugInfo().getKeys()) {
        child.getDebugInfo().put(key, container.getDebugInfo().get(key));
      }
      // The position map sends references to the container over to the child that takes its place
      // in the target.
      session.getPositionMap().addContainerMapping(container, child);
      MarginCollapseHelper.relocateChild(target, child, index);
      return 1;
    }
    return 0;
  }

  /**
   * Adds the pending children to this container, applying margin collapse to each of them.
   */
  protected void collectChildren() throws CheckedLoggingException {
    // index is the position the next pending child is collapsed into. computeMarginCollapse
    // returns how many positions that child filled. A child that fills none leaves index where it
    // is, unless keepsInPlace pins it there and index advances by one.
    int index = 0;
    int child = 0;
    List<ViewSource> styles = MarginCollapseHelper.mergeStyles(styleStates, startStyle, mergedStyle,
            session.getDocument(), session.getAdapter(), session.getStyleMerger(), options);
    // The pending children are still attached; they are taken off before being added back in order.
    pendingItems.forEach(container::removeChild);
    for (Container2 con : pendingItems) {
      container.addChild(con);
      // styles is read one entry per pending child in order, so mergeStyles must return at least
      // as many entries as pendingItems holds or get throws.
      int newIndex = MarginCollapseHelper.computeMarginCollapse(con, styles.get(child++), index, container,
              mergedStyle, session, options);
      if (newIndex == 0 && keepsInPlace(con)) {
        MarginCollapseHelper.relocateChild(container, con, index);
        newIndex++;
      }
      index += newIndex;
    }

    // Margin collapse can change the child count; for a table row this is logged with both counts,
    // e.g. 3 pending children leaving 2 in the row.
    if (ElementType2.TABLE_ROW.equals(container.getContainerType())
            && pendingItems.size() != container.getChildCount()) {
      Anchor location = SourceMap.getInstance().createSource(container, 0);
      LogUtil.log(MessageCode.YJ_CONTAINER_OPTIMISER_TABLE_ROW_CHILD_CONTAINERS_CHANGED, location.resolve(), new String[] {
              Integer.toString(pendingItems.size()), Integer.toString(container.getChildCount()) });
    }

    if (endStyle != null) {
      StyleMerger.applyPageBreakStyles(container, endStyle, session.getDocument(), session.getAdapter());
    }
  }

  protected int applyFallback() {
    // Moves the container itself to position index in target, so the container, not its child, is
    // what the target keeps.
    MarginCollapseHelper.relocateChild(target, container, index);
    return 1;
  }

  @Override
  protected void updateStyle() {
    super.updateStyle();

    buildStyleStates();
  }

  /**
   * Runs the style applier on the container and resolves its before and after styles through the
   * adapter's cache; a missing side resets the field to null so a style from an earlier update
   * isn't reused.
   */
  private void buildStyleStates() {

    styleInfo = new StyleApplier(style, session.getDocument());
    styleInfo.applyStyles(container);
    if (styleInfo.getBefore() != null) {
      startStyle = session.getAdapter().getCachedStyle(styleInfo.getBefore());
    } else {
      startStyle = null;
    }
    if (styleInfo.getAfter() != null) {
      endStyle = session.getAdapter().getCachedStyle(styleInfo.getAfter());
    } else {
      endStyle = null;
    }
  }
}
