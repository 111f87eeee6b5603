/*
 * Flattens a container whose only child is a TEXT container of CONTENT kind into that container
 * once children are collected. Several checks can stop this: an inline child, a child targeted by
 * the position map, child margins or a parent TEXT_COLOR. Otherwise the styles are merged, the
 * child's state changes and text are copied into the container, and the child is mapped to the
 * container in the position map. A TEXT_COLOR on the child is then pushed onto the text spans. A
 * TEXT_ALIGNMENT is moved into a new wrapper container. Either property is removed from the
 * container's own style.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.BorderPropertySets;
import com.amazon.yj.container.util.ContainerCloner;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;

import java.util.ArrayList;
import java.util.List;

public class TextContentExpander extends ContainerOptimiser {

  /**
   * constructor of operation of content expander
   * 
   * @param container
   *          the container
   * @param style
   *          the style of the container
   * @param parentStyle
   *          the style of its parent, replaced by computed style
   * @param index
   *          the index
   * @param parent
   *          its parent
   * @param session
   *          the layout context, global view src
   * @param defaultOptions
   *          indicate what kind of writing mode
   */
  public TextContentExpander(final Container2 container, final ViewSource style,
      final ComputedStyle parentStyle, final int index, final Container2 parent,
      final LayoutContext session,
      final WritingMode defaultOptions)
      throws CheckedLoggingException {
    super(container, style, parentStyle, index, parent, session, defaultOptions);
  }

  @Override
  protected void collectChildren() throws CheckedLoggingException {
    // Children are collected by the superclass before the single-child merge is tried.
    super.collectChildren();

    buildStyleStates();
  }

  public void buildStyleStates() throws CheckedLoggingException {

    final List<Container2> children = container.getChildren2();

    // With zero children or more than one, the container is left as it is.
    if (children.size() != 1) {
      return;
    }

    final Container2 firstChild = children.get(0);
    if (firstChild.getContainerType() == ElementType2.TEXT
        && firstChild.getContainerId() == ContentKind.CONTENT) {
      // The cast assumes that a TEXT child of CONTENT kind is a ScrollableContainer.
      if (MarginCollapseHelper.hasInlineChild((ScrollableContainer) firstChild)) {
        return;
      }

      if (session.getPositionMap().containsContainer(firstChild)) {
        // This child has an internal anchor targeting it
        return;
      }

      // Any key from MARGIN_LIST on the child's style stops the merge.
      if (YjStyleUtils.hasAnyKey(firstChild.getStyleSheet(),
          BorderPropertySets.MARGIN_LIST)) {
        return;
      }

      final ViewSource parentStyle = container.getStyleSheet();
      // This assumes that a non-null parent style has a non-null descriptor.
      if (parentStyle != null && parentStyle.getDescriptor().hasProperty(PropertyKey.TEXT_COLOR)) {
        return;
      }
      // ci is kept because its owner style is read after the merge to find TEXT_COLOR and
      // TEXT_ALIGNMENT.
      final ChildInfo ci = new ChildInfo(firstChild, true, true, false,
          false);

      final List<ChildInfo> loneChild = new ArrayList<>();
      loneChild.add(ci);

      List<ViewSource> mergedStyles = null;
      try {
        mergedStyles = MarginCollapseHelper
            .mergeStyles(loneChild, parentStyle, mergedStyle,
                session.getDocument(), session.getAdapter(), session.getStyleMerger(), options);
      } catch (CheckedLoggingException e) {
        // A merge failure is only logged; mergedStyles stays null and the check below returns
        // before the tree is touched.
        MessageLoaderFactory.getInstance()
            .error(e.getLevel(), e.getArgs());
      }

      if (mergedStyles == null) {
        return;
      }

      if (mergedStyles.size() < 1) {
        // Defensive
        return;
      }

      final ViewSource mergedStyleSource = mergedStyles.get(0);

      // From here on the container is changed: the child is detached and the container is cleared
      // before the child's content is copied in.
      container.removeChild(firstChild);
      container.clear();

      if (mergedStyleSource != null) {
        StyleMerger.applyPageBreakStyles(container,
            mergedStyleSource, session.getDocument(), session.getAdapter());
      }

      // The casts require the container to be a TextGroupContainer, and so a TextHolder, for
      // copying the child's state changes and text.
      ContainerCloner.copyStateChanges((ScrollableContainer) firstChild,
          (TextGroupContainer) container);

      try {
        container.getAttributes().getRanges().clear();
        MarginCollapseHelper.copyChildren((TextHolder) firstChild, (TextHolder) container);
      } catch (UncheckedLoggingException e) {
        // Unchecked copy failures are rethrown as checked exceptions, keeping the level and cause.
        throw new CheckedLoggingException(e.getLevel(), e, e.getMessage());
      }

      // Lookups for the removed child in the position map now lead to the container.
      session.getPositionMap().addContainerMapping(firstChild, container);

      if (firstChild.getContainerType() != ElementType2.TEXT) {
        return;
      }
      final ViewSource firstChildStyle = ci.getOwnerStyle();
      if (firstChildStyle == null) {
        return;
      }
      final PropertyMap firstChildPropertyMap = firstChildStyle.getDescriptor();
      // This finds TEXT_COLOR among the child's keys and handles it only once, because of the
      // break.
      for (final PropertyKey key : firstChildPropertyMap.getKeys()) {
        if (PropertyKey.TEXT_COLOR.equals(key)) {
          applyStyleToChildren(session.getDocument(),
              (TextGroupContainer) container,
              key, firstChildPropertyMap.getProperty(key), firstChildStyle);
          applyStyleProperty(key.getName());
          break;
        }
      }
      // With TEXT_ALIGNMENT, the container's state and children move into a new
      // ScrollableContainer, which becomes its only child. That wrapper gets a style holding just
      // the alignment.
      for (final PropertyKey key : firstChildPropertyMap.getKeys()) {
        if (PropertyKey.TEXT_ALIGNMENT.equals(key)) {
          final ScrollableContainer divContainer = session.getDocument().getModelFactory()
              .createScrollableContainer();
          ContainerCloner.copyStateChanges((TextGroupContainer) container,
              divContainer);
          try {
            MarginCollapseHelper.copyChildren((TextGroupContainer) container, divContainer);
          } catch (UncheckedLoggingException e) {
            throw new CheckedLoggingException(e.getLevel(), e, e.getMessage());
          }
          container.clear();
          ContainerUtils.appendContainer(divContainer, container);
          final DocumentModel document = session.getDocument();

          // The wrapper style's name comes from the child style's name, rewritten as a CHAR key
          // with a new id.
          final StyleCacheKey styleCacheKey = buildCharStyle(firstChildStyle.getName());
          final ViewSource groupStyle = document
              .getModelFactory().createStyle(styleCacheKey.toString());
          groupStyle.getDescriptor().setProperty(key,
              firstChildPropertyMap.getProperty(key));

          final ViewSource extendedGroupStyle = YjStyleUtils
              .createStyleWithDefaultName(groupStyle, document);
          divContainer.setStyleSheet(session.getAdapter().getCachedStyle(extendedGroupStyle));
          applyStyleProperty(key.getName());
          break;
        }
      }
    }
  }

  /**
   * Walks the spans in order, using getPageCount() as a span's start and getOffset() as its last
   * offset. Spans without TEXT_COLOR get the value added. Each gap gets a new span holding only
   * that value. For example, with text length 10 and spans 2–4 and 7–8, ranges 0–1, 5–6 and 9 are
   * filled.
   */
  private void applyStyleToChildren(final DocumentModel document,
      final TextHolder group, final PropertyKey key,
      final PropertyValue2 value, final ViewSource firstChildStyle) {
    int beginOffset = 0;
    final int textLength = group.getLength();
    final List<ViewState> childrenNodes = new ArrayList<ViewState>(group.getViewStates());
    // With no spans, one styled range is made over the whole text.
    if (childrenNodes.size() == 0) {
      appendChild(group,
          createStyledChild(document, key, value, firstChildStyle));
      return;
    }
    for (final ViewState each : childrenNodes) {
      if (!hasTextColor(each.getSource())) {
        ViewSource childStyle = null;
        childStyle = YjStyleUtils.createStyleWithDefaultName(each.getSource(),
            document);
        childStyle.getDescriptor().setProperty(key, value);
        each.setSource(session.getAdapter().getCachedStyle(childStyle));
      }

      final int missingLength = each.getPageCount()
          - beginOffset;
      boolean select = false;
      // A span starting past beginOffset leaves a gap, and that gap is covered by a new range
      // starting at beginOffset. A span starting before beginOffset overlaps the previous one.
      if (missingLength > 0) {
        replaceChildren(group,
            createStyledChild(document, key, value, firstChildStyle),
            beginOffset, missingLength);
      } else if (missingLength < 0) {
        select = true;
      }

      // After an overlapping span, beginOffset keeps its value instead of moving back.
      if (!select) {
        beginOffset = each.getOffset() + 1;
      }
    }
    // Text after the last span, up to textLength, gets one final styled range.
    if (beginOffset < textLength) {
      replaceChildren(group,
          createStyledChild(document, key, value, firstChildStyle),
          beginOffset, textLength - beginOffset);
    }
  }

  private boolean hasTextColor(final ViewSource style) {
    if (style == null) {
      return false;
    }
    return style.getDescriptor() != null
        && style.getDescriptor().hasProperty(PropertyKey.TEXT_COLOR);
  }

  /**
   * The parsed key's kind is forced to CHAR, and its font family becomes a newly generated id.
   */
  private StyleCacheKey buildCharStyle(final String name) {
    final StyleCacheKey styleCacheKey = StyleCacheKey.parse(name);
    styleCacheKey.setKind(StyleKind.CHAR);
    styleCacheKey.setFontFamily(IdGenerator.generateId());
    return styleCacheKey;
  }

  /**
   * The new style holds only key and value, named from the first child's style name, and is
   * returned through the adapter's style cache.
   */
  private ViewSource createStyledChild(final DocumentModel document,
      final PropertyKey key, final PropertyValue2 value,
      final ViewSource firstChildStyle) {
    ViewSource childStyle = null;
    final StyleCacheKey styleCacheKey = buildCharStyle(firstChildStyle.getName());
    childStyle = document.getModelFactory()
        .createStyle(styleCacheKey.toString());
    childStyle.getDescriptor().setProperty(key, value);
    return session.getAdapter().getCachedStyle(childStyle);
  }

  private void appendChild(final TextHolder group,
      final ViewSource childStyle) {
    group.getStyleRange(0, group.getLength(), true).setSource(session.getAdapter()
        .getCachedStyle(childStyle));
  }

  private void replaceChildren(final TextHolder group,
      final ViewSource childStyle, final int beginOffset, final int missingLength) {
    group.getStyleRange(beginOffset, missingLength, true)
        .setSource(session.getAdapter().getCachedStyle(childStyle));
  }

  /**
   * An empty container style is left alone. Otherwise a renamed copy with no property called name
   * becomes the container's cached stylesheet.
   */
  private void applyStyleProperty(final String name) {
    final ViewSource container_style = container.getStyleSheet();
    if (YjStyleUtils.isStyleEmpty(container_style)) {
      return;
    }

    final ViewSource newStyle = YjStyleUtils
        .createStyleNamed(buildCharStyle(container_style.getName()).toString(),
            container_style, session.getDocument());
    for (final PropertyKey key : newStyle.getDescriptor().getKeys()) {
      if (!name.equals(key.getName())) {
        continue;
      }
      newStyle.getDescriptor().removeProperty(key);
    }
    final ViewSource applyStyle = session.getAdapter().getCachedStyle(newStyle);
    container.setStyleSheet(applyStyle);
  }
}
