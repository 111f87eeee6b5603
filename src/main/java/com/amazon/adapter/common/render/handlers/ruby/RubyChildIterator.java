/*
 * Sorts the child nodes of a ruby element into two first-in-first-out queues, one for rb children
 * and one for rt children, in document order. All the sorting happens in the constructor, so
 * callers then poll the two queues with hasRb/nextRb and hasRt/nextRt. The queues are independent,
 * so pairing each rb with an rt is left to the caller. Comment nodes and marker elements are
 * dropped silently, while children that fail to transform or have any other tag are logged and
 * dropped.
 */
package com.amazon.adapter.common.render.handlers.ruby;

import com.amazon.context.factory.SourceMap;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.adapter.common.transform.HtmlTransformer;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.collections4.iterators.NodeListIterator;
import org.w3c.dom.Node;

public class RubyChildIterator {
  private final StyledNode element;
  /**
   * Consumed once by collectChildren during construction and exhausted afterwards.
   */
  private final NodeListIterator nodeIterator;
  private final RenderContext context;
  private final Queue<StyledNode> rbQueue;
  private final Queue<StyledNode> rtQueue;

  public RubyChildIterator(StyledNode element, RenderContext context) throws CheckedLoggingException {
    this.element = element;
    this.nodeIterator = new NodeListIterator(element.getNode().getChildNodes());
    this.context = context;
    this.rbQueue = new LinkedList<>();
    this.rtQueue = new LinkedList<>();
    // Collection runs eagerly, so hasRb and hasRt are accurate right after construction, and any
    // transform or logging exception surfaces from the constructor.
    collectChildren();
  }

  public boolean hasRb() {
    return !rbQueue.isEmpty();
  }

  public boolean hasRt() {
    return !rtQueue.isEmpty();
  }

  /**
   * Queue.remove throws NoSuchElementException on an empty queue, so callers check hasRb (or hasRt
   * for nextRt) first.
   */
  public StyledNode nextRb() {
    return rbQueue.remove();
  }

  public StyledNode nextRt() {
    return rtQueue.remove();
  }

  private void collectChildren() throws CheckedLoggingException {
    // One anchor for the ruby element is built before the loop and reused by every log message
    // below.
    Anchor anchor = SourceMap.getInstance().createSource(element);

    while (nodeIterator.hasNext()) {
      Node node = nodeIterator.next();

      // Comments inside the ruby element are skipped.
      if (node.getNodeType() == Node.COMMENT_NODE) {
        continue;
      }

      // The styled node is needed before the marker check, because the attributes are read from it
      // rather than from the raw DOM node.
      StyledNode styledNode = HtmlTransformer.transform(node, context);
      if (styledNode == null) {
        LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RUBY_STRUCTURE, anchor.resolve(), "Ruby tag has an invalid child");
        continue;
      }

      // Marker elements are skipped.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Map<?, ?> attributes = styledNode.getAttributes();
        if (attributes.containsKey("amzn-marker")) {
          continue;
        }
      }

      String tagName = styledNode.getTagName();
      // Matching ignores case, so "RB" and "rb" queue alike; for children rb, rt, rb the queues
      // end up holding two rb and one rt.
      if (tagName.equalsIgnoreCase("rb")) {
        rbQueue.add(styledNode);
      } else if (tagName.equalsIgnoreCase("rt")) {
        rtQueue.add(styledNode);
      } else {
        LogUtil.log(MessageCode.YJ_ADAPTER_UNSUPPORTED_RUBY_CHILD_TAG, anchor.resolve(),
            "Ruby tag has an unsupported child tag: " + tagName);
      }
    }
  }
}
