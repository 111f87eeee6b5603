package com.amazon.adapter.common.render.handlers.ruby;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.context.factory.SourceMap;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.ChildFrameHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.ParagraphTransformer;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.common.transform2.TextCombineStyle;
import com.amazon.adapter.common.l.callback.ThrowingAction;
import com.amazon.adapter.common.conversion2.StoryContext;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.adapter.html.style.AnchorHandler;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Renders ruby elements. The rb children supply the base text and the rt children supply the
 * annotations that are attached to that base text.
 */
public class RubyElementTransformer extends ParagraphTransformer {
  private final RubyChildIterator rubyChildren;

  public RubyElementTransformer(StyledNode rubyNode, NodeRendererFactory registry, RenderContext context)
      throws CheckedLoggingException {
    super(rubyNode, registry, context);
    this.rubyChildren = new RubyChildIterator(element, context);
  }

  /**
   * Pairs each rt element with the next rb element: the rb text is appended to the pending container and the
   * rt element is rendered as the ruby annotation over that range of text.
   */
  @Override
  public void transformChildren() throws CheckedLoggingException {
    ScrollableContainer container = (ScrollableContainer) context.getStoryContext().getPending();
    // Offsets below are relative to this width, so text already in the container before the ruby
    // element does not shift the ruby item ranges; for example, with 10 chars before, a base
    // starting at 12 gets rubyStart 2.
    int initialWidth = container.getLength();
    List rubyItems = new ArrayList<>();

    // Each pass consumes at most one rb and exactly one rt; the rt queue drives the loop, so extra
    // rb elements are left for the plain-text pass below.
    while (rubyChildren.hasRt()) {
      int rubyStart = container.getLength() - initialWidth;
      StyledNode rb = null;
      int baseLength;

      if (rubyChildren.hasRb()) {
        rb = rubyChildren.nextRb();
        if (rb == null) {
          break;
        }
      }

      if (rb == null) {
        // No rb left for this rt: pad the base text with an ideographic space.
        container.setText("\u3000");
      } else {
        transformChild(rb);
        // A non-inline rb replaces the pending container, so the base text no longer lands in the
        // container measured here; this is only logged and rendering continues.
        if (container != context.getStoryContext().getPending()) {
          Anchor anchor = SourceMap.getInstance().createSource(element);
          LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RUBY_STRUCTURE, anchor.resolve(),
              "RB element has non-inline layout");
        }
      }

      // Length of text the rb produced, measured from where this pair started; for example, a
      // length of 15 with rubyStart 2 and initialWidth 10 gives a base of 3 characters.
      baseLength = container.getLength() - rubyStart - initialWidth;
      if (baseLength == 0) {
        // An empty base still needs one character for the annotation to attach to.
        container.setText("\u3000");
        baseLength = 1;
      }

      StyledNode rt = rubyChildren.nextRt();
      if (rt == null) {
        break;
      }

      Container2 style = createRubyBase(rt);
      // The annotation style is attached at an absolute offset, hence initialWidth is added back
      // to the relative start.
      context.getContainerLinks().addLink(style, container, rubyStart + initialWidth);

      rubyItems.add(context.getBookContext().getBookFactory().createSpan(rubyStart, baseLength, style));
    }

    // Captured before the leftover rb elements are rendered, so that trailing plain text is
    // outside the ruby view state.
    int rubyWidth = container.getLength() - initialWidth;

    // Remaining rb elements without an rt are rendered as plain text.
    while (rubyChildren.hasRb()) {
      transformChild(rubyChildren.nextRb());
    }

    // Nothing was paired, so no view state is created.
    if (rubyWidth == 0) {
      return;
    }

