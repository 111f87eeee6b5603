/*
 * Uses the document itself as its container and adds no media of its own. processAfter attaches
 * the document under the current frame and pushes it, transformChildren transforms each child node
 * that is not ignorable into it, and finish pops the frame. The asset prefix passed in is kept for
 * the fallback path.
 */
package com.amazon.adapter.common.transform2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.CheckedLoggingException;

public class ChildNodeTransformer extends VideoAdapter {

  public ChildNodeTransformer(
      StyledNode element,
      NodeRendererFactory cache,
      RenderContext context,
      String assetPrefix) {
    super(element, cache, context);
    this.assetPrefix = assetPrefix;
  }

  @Override
  public void handleElement() {
    containers.put(document, 0);
  }

  @Override
  public void processPreamble() throws CheckedLoggingException {
    // NOOP
  }

  @Override
  public void processDone() throws CheckedLoggingException {
    // NOOP
  }

  @Override
  public void processAfter() throws CheckedLoggingException {
    final Container2 container = getFirstContainerEntry().getKey();

    context.getStoryContext().peekFrameNode().addChild(container);
    context.getStoryContext().pushFrame(container);
  }

  @Override
  public void finish() throws CheckedLoggingException {
    context.getStoryContext().popFrame();
  }

  @Override
  public void transformChildren() throws CheckedLoggingException {
    // Transform every child element that is not ignorable.
    Node node = element.getNode();
    NodeList list = node.getChildNodes();
    // isFallBack turns true once any child is transformed. If it stays false, including when there
    // are no children, the document is marked contentStampedDirectlyInYJ and the fallback for the
    // asset prefix is appended.
    boolean isFallBack = false;
    for (int i = 0; i < list.getLength(); i++) {
      Node childNode = list.item(i);
      if (!isIgnorable(childNode, new StyledNode(childNode))) {
        isFallBack = true;
        transformNode(childNode);
      }
    }
    if (!isFallBack) {
      document.getAttributes().setProperty("contentStampedDirectlyInYJ",context.getBookContext().getValueFactory().createBooleanValue(true));
      appendFallback(assetPrefix);
    }
  }
}
