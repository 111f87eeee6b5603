package com.amazon.docx.postprocess;

import com.amazon.docx.postprocess.DropCapProcessor.DropCapData;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * This class takes in a conversion result Node (inside the temp html file), which corresponds to a drop-cap marker previously applied in the DOCX.
 * 
 * It then relocates the drop-cap in the converted html file, to the beginning of the following paragraph. It also assigns the drop-cap markers, in
 * attributes to that paragraph.
 */
public class DropCapNodeProcessor {

  private final Node dropCapNode;
  private final DropCapData dropCapData;

  private Node linkWrapper;
  private Node paragraph;
  private Node container;

  public DropCapNodeProcessor(Node dropCapNode, DropCapData dropCapData) {
    Validate.notNull(dropCapNode, "Input DropCapNode cannot be null");
    Validate.notNull(dropCapData, "Input Drop Cap data cannot be null");
    this.dropCapNode = dropCapNode;
    this.dropCapData = dropCapData;
  }

  /**
   * Apply drop-cap treatment to a drop-cap node, as located in the Original conversion result.
   * 
   * @return True if it was able to get a style DIV enclosed paragraph, to add drop-cap to.
   */
  public boolean applyDropCap() {
    if (!locateParents()) {
      return false;
    }

    // Once the parents are found, the span is inserted only if a paragraph follows the container.
    return insertDropCapSpan();
  }

  /**
   * Insert a drop-cap span at the beginning of the paragraph that follows the drop-cap's style DIV.
   */
  private boolean insertDropCapSpan() {
    // Text nodes, including non-blank ones, and NCX anchors added by semantic mapping are skipped
    // to reach the next element.
    Node currentNode = container.nextSibling();
    while (currentNode != null) {
      if (currentNode instanceof TextNode) {
        currentNode = currentNode.nextSibling();
        continue;
      }
      if (isNcxAnchor(currentNode)) {
        currentNode = currentNode.nextSibling();
        continue;
      }
      break;
    }

    Node moveAfterNode = currentNode;

    if (moveAfterNode != null && ConversionConstants.divTag.equals(moveAfterNode.nodeName())) {
      moveAfterNode = findParagraph(moveAfterNode);
    }

    if (moveAfterNode == null || !ConversionConstants.paragraphTag.equals(moveAfterNode.nodeName())) {
      return false;
    }

    // merge the styles, dropping auto width and height
    String mainStyle = StringUtils.trimToEmpty(container.attr(ConversionConstants.styleAttr));
    String paragraphStyle = StringUtils.trimToEmpty(paragraph.attr(ConversionConstants.styleAttr));
    String originalStyle = StringUtils.trimToEmpty(dropCapNode.attr(ConversionConstants.styleAttr));

    // The later styles come last in the string, so with repeated properties the drop-cap node's
    // own style wins over the paragraph's and the container's.
    String style = mainStyle + "; " + paragraphStyle + ";" + originalStyle;

    // The separator before width is consumed too, which keeps the string well formed; a property
    // such as max-width is not matched because a letter comes before it.
    style = style.replaceAll("(^\\s*width|[ ;]width)\\s*:\\s*auto", "");
    style = style.replaceAll("(^\\s*height|[ ;]height)\\s*:\\s*auto", "");

    String spanHTML = "<" + ConversionConstants.spanTag;
    // jsoup returns an empty string, not null, for a missing attribute, so an anchor without a
    // name still gives name="".
    if (linkWrapper != null && linkWrapper.attr(ConversionConstants.nameAttr) != null) {
      spanHTML += " " + ConversionConstants.nameAttr + "=\"" + linkWrapper.attr(ConversionConstants.nameAttr) + "\"";
    }
    spanHTML += " " + ConversionConstants.dropCapClass + "=\"true\"";
    // The style goes into the attribute without escaping, so a double quote inside it would end
    // the attribute.
    spanHTML += " " + ConversionConstants.styleAttr + "=\"" + style + "\"";
    spanHTML += ">" + StringEscapeUtils.escapeHtml(dropCapData.getText()) + "</" + ConversionConstants.spanTag + ">";

    // This needs the target paragraph to have at least one child node, otherwise it throws.
    moveAfterNode.childNode(0).before(spanHTML);

    moveAfterNode.attr(ConversionConstants.dropCapLinesAttr, "" + dropCapData.getLineCount());
    moveAfterNode.attr(ConversionConstants.dropCapCharsAttr, "" + dropCapData.getCharCount());

    // The whole container, including the drop-cap paragraph with its token, is removed after the
    // span is placed.
    container.remove();

    return true;
  }

  private boolean locateParents() {
    // Expected shape: span, then an optional anchor, then p, then div.
    if (!ConversionConstants.spanTag.equals(dropCapNode.nodeName())) {
      return false;
    }

    Node node = dropCapNode.parent();

    if (node != null && ConversionConstants.anchorTag.equals(node.nodeName())) {
      linkWrapper = node;
      node = node.parent();
    }
    if (node == null || !ConversionConstants.paragraphTag.equals(node.nodeName())) {
      return false;
    }

    paragraph = node;
    node = paragraph.parent();

    if (node == null || !ConversionConstants.divTag.equals(node.nodeName())) {
      return false;
    }

    container = node;
    return true;
  }

  private static boolean isNcxAnchor(Node node) {
    if (!ConversionConstants.anchorTag.equals(node.nodeName())) {
      return false;
    }

    boolean result = false;

    if (node.hasAttr(ConversionConstants.nameAttr)) {
      result = node.attr(ConversionConstants.nameAttr).contains("ncx_entry_");
    }

    return result;
  }

  private static Node findParagraph(Node divNode) {
    for (Node child : divNode.childNodes()) {
      if (ConversionConstants.paragraphTag.equals(child.nodeName())) {
        return child;
      }

      if (isIgnorableNode(child)) {
        continue;
      }
      // Any other node before the first paragraph means no paragraph is found.
      return null;
    }

    return null;
  }

  private static boolean isIgnorableNode(Node child) {
    if (child instanceof TextNode) {
      return ((TextNode) child).isBlank();
    }
    return isNcxAnchor(child);
  }
}
