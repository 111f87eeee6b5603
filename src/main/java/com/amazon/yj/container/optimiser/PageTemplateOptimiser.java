/*
 * Finds a page template section's storyline, takes its content node by container type, and runs
 * StorylineOptimiser over it. If the content then has no children, the section is removed from the
 * first reading order. TEXT storylines set the layout context clean and use a scrollable
 * container's storyline. BOX storylines set it dirty and use a layout container's storyline,
 * treating facing-page and page-spread layouts as facing pages. Any other type is logged and left
 * untouched.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.optimiser.LayoutContext;

/**
 * Optimises the storyline of a page template and removes the section when the storyline ends up empty.
 */
public class PageTemplateOptimiser {

  private final Section document;

  private final LayoutContext context;

  public PageTemplateOptimiser(Section document, LayoutContext context) {
    this.document = document;
    this.context = context;
  }

  public void optimise() throws CheckedLoggingException {

    StoryLineHolder2 storyline = StorylineUtils.getPageStoryline(document);

    boolean facingPage = false;

    ContentNode content = null;

    if (storyline.getContainerType() == ElementType2.TEXT) {

      // setDirty is called before optimising, so the walk sees false for text storylines and true
      // for box ones.
      context.setDirty(false);

      ScrollableContainer container = (ScrollableContainer) storyline;

      content = container.getStoryLine();

    } else if (storyline.getContainerType() == ElementType2.BOX) {

      context.setDirty(true);

      LayoutContainer container = (LayoutContainer) storyline;

      content = container.getStoryLine();

      PageLayout layout = container.getLayoutType();

      if (layout == PageLayout.FACING_PAGE || layout == PageLayout.PAGE_SPREAD) {

        facingPage = true;

      }

    } else {

      String info = "Unsupported container type in page template " + storyline.toString();

      LogUtil.log(MessageCode.YJ_CONTAINER_OPTIMISER_UNSUPPORTED_YJ_DOCUMENT,
        new String[] { info });

      return;

    }

    // An unsupported type has already returned, so only supported storylines reach the optimiser.
    optimiseStoryline(content, facingPage);

    // The check runs only after optimising, so a storyline that loses all its children drops the
    // whole section; getReadingOrders must hold at least one entry.
    if (content != null && content.getChildCount() == 0) {

      context.getDocument().getReadingOrders().get(0).removeSection(document);

    }

  }

  private void optimiseStoryline(ContentNode container, boolean facingPage) throws CheckedLoggingException {

    StorylineOptimiser optimiser = new StorylineOptimiser(container, facingPage, context);

    optimiser.optimise();

  }

}
