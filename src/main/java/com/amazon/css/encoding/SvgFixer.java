package com.amazon.css.encoding;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.css.exception.CssException;

/**
 * Replaces an SVG that only wraps a single image with a plain img tag.
 */
public class SvgFixer {
  private static final String FILL_OPACITY = "fill-opacity";
  private static final String RECT_TAG = "rect";
  private boolean converted = false;
  private String imageRef = null;
  private int imageWidth = -1;
  private int imageHeight = -1;
  private int svgWidth = -1;
  private int svgHeight = -1;
  private Document document = null;

  private static final Logger LOG = LogManager.getLogger(SvgFixer.class);

  public SvgFixer(final int imageWidth, final int imageHeight,
      final Document document) {
    this.imageHeight = imageHeight;
    this.imageWidth = imageWidth;
    this.document = document;
  }

  /**
   * The SVG code should follow a very strict template. Any extra tag/etc
   * should cause the entire SVG to be dropped. And if the template is followed,
   * at the end we will pick the image src from the advertised XLINK:HREF and
   * replace the SVG with an img tag using that source.
   * 
   * @param node
   * @throws CssException
   */
  public void fixSvg(final Node node) throws CssException {
    // State is reset on every call so one instance can be reused; a failed earlier call must not
    // leave a stale imageRef or svg size behind.
    converted = false;
    imageRef = null;
    svgWidth = svgHeight = -1;

    if (!node.getNodeName().equalsIgnoreCase("svg")) {
      return;
    }

    // Must run before the children are checked: it fills svgWidth and svgHeight, which
    // checkImageTag compares each image size against.
    checkSvgTag(node);

    final NodeList children = node.getChildNodes();
    if (children == null) {
      return;
    }

    for (int i = 0; i < children.getLength(); ++i) {
      final Node child = children.item(i);

      if (child.getNodeType() == Node.ELEMENT_NODE) {
        // These can be either anchor or image tags.
        checkTopLevelTag(child);
      } else if (child.getNodeType() == Node.TEXT_NODE) {
        checkTextNode(child);
      }
    }

    // An svg made only of anchors and whitespace passes every check but has no source, so it is
    // rejected here rather than replaced by an img without src.
    if (imageRef == null) {
      throw new CssException("SVGFixer : Img Path not found");
    }

    final Element img = document.createElement("img");
    img.setAttribute("src", imageRef);
    // The img gets the size passed to the constructor, not the width and height read from the svg
    // or its image tag.
    img.setAttribute("width", new Integer(imageWidth).toString());
    img.setAttribute("height", new Integer(imageHeight).toString());

    final Node parent = node.getParentNode();
    if (parent == null) {
      throw new CssException("SVGFixer : Parent Node is empty");
    }

    // The svg node is detached from the document from here on; callers should use isConverted
    // rather than keep working with it.
    parent.replaceChild(img, node);
    converted = true;
  }

  private void checkTextNode(final Node child) throws DOMException,
      CssException {
    // Make sure it is empty. There should be nothing here.
    if (!child.getNodeValue().trim().isEmpty()) {
      throw new CssException("SVGFixer : Text Node not empty ["
          + child.getNodeValue().trim() + "]");
    }
  }

  private void checkTopLevelTag(final Node child) throws CssException {
    // First check for the image tag.
    if (child.getNodeName().equalsIgnoreCase("image")) {
      checkImageTag(child);
    } else {
      // Next check for the Anchor tag.
      if (child.getNodeName().equalsIgnoreCase("a")) {
        checkAnchor(child);
      } else {
        throw new CssException("SVGFixer : Unkown tag " + child.getNodeName());
      }
    }
  }

  private void checkAnchor(final Node child) throws DOMException, CssException {
    final NodeList anchorChildren = child.getChildNodes();
    if (anchorChildren == null) {
      return;
    }

    for (int i = 0; i < anchorChildren.getLength(); ++i) {
      final Node anchorChild = anchorChildren.item(i);

      if (anchorChild.getNodeType() == Node.ELEMENT_NODE) {
        final Element aElement = (Element) anchorChild;
        if (!RECT_TAG.equalsIgnoreCase(aElement.getNodeName())) {
          throw new CssException(
              "SVGFixer : Unsupported anchor content in SVG ["
                  + anchorChild.getNodeName() + "]");
        }

        // This is a rect entry, and needs to be checked for correctness.
        final String opacityAttribute = aElement
            .getAttribute(FILL_OPACITY);
        if (StringUtils.isBlank(opacityAttribute)) {
          throw new CssException(
              "SVGFixer : Unsupported fill opacity for rect in SVG anchor ["
                  + opacityAttribute + "]");
        }
        // A value that is not a number throws NumberFormatException, which is not a CssException.
        // Only an opacity equal to zero ("0", "0.0") passes.
        double alphaAttribute = Double.parseDouble(opacityAttribute);
        if (0 != alphaAttribute) {
          throw new CssException(
              "SVGFixer : non zero opacity for rect in SVG anchor ["
                  + alphaAttribute + "]");
        }

        // Removing the attributes changes the element in the document even when this check goes on
        // to fail.
        final NamedNodeMap aNodeMap = aElement.getAttributes();

        final String[] anchorAttribs = { FILL_OPACITY, "x", "y", "width",
            "height" };

        // Whatever is left after removing the allowed names is not allowed; a missing name raises
        // DOMException, which is ignored because each one is optional.
        for (final String attr : anchorAttribs) {
          try {
            aNodeMap.removeNamedItem(attr);
          } catch (final DOMException d) {
            // Here we will not throw an exception.
          }
        }

        if (aNodeMap.getLength() > 0) {
          throw new CssException(
              "SVGFixer : unsupported attribute in rect anchor content in SVG ");
        }
      } else if (anchorChild.getNodeType() == Node.TEXT_NODE) {
        checkTextNode(anchorChild);
      }
    }
  }

