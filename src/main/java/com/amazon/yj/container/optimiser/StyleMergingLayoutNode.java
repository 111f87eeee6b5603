/*
 * Relocates one child container under its parent after normalising its style. The constructor
 * records the container, style, index, parent and context. It resolves the writing mode and builds
 * a ComputedStyle from the container's stylesheet over the parent's computed style. getCount calls
 * updateStyle, then mergeAndLayout, which applies page-break styles and then layout; the protected
 * steps can be overridden. In this class layout relocates the container and the count is 1.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.enums.WritingMode;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.yj.v.stage.Countable;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;

public class StyleMergingLayoutNode implements Countable {

  protected Container2 container = null;

  protected ViewSource style = null;

  protected int index = -1;

  protected Container2 parent = null;

  protected ComputedStyle mergedStyle = null;

  protected final WritingMode options;

  protected LayoutContext session;

  public StyleMergingLayoutNode(final Container2 container, final ViewSource style,
      final int index, final Container2 parent, final ComputedStyle parentStyle,
      final LayoutContext session, final WritingMode defaultOptions)
      throws CheckedLoggingException {
    this.container = container;
    this.style = style;
    this.index = index;
    this.parent = parent;
    this.session = session;

    // The container's own writing mode is used if it has one, otherwise defaultOptions.
    options = ContainerUtils.getWritingModeOrDefault(container, defaultOptions);

    // Both failure kinds leave the constructor as CheckedLoggingException. A checked failure is
    // replaced by a fixed message code and text and loses the original exception. An unchecked one
    // keeps its level and message.
    try {
      mergedStyle = new ComputedStyle(container.getStyleSheet(), parentStyle,
          session.getDocument().getCurrentProperties());
    } catch (CheckedLoggingException ex) {
      throw new CheckedLoggingException(MessageCode.YJ_CONTAINER_OPTIMISER_STYLE_MERGER_FAILED,
          "Unable to get computed style");
    }catch (UncheckedLoggingException ex) {
      throw new CheckedLoggingException(ex.getLevel(), ex.getMessage());
    }
  }

  @Override
  public int getCount() throws CheckedLoggingException {
    // updateStyle must run first so that the page-break styles are applied from the possibly
    // replaced style.
    updateStyle();
    return mergeAndLayout();
  }

  protected void updateStyle() {
    if (style == null) {
      return;
    }

    final DocumentModel document = session.getDocument();
    // removeRedundantStyles edits updatedStyle, not the original style.
    final ViewSource updatedStyle = YjStyleUtils.createStyleWithDefaultName(style, document);

    final PropertyMap props = updatedStyle.getDescriptor();
    if (props != null) {
      final boolean anyRemoved = StyleMerger.removeRedundantStyles(props, document.getValueFactory(),
          container.getContainerType());
      // The style field is replaced by the cached updated style only when something was removed;
      // otherwise the original style stays.
      if (anyRemoved) {
        style = session.getAdapter().getCachedStyle(updatedStyle);
      }
    }
  }

  protected int mergeAndLayout() throws CheckedLoggingException {
    if (style != null) {
      StyleMerger.applyPageBreakStyles(container, style, session.getDocument(), session.getAdapter());
    }
    return layout();
  }

  /**
   * The returned 1 counts the single container relocated to index under parent.
   */
  protected int layout() {
    MarginCollapseHelper.relocateChild(parent, container, index);
    return 1;
  }
}
