package com.amazon.yj.container.optimiser;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.optimiser.LayoutContext;

import java.util.List;

/**
 * Processes a storyline, or each of its two pages when it is shown as facing pages.
 */
public class StorylineOptimiser {

  private final ContentNode container;
  private final boolean facingPages;
  private final LayoutContext context;

  public StorylineOptimiser(ContentNode container, boolean facingPages, LayoutContext context) {
    this.container = container;
    this.facingPages = facingPages;
    this.context = context;
  }

  public void optimise() throws CheckedLoggingException {

    List<Container2> children = container.getChildren2();

    // Each facing page is processed as a separate document.
    if (facingPages == true) {

      // A count other than 2 is only logged; the first two children, where present, are still
      // processed and any others are skipped.
      if (container.getChildCount() != 2) {

        String info = "More than one container seen in storyline " + container.getName();

        LogUtil.log(MessageCode.YJ_CONTAINER_OPTIMISER_UNSUPPORTED_YJ_DOCUMENT,
          new String[] { info });
      }

      DocumentWalker.processDocument(children.get(0), context, null);

      if (children.size() > 1) {
        DocumentWalker.processDocument(children.get(1), context, null);
      }

    } else {

      DocumentWalker.processDocument(container, context, null);

    }

  }

}
