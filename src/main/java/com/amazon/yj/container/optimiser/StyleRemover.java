/*
 * Removes the empty style spans of a text holder. Every span that EventUtils.isEmpty reports as
 * empty is gathered first. applyStyle is then called on the holder with each gathered span.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.yj.event.EventUtils;
import com.amazon.yj.v.stage.Task;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewState;

import java.util.ArrayList;
import java.util.List;

public class StyleRemover implements Task {

  private final TextHolder source;

  public StyleRemover(final TextHolder source) {
    this.source = source;
  }

  @Override
  public void run() {
    final List<ViewState> states = source.getViewStates();
    final List<ViewState> toBeDeleted = new ArrayList<>();

    for (final ViewState each : states) {
      if (EventUtils.isEmpty(each)) {
        toBeDeleted.add(each);
      }
    }

    // Working from a separate list means the holder's own span list is not being iterated while
    // applyStyle runs.
    for (final ViewState each : toBeDeleted) {
      source.applyStyle(each);
    }
  }

}
