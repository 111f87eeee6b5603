/*
 * Walks a text holder's style events in order and joins each adjacent pair that shares the same
 * style object, name and anchor into one event. The merged event is carried forward as the
 * previous one, so a run of three matching events collapses into one. run iterates a copy of the
 * list because mergePair replaces events on the storyline while the loop runs.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.content.node.TextRange;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.optimiser.StyleRestrictionChecker;
import com.amazon.yj.v.stage.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges multiple ranges of text which have the same style into a continuous range where possible.
 */
public class StyleRangeMerger implements Task {

  private final TextHolder storyline;
  private final OptimiserContext pageContext;

  public StyleRangeMerger(TextHolder storyline, OptimiserContext pageContext) {
    this.storyline = storyline;
    this.pageContext = pageContext;
  }

  @Override
  public void run() {

    List<ViewState> states = new ArrayList<>(storyline.getViewStates());

    ViewState prev = null;

    for (ViewState current : states) {
      prev = mergePair(prev, current);
    }

  }

  private ViewState mergePair(ViewState prev, ViewState current) {

    if (prev == null) {
      return current;
    }

    // Events are adjacent when the previous start plus its length equals the current start;
    // getPageCount acts as start and getPageIndex as length.
    if (prev.getPageIndex() + prev.getPageCount() != current.getPageCount()) {
      return current;
    }

    // check restrictions
    if (!canMerge(prev, current)) {
      return current;
    }

    // merge and create new state.
    int start = prev.getPageCount();

    // end holds the combined length, not an end offset; prev at 10 with length 5 and current at 15
    // with length 3 give start 10 and length 8.
    int end = prev.getPageIndex() + current.getPageIndex();

    List<ViewState> existing = storyline.getViewStates();

    TextRange range = new TextRange(start, end);

    // Any other event overlapping the joined range blocks the merge, and both events keep their
    // own ranges.
    for (int i = existing.size() - 1; i >= 0; i--) {

      ViewState state = existing.get(i);

      if (state.equals(current) || state.equals(prev)) {

        continue;
      }

      boolean overlap = range.overlapsRange(state.getPageCount(), state.getPageIndex(), true, true);

      if (overlap) {
        return current;
      }

    }

    // remove old styles
    storyline.applyStyle(prev);

    storyline.applyStyle(current);

    // create new style
    ViewState newState = storyline.getStyleRange(start, end, true);

    // If the new range already has a style, current's style is copied under a default name.
    // copyStyleProperties is called with the range's style and that copy, and the cached result is
    // used.
    if (current.getSource() != null) {

      if (newState.getSource() == null) {

        newState.setSource(current.getSource());

      } else {

        ViewSource style = YjStyleUtils.createStyleWithDefaultName(current.getSource(), pageContext.getDocument());

        YjStyleUtils.copyStyleProperties(newState.getSource(), style);

        newState.setSource(pageContext.getStyleOptions().getCachedStyle(style));
      }

    }

    if (current.getAnchor() != null) {

      newState.setAnchor(current.getAnchor());
    }

    return newState;
  }

  private boolean canMerge(ViewState prev, ViewState current) {

    // don't merge state with spans
    if (prev.getSpans() != null || current.getSpans() != null) {
      return false;
    }

    ViewSource prevStyle = prev.getSource();

    ViewSource currentStyle = current.getSource();

    Anchor prevLink = prev.getAnchor();

    Anchor currentLink = current.getAnchor();

    // Two unstyled events with the same anchor merge without the restriction check.
    if (prevStyle == null && currentStyle == null && prevLink == currentLink) {
      return true;
    }

    // check if styles are the same
    if (prevStyle != currentStyle) {
      return false;
    }

    if (prevStyle == null || currentStyle == null) {
      return false;
    }

    // Beyond being the same object, the style must match by name and have no restricted property
    // for the storyline's writing mode and direction.
    String prevKey = prevStyle.getName();

    String currentKey = currentStyle.getName();

    if (!prevKey.equals(currentKey)) {
      return false;
    }

    boolean restricted = StyleRestrictionChecker.hasRestrictedProperty(prevStyle,
      ContainerUtils.getWritingMode(this.storyline, pageContext.getDocument()),
      ContainerUtils.getDirection((Container2) storyline, pageContext.getDocument()));

    if (restricted) {
      return false;
    }

    // check if anchors are the same
    if (prevLink != currentLink) {
      return false;
    }

    return true;
  }

}
