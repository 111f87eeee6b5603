/*
 * Runs the same child collection and single-child merge as ContainerOptimiser, but reports success
 * without moving the container when the merge doesn't apply.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.style.merger.key.ComputedStyle;

/**
 * Container optimiser that doesn't move the child content after optimisation.
 */
public class SimpleContainerOptimiser extends ContainerOptimiser {

  public SimpleContainerOptimiser(Container2 target, ViewSource before, ComputedStyle mergedStyle, int i, Container2 container, LayoutContext session, WritingMode options) throws CheckedLoggingException {
    super(target, before, mergedStyle, i, container, session, options);
  }

  /**
   * Returns 1 without calling relocateChild, so the container stays where collectChildren left it.
   */
  @Override
  protected int applyFallback() {
    return 1;
  }
}