    // Ruby spans already present over the same range cannot be combined with these.
    for (ViewState state : container.getViewStates()) {
      // Overlap test between an existing view state range and the new range from initialWidth to
      // initialWidth plus rubyWidth; only an overlapping state that already carries spans is
      // reported, and the new state is still created.
      if (state.getPageCount() + state.getPageIndex() > initialWidth && state.getPageCount() < initialWidth
          + rubyWidth) {
        if (state.getSpans() != null && !state.getSpans().isEmpty()) {
          Anchor anchor = SourceMap.getInstance().createSource(element);

          LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RUBY_STRUCTURE, anchor.resolve(),
              "RubyElementTransformer - double-sided ruby annotations are not supported.");
        }
      }
    }

    // One view state covers the whole ruby range and holds all items, whose offsets are relative
    // to initialWidth.
    ViewState state = container.getStyleRange(initialWidth, rubyWidth, true);
    state.setSpans(rubyItems);
  }

  /**
   * Wraps the child in its own style node so its styles apply only while it renders; push and pop
   * must stay paired.
   */
  private final void transformChild(StyledNode child) throws CheckedLoggingException {
    ElementStyle rubyElementStyle = new ElementStyle(child.getTagName(), child.getAttributes(), child.getStyleMap());
    context.getStoryContext().pushNode(rubyElementStyle);

    ThrowingAction t;
    if (HtmlStyles.isCombineUprightEnabled(child)) {
      t = new TextCombineStyle(child, registry, context);
    } else {
      t = new ParagraphTransformer(child, registry, context);
    }

    t.run();
    context.getStoryContext().popNode();
  }

  /**
   * Renders the rt node into a separate container and returns the container that holds the annotation text.
   */
  private final Container2 createRubyBase(StyledNode rt) throws CheckedLoggingException {
    // The rt is rendered into a detached frame, so the section's pending container, items and link
    // are saved first and restored afterwards; otherwise the annotation text would flow into the
    // base text.
    StoryContext s = context.getStoryContext();
    ScrollableContainer pending = (ScrollableContainer) s.getPending();
    ElementStyle rubyElementStyle = new ElementStyle(rt.getTagName(), rt.getAttributes(), rt.getStyleMap());

    s.pushNode(rubyElementStyle);

    // the container for only the reading-assistance string(s).
    Container2 annotation = getBookState().getBookFactory().createReadingOrder();
    s.pushFrame(annotation);

    // Set the pending items aside while the annotation is rendered.
    List saveItems = new ArrayList<>(s.getItems());
    s.clearItems();

    // Temporarily remove any inherited link value as we render the ruby text.
    ResourceKey link = context.getLink();
    context.clearLink();

    ThrowingAction t;
    if (HtmlStyles.isCombineUprightEnabled(rt)) {
      t = new ChildFrameHandler(rt, registry, context);
    } else {
      t = new BlockElementHandler(rt, registry, context);
    }

    t.run();

    s.popNode();
    s.popFrame();
    s.setPending(pending);
    s.setItems(saveItems);

    // Restore the inherited link.
    context.setLink(link);

    // Assumes the rendered frame has at least one child; the first child is unwrapped to the
    // container holding the annotation text.
    Container2 scrollableContainer = fixupRubyText(annotation.getChildren2().get(0));

    // Attach resources referenced by an id or name inside the rt subtree.
    applyAnnotations(scrollableContainer, rt);

    return scrollableContainer;
  }

  /**
   * Walks the rt subtree depth first, resolving resources for every node that has an id or name
   * onto the single annotation container.
   */
  private final void applyAnnotations(Container2 container, StyledNode rt) {
    if (rt == null) {
      return;
    }

    String id = rt.getAttributes() == null ? null : rt.getAttributes().get("id");
    String name = rt.getAttributes() == null ? null : rt.getAttributes().get("name");

    if (name != null || id != null) {
      String resource = context.getResource().getItemId();

      List<ResourceKey> resourceKeys = context.getBookContext().getHyperlinkResolver().createLinkCandidates(resource, rt);
      Map<ResourceKey, AnchorHandler> map = context.getBookContext().getHyperlinkResolver().getAnchorHandlers();
      for (ResourceKey key : resourceKeys) {
        if (map.containsKey(key)) {
          AnchorHandler resolver = map.get(key);
          resolver.resolve(container);
        }
      }
    }

    if (rt.getNode() == null || rt.getNode().getChildNodes() == null) {
      return;
    }

    for (int i = 0; i < rt.getNode().getChildNodes().getLength(); i++) {
      StyledNode child = new StyledNode(rt.getNode().getChildNodes().item(i), false);
      applyAnnotations(container, child);
    }
  }

  /**
   * Unwraps the single child of the given container and carries the container's style sheet over to it.
   * A container with more than one child, or a text container that already has view states, is logged and
   * returned as it is.
   */
  private final Container2 fixupRubyText(Container2 container) throws CheckedLoggingException {
    // Unwrapping is only done when it cannot lose content: more than one child, or text that
    // already carries view states, is returned unchanged.
    if (container.getChildren2().size() > 1 || (container.getContainerType() == ElementType2.TEXT
        && ((ScrollableContainer) container).getViewStates().size() > 0)) {
      Anchor anchor = SourceMap.getInstance().createSource(element);

      LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RUBY_STRUCTURE, anchor.resolve(),
          "RubyElementTransformer.fixupRubyText - unexpected ruby structure");

      return container;
    } else {
      Container2 child;
      if (container.getChildCount() == 0) {
        // An rt with no rendered output still yields a container so the ruby item has a style to
        // reference.
        child = getBookState().getBookFactory().createLayoutContainer();
      } else {
        child = container.getChildren2().get(0);
      }

      child.setStyleSheet(container.getStyleSheet());

      return child;
    }
  }
}
