/*
 * Folds the style of a storyline's single style event into the storyline's own style sheet when
 * that event covers the whole text. run checks the preconditions and rollupSingle does the merge
 * through ParentStyleMerger. A merge failure is logged with the storyline id instead of being
 * thrown, and the storyline is left as it was.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.optimiser.StyleRestrictionChecker;
import com.amazon.yj.v.stage.Task;
import com.amazon.yj.style.merger.ParentStyleMerger;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls up the style of a single {@link ViewState} that covers the whole content into the style of the storyline.
 */
public class SingleSpanRollup implements Task {

  private final TextHolder storyline;
  private final OptimiserContext pageContext;
  private final ComputedStyle styleMerger;

  private static final Logger2 logger = MessageLoaderFactory.getInstance();

  public SingleSpanRollup(TextHolder storyline, ComputedStyle styleMerger, OptimiserContext pageContext) {
    this.storyline = storyline;
    this.pageContext = pageContext;
    this.styleMerger = styleMerger;
  }

  @Override
  public void run() {

    List<ViewState> states = storyline.getViewStates();

    // Only one event qualifies: no anchor, starting at 0, with length equal to the text length.
    // For a 12-character text, an event at 0 of length 12 is rolled up; one of length 11 is not.
    if (states.size() != 1) {
      return;
    }

    ViewState state = states.get(0);

    Anchor link = state.getAnchor();

    if (link != null) {
      return;
    }

    int pageIndex = state.getPageCount();

    int pageRange = state.getPageIndex();

    if (pageIndex != 0 || pageRange != storyline.getLength()) {
      return;
    }

    try {
      rollupSingle(state);
    } catch (CheckedLoggingException ex) {
      logger.log(MessageCode.YJ_STYLE_MERGER_FAILED_DEBUG, ex.getMessage());
      logger.log(MessageCode.YJ_STYLE_EVENT_OPTIMISER_CANNOT_ROLLUP, Long.toString(storyline.getId()));
    }

  }

  private void rollupSingle(ViewState state) throws CheckedLoggingException {

    // Events with spans, or whose style has a property restricted for the storyline's writing mode
    // and direction, are left as they are.
    if (state.getSpans() != null) {
      return;
    }

    ViewSource source = state.getSource();

    ViewSource parent = storyline.getStyleSheet();

    WritingMode mode = ContainerUtils.getWritingMode(storyline, pageContext.getDocument());

    if (StyleRestrictionChecker.hasRestrictedProperty(source, mode,
      ContainerUtils.getDirection((Container2) storyline, pageContext.getDocument()))) {

      return;
    }

    // The event's style is the only child passed to the merger, so styles.get(0) is its merged
    // result; a null result keeps the current sheet.
    ChildInfo child = new ChildInfo(source, true, true, false, false, false);

    List<ChildInfo> children = new ArrayList<>();

    children.add(child);

    RenderConfig config = RenderConfig.forMode(pageContext.getMode());

    ParentStyleMerger merger = new ParentStyleMerger(pageContext.getDocument(), config);

    List<ViewSource> styles = merger.mergeStyles(parent, children, styleMerger,
      pageContext.getStyleOptions(), mode);

    if (styles.get(0) != null) {
      storyline.setStyleSheet(styles.get(0));
    }

    // applyStyle is then called with the event, the same call StyleRangeMerger makes on states it
    // replaces.
    storyline.applyStyle(state);

  }

}
