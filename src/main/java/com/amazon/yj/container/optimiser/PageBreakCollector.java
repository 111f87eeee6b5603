/*
 * Scans every style event of a text holder for break-before and break-after properties and records
 * at most one break per character offset. It then hands the breaks and the events to
 * PageBreakSplitter, which cuts the text into scrollable containers. getItems drives the scan and
 * rebuilds the break list on each call. A break-after that lands exactly at the end of the text
 * has no segment after it, so an empty scrollable container carrying that value as break-before is
 * appended instead.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.view.element.PositionedStyle;
import com.amazon.yj.v.stage.ContentSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the page breaks set in the style events of the given {@link TextHolder} and splits it into multiple
 * {@link ScrollableContainer} at these breaks.
 */
public class PageBreakCollector implements ContentSource {

  private final TextHolder storyline;

  private final OptimiserContext pageContext;

  private final ViewSource containerStyle;

  private List<PositionedStyle> breaks;

  /**
   * Taken once at construction and compared with break-after offsets to spot a trailing break.
   */
  private final int storylineLength;

  private boolean hasTrailingBreak;

  private PropertyValue2 trailingBreakStyle;

  public PageBreakCollector(TextHolder text, OptimiserContext pageContext) {

    this.storyline = text;

    this.pageContext = pageContext;

    containerStyle = text.getStyleSheet();

    storylineLength = text.getLength();

    hasTrailingBreak = false;

  }

  /**
   * Every property of the event's style is offered to recordBreak; events without a style
   * contribute nothing.
   */
  private void collectBreaks(ViewState state) {

    ViewSource style = state.getSource();

    if (style == null) {
      return;
    }

    PropertyIterator entries = style.getDescriptor().getEntryIterator();

    while (entries.hasNext()) {

      Map.Entry<PropertyKey, PropertyValue2> entry = entries.next();

      recordBreak(entry.getKey(), entry.getValue(), state);

    }

  }

  private void recordBreak(PropertyKey property, PropertyValue2 value, ViewState state) {
    // An event's getPageCount value is used as its start and getPageIndex as its length. A
    // break-before sits at the start, and a break-after sits at start plus length. For example, an
    // event at 12 of length 8 in a 20-character text puts a break-after at 20 and marks it as
    // trailing. Other properties leave offset at -1 and are ignored.
    int offset = -1;

    if (property.equals(PropertyKey.YJ_BREAK_BEFORE)) {
      offset = state.getPageCount();
    } else if (property.equals(PropertyKey.YJ_BREAK_AFTER)) {
      offset = state.getPageCount() + state.getPageIndex();
      if (offset == storylineLength) {
        hasTrailingBreak = true;
        trailingBreakStyle = value;
      }
    }

    if (offset == -1) {
      return;
    }

    // Events are scanned in list order, so the first break found at an offset wins over any later
    // one there.
    PositionedStyle existing = findBreakAt(offset);

    // only one break is kept per offset
    if (existing != null) {
      return;
    }

    PositionedStyle positioned = new PositionedStyle(property, value, offset);

    breaks.add(positioned);
  }

  @Override
  public List<Container2> getItems() {

    List<ViewState> states = storyline.getViewStates();

    breaks = new ArrayList<>();

    for (ViewState state : states) {

      collectBreaks(state);

    }

    // No breaks means nothing to split, and null is returned rather than an empty list.
    if (breaks.size() == 0) {
      return null;
    }

    PageBreakSplitter splitter = new PageBreakSplitter(breaks, states,
            storyline, containerStyle, pageContext);
    List<Container2> items = splitter.split();

    if (hasTrailingBreak) {
      items.add(createBreakNode(trailingBreakStyle));
    }

    return items;
  }

  /**
   * The node has no text; its only content is the break value stored under break-before.
   */
  private ScrollableContainer createBreakNode(PropertyValue2 value) {

    ScrollableContainer node = pageContext.getDocument().getModelFactory().createScrollableContainer();

    node.getDebugInfo().put(PropertyKey.YJ_BREAK_BEFORE, value);

    return node;
  }

  private PositionedStyle findBreakAt(int index) {

    for (PositionedStyle b : breaks) {

      if (b.getOffset() == index) {
        return b;
      }

    }

    return null;
  }

}
