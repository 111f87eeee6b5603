package com.amazon.yj.container.optimiser;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.model.element.content.StyleRange;
import com.amazon.book.model.element.style.Style;
import com.amazon.book.model.element.style.StyleEvent;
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

    // The list is copied because mergePair removes and creates states in the storyline during the
    // loop.
    List<StyleEvent> states = new ArrayList<>(storyline.getViewStates());

    StyleEvent prev = null;

    for (StyleEvent current : states) {
      // The merged state is carried forward, so a run of adjacent mergeable states becomes one
      // state.
      prev = mergePair(prev, current);
    }

  }

  private StyleEvent mergePair(StyleEvent prev, StyleEvent current) {

    if (prev == null) {
      return current;
    }

    // Only states that touch each other are merged, meaning prev ends exactly where current
    // starts.
    if (prev.getPageIndex() + prev.getPageCount() != current.getPageCount()) {
      return current;
    }

    // check restrictions
    if (!canMerge(prev, current)) {
      return current;
    }

    // merge and create new state.
    int start = prev.getPageCount();

    // The new range starts at prev's start, and its length is the sum of both lengths.
    int end = prev.getPageIndex() + current.getPageIndex();

    List<StyleEvent> existing = storyline.getViewStates();

    StyleRange range = new StyleRange(start, end);

    for (int i = existing.size() - 1; i >= 0; i--) {

      StyleEvent state = existing.get(i);

      if (state.equals(current) || state.equals(prev)) {

        continue;
      }

      // Any other state that overlaps the combined range stops the merge.
      boolean overlap = range.overlapsRange(state.getPageCount(), state.getPageIndex(), true, true);

      if (overlap) {
        return current;
      }

    }

    // remove old styles
    storyline.removeState(prev);

    storyline.removeState(current);

    // create new style
    StyleEvent newState = storyline.createState(start, end, true);

    if (current.getSource() != null) {

      // When createState returns a state that already has a source, current's properties are laid
      // over a copy of that source.
      if (newState.getSource() == null) {

        newState.setSource(current.getSource());

      } else {

        Style style = YjStyleUtils.createStyleWithDefaultName(current.getSource(), pageContext.getDocument());

        YjStyleUtils.copyStyleProperties(newState.getSource(), style);

        newState.setSource(pageContext.getStyleOptions().createAnchor(style));
      }

    }

    if (current.getAnchor() != null) {

      newState.setAnchor(current.getAnchor());
    }

    return newState;
  }

  private boolean canMerge(StyleEvent prev, StyleEvent current) {

    // don't merge state with spans
    if (prev.getSpans() != null || current.getSpans() != null) {
      return false;
    }

    Style prevStyle = prev.getSource();

    Style currentStyle = current.getSource();

    Anchor prevLink = prev.getAnchor();

    Anchor currentLink = current.getAnchor();

    // Two unstyled states merge when they share the same anchor or both have none.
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

    String prevKey = prevStyle.getStyleName();

    String currentKey = currentStyle.getStyleName();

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
