/*
 * Turns a DOM node's text into styled, linkable text in a text holder. handleElement makes sure a
 * container exists, processPreamble appends the node's text content, and processDone styles and
 * links what was appended. finalizeTransform then scans the first holder for long runs of newlines
 * and logs them.
 */
package com.amazon.adapter.common.transform2;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;

public class TextTransformer extends AbstractElementTransformer {

  public TextTransformer(final StyledNode element, final NodeRendererFactory cache,
      final RenderContext context) {
    super(element, cache, context);
  }

  /**
   * Returns the node's text content unchanged; processPreamble appends it as text.
   */
  protected String getElementText() {
    final Node node = element.getNode();
    return node.getTextContent();
  }

  @Override
  public void prepare() {
    // NOOP
  }

  @Override
  public void handleElement() {
    ensureContainer();
  }

  @Override
  public void processDone() throws CheckedLoggingException {
    // Each entry maps a holder to the length it had before this transformer appended, so the added
    // range runs from first to the holder's current length. For example, a length of 25 with value
    // 20 gives len 5, a range starting at 20 of length 5.
    for (Map.Entry<?, ?> entry : containers.entrySet()) {
      TextHolder outer = (TextHolder) entry.getKey();
      final int first = (Integer) entry.getValue();
      int len = outer.getLength() - first;
      ViewState state = null;

      // Apply the style of the last open node as the anchor of the added range.
      if (len != 0 && context.getStoryContext().getOpenNodes().size() > 0) { // if there were any characters added,
                                                             // apply to them
        ViewSource staticSource = null;
        final List<StyledNode> children = context.getStoryContext().getOpenNodes();
        StyledNode lastChild = children.get(children.size() - 1);
        // The style is computed with the hidden flag of the innermost open node; a null result
        // leaves the range unstyled and state null.
        final ViewSource source = transformWithOptions(lastChild.isHidden());

        if (source != null) {
          staticSource = source;

          // When the context is suppressed and hidden styles are flattened, a default-named copy
          // of the style without letter spacing is cached and used instead.
          if (context.isSuppressed() && (context.getBookContext().getReaderSettings().isFlattenHiddenStyles())) {
            ViewSource anchor =
                YjStyleUtils.createStyleWithDefaultName(
                    source,
                    context.getBookContext().getDocumentHandle());

            // remove letter spacing from the anchor
            anchor.getDescriptor().removeProperty(PropertyKey.LETTERSPACING);
            staticSource = context.getBookContext().getStyleCacheManager().getCachedStyle(anchor);
          }
          state = outer.getStyleRange(first, len);
          state.setSource(staticSource);
        }
      }

      // Add to anchors
      if ((len != 0) && (context.getLink() != null) && context.getLink().isResolved()) {
        // The range fetched for styling is reused; it is fetched here only when no style was
        // applied.
        if (state == null) {
          state = outer.getStyleRange(first, len);
        }
        getBookState().getAnchorRegistry().putLinkEntry(context.getLink(), state);
      }
    }
  }

  @Override
  public void processPreamble() throws CheckedLoggingException {
    appendText(getElementText());
  }

  @Override
  public void processAfter() {
    // NOOP
  }

  @Override
  public void finalizeTransform() throws CheckedLoggingException {
    super.finalizeTransform();
    logExcessNewlines();
  }

  private void logExcessNewlines() throws CheckedLoggingException {
    // Check for "too many newlines" in our text nodes and log
    TextHolder h = (TextHolder) getFirstContainerEntry().getKey();
    List<Node2> nodes = h.getNodes();
    int newlineCount = 0;
    for (Node2 node : nodes) {
      // A non-text node breaks a run, but consecutive text nodes continue it, so newlines split
      // across nodes still count together.
      if (node.getType() != InlineType.TEXT) {
        newlineCount = 0;
        continue;
      }
      TextNode2 text = (TextNode2) node;
      String s = text.getText();
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '\n') {
          ++newlineCount;
        } else {
          newlineCount = 0;
        }
        // A log entry is written for every newline past the sixth in a run; for example, a run of
        // 8 newlines logs twice, at the 7th and 8th.
        if (newlineCount > 6) {
          final SourceMap sourceMap = SourceMap.getInstance();
          Anchor source = sourceMap.createSource(h, 0);
          LogUtil.log(MessageCode.YJ_ADAPTER_TOO_MANY_NEWLINE_IN_TEXT, source.resolve(), new String[0]);
        }
      }
    }
  }

  @Override
  public void finish() {
    // NOOP
  }
}