  private void checkImageTag(final Node child) throws CssException {
    final Element imgElement = (Element) child;

    // First pick up the image reference.
    final String imageRef = imgElement.getAttribute("xlink:href");
    // getAttribute gives an empty string, not null, for a missing attribute on a DOM element, so
    // an absent href does not stop here.
    if (imageRef == null) {
      throw new CssException("SVGFixer : Image tag reference is empty ");
    }

    // Next check Image size.
    final String widthAttribute = imgElement.getAttribute("width");
    if (StringUtils.isBlank(widthAttribute)) {
      throw new CssException("SVGFixer : Image tag width is not present");
    }
    // Only plain integers are accepted; "100px" or "100.5" throws NumberFormatException. The value
    // must equal the third or fourth viewBox number exactly.
    final int imgW = Integer.parseInt(widthAttribute);
    if (imgW != svgWidth) {
      throw new CssException(
          "SVGFixer : Image tag width is not same as SVG width");
    }

    final String heightAttribute = imgElement.getAttribute("height");
    if (StringUtils.isBlank(heightAttribute)) {
      throw new CssException("SVGFixer : Image tag height is not present");
    }
    final int imgH = Integer.parseInt(heightAttribute);
    if (imgH != svgHeight) {
      throw new CssException(
          "SVGFixer : Image tag height is not same as SVG height");
    }

    LOG.info("P(W,H) I(W,H) " + imageWidth + " : " + imageHeight + " : " + imgW
        + " : " + imgH);

    final NamedNodeMap imgNodeMap = imgElement.getAttributes();

    final String[] imgAttribs = { "xlink:href", "width", "height" };

    for (final String attr : imgAttribs) {
      try {
        imgNodeMap.removeNamedItem(attr);
      } catch (final DOMException d) {
        // Nothing needs to be done if what we are seeking is
        // not there.
      }
    }

    if (imgNodeMap.getLength() > 0) {
      throw new CssException(
          "SVGFixer : SVG Image Tag contains unsupported attributes");
    }

    // Checked after the attribute removal, so a second image tag has already been stripped by the
    // time it is rejected.
    if (this.imageRef != null) {
      throw new CssException(
          "SVGFixer : Multiple Image tags found in SVG");
    }
    LOG.info("Found a candidate tag for SVG fixup");
    // The local imageRef shadows the field; this line is the only place the field is set from a
    // tag.
    this.imageRef = imageRef;
  }

  private void checkSvgTag(final Node node) throws CssException {
    // Next read the viewBox and make sure it checks out.
    final Element svgElement = (Element) node;
    final String viewBox = svgElement.getAttribute("viewBox");
    if (!parseViewBox(viewBox)) {
      throw new CssException(
          "SVGFixer : Invalid Viewbox specified : " + viewBox);
    }

    // Check the SVG tag width and height.
    if (!isFullSize(svgElement.getAttribute("width"))) {
      throw new CssException(
          "SVGFixer : SVG Tag Width is not 100%");
    }

    if (!isFullSize(svgElement.getAttribute("height"))) {
      throw new CssException(
          "SVGFixer : SVG Tag Height is not 100%");
    }

    final NamedNodeMap svgNodeMap = svgElement.getAttributes();

    // The svg element is mutated here: these attributes are removed even if the svg is later
    // rejected.
    final String[] svgAttribs = { "viewBox", "width", "height", "xmlns",
        "xmlns:svg", "xmlns:xlink", "version" };

    for (final String attr : svgAttribs) {
      try {
        svgNodeMap.removeNamedItem(attr);
      } catch (final DOMException d) {
        // Nothing needs to be done if we are removing
        // something that is not there.
      }
    }

    if (svgNodeMap.getLength() > 0) {
      throw new CssException(
          "SVGFixer : SVG Tag contains unsupported attributes");
    }
  }

  /**
   * Check whether a string representing a measurement is 100 percent.
   * 
   * @param inStr
   *          Incoming string.
   * @return true or false.
   */
  private boolean isFullSize(final String inStr) {
    if (inStr == null) {
      return false;
    }

    String fullSize = "100%";

    // Whitespace is dropped from both sides, so " 100 % " and "100%" both count as full size.
    fullSize = fullSize.replaceAll("\\s+", "");
    final String val = inStr.replaceAll("\\s+", "");

    if (!val.equalsIgnoreCase(fullSize)) {
      return false;
    }

    return true;
  }

  private boolean parseViewBox(final String viewBoxStr) {
    // The viewBox must be exactly four whitespace separated numbers, such as "0 0 600 800", which
    // gives svgWidth 600 and svgHeight 800. Comma separated forms or a leading space give a
    // different split and are rejected.
    final String[] numberStr = viewBoxStr.split("\\s+");
    if (numberStr.length != 4) {
      return false;
    }
    // The origin must be the literal "0"; "0.0" is rejected.
    if (!numberStr[0].equalsIgnoreCase("0")
        || !numberStr[1].equalsIgnoreCase("0")) {
      return false;
    }
    // A non-integer size throws NumberFormatException instead of returning false.
    svgWidth = Integer.parseInt(numberStr[2]);
    svgHeight = Integer.parseInt(numberStr[3]);
    return true;
  }

  public boolean isConverted() {
    return converted;
  }
}
