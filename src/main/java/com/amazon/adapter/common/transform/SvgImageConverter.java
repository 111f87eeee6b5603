/*
 * Recognises an svg that only frames one raster image filling the page, and builds an equivalent
 * img element in the given document. convert resets the per-call state and has readSvgSize read
 * the computed pixel size and check the viewBox and 100% width and height. It then checks each
 * child: exactly one image of viewBox size, anchors holding only fully transparent rects, and
 * whitespace text. Every check clears the shared valid flag on failure. Only when everything
 * passes and the image file's aspect ratio equals the page's is resultImage built; getResultImage
 * returns it after convert.
 */
package com.amazon.adapter.common.transform;

import com.amazon.adapter.common.image.ImageInfo2;
import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.commons.imaging.ImagingException;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgImageConverter {

    private static final String FILL_OPACITY_ATTR = "fill-opacity";
    private static final String RECT_TAG = "rect";
    /**
     * Set by the first accepted image element; a second image element makes the svg invalid.
     */
    private String imageHref = null;
    /**
     * pageWidth and pageHeight come from the svg's computed style in pixels; viewWidth and
     * viewHeight come from the viewBox and must equal them.
     */
    private int pageWidth = -1;
    private int pageHeight = -1;
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Once false, no image is produced for the current convert call.
     */
    private boolean valid = true;
    private Element resultImage = null;
    private Document document = null;
    private String baseUrl = null;
    private static Logger2 logger = MessageLoaderFactory.getInstance();

    public SvgImageConverter(Document document, String baseUrl) {
        this.document = document;
        this.baseUrl = baseUrl;
    }

    public void convert(Node node) throws CheckedLoggingException, ImagingException {
        // Per-call state is reset so one converter can be reused, but pageWidth and pageHeight
        // are not reset here.
        valid = true;
        resultImage = null;
        imageHref = null;
        viewWidth = -1;
        viewHeight = -1;
        StyledNode elem = HtmlStyles.getSvgInfo(node);
        if (elem == null || !elem.getTagName().equalsIgnoreCase("svg")) {
            return;
        }
        // A failed size check still lets the loop run, but it stops after the first child and no
        // image is built.
        readSvgSize(node);

        NodeList list = node.getChildNodes();
        if (list == null) {
            return;
        }

        // Scanning stops at the first child that fails, so later children are never examined.
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                checkChildElement(child);
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                checkTextNode(child);
            }
            if (!valid) {
                return;
            }
        }

        // An svg with no image element yields no result even when valid.
        if (valid && imageHref != null) {
            if (!aspectRatioMatches()) {
                return;
            }
            resultImage = document.createElement("img");
            resultImage.setAttribute("src", imageHref);
            // The img takes the svg's computed pixel size, not the raster file's own dimensions.
            resultImage.setAttribute("width", Integer.toString(pageWidth));
            resultImage.setAttribute("height", Integer.toString(pageHeight));
            resultImage.setAttribute("style", "display:block");
        }
    }

    /**
     * Whitespace-only text such as indentation is allowed; any other text invalidates the svg.
     */
    private void checkTextNode(Node node) {
        String val = node.getNodeValue();
        if (!val.trim().isEmpty()) {
            valid = false;
        }
    }

    private void checkChildElement(Node child) {
        StyledNode elem = HtmlStyles.getSvgInfo(child);
        if (elem == null) {
            valid = false;
        } else if (elem.getTagName().equalsIgnoreCase("image")) {
            try {
                checkImage(child);
            } catch (NumberFormatException e) {
                valid = false;
            }
        } else if (elem.getTagName().equalsIgnoreCase("a")) {
            checkAnchor(child);
        } else {
            valid = false;
        }
    }

    /**
     * Element children of an anchor must pass checkRect and text must be blank; other node kinds
     * are ignored.
     */
    private void checkAnchor(Node node) {
        NodeList list = node.getChildNodes();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                checkRect((Element) child);
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                checkTextNode(child);
            }
        }

    }

    /**
     * A rect passes only with a fill-opacity attribute that parses to exactly zero, such as "0" or
     * "0.0"; a missing attribute fails.
     */
    private void checkRect(Element element) {
        String name = element.getNodeName();
        if (!RECT_TAG.equalsIgnoreCase(name)) {
            valid = false;
            return;
        } else {
            String alpha = element.getAttribute(FILL_OPACITY_ATTR);
            if (StringUtils.isBlank(alpha)) {
                valid = false;
                return;
            }
            double alphaVal = Double.parseDouble(alpha);
            if (0.0 != alphaVal) {
                valid = false;
                return;
            }
        }
    }

    /**
     * The width and height attributes must match the viewBox exactly; with viewBox "0 0 1200 1600"
     * they must be "1200" and "1600".
     */
    private void checkImage(Node node) {
        if (imageHref != null) {
            valid = false;
            return;
        }
        Element element = (Element) node;
        String href = element.getAttribute("xlink:href");
        String width = element.getAttribute("width");
        if (StringUtils.isBlank(width)) {
            valid = false;
            return;
        } else if (Integer.parseInt(width) != viewWidth) {
            valid = false;
            return;
        }
        String height = element.getAttribute("height");
        if (StringUtils.isBlank(height)) {
            valid = false;
            return;
        } else if (Integer.parseInt(height) != viewHeight) {
            valid = false;
            return;
        }
        imageHref = href;
    }

    /**
     * A computed width of "1200px" gives 1200.
     */
    private void readSvgSize(Node node) {
        StyledNode elem = new StyledNode(node);
        try {
            String widthStr = elem.getComputedStyleMap().get("width");
            // The last two characters are cut off on the assumption of a "px" unit; a missing
            // value throws NullPointerException, which marks the svg invalid.
            pageWidth = Integer.parseInt(widthStr.substring(0, widthStr.length() - 2));
            String hiStr = elem.getComputedStyleMap().get("height");
            pageHeight = Integer.parseInt(hiStr.substring(0, hiStr.length() - 2));
        } catch (CheckedLoggingException | NumberFormatException | NullPointerException e) {
            valid = false;
            return;
        }
        Element element = (Element) node;
        String viewBox = element.getAttribute("viewBox");
        if (!matchViewBox(viewBox)) {
            valid = false;
            return;
        }

        String svgWidth = element.getAttribute("width");
        if (!isFullWidth(svgWidth)) {
            valid = false;
            return;
        }

        String svgHeight = element.getAttribute("height");
        if (!isFullWidth(svgHeight)) {
            valid = false;
            return;
        }
    }

    /**
     * Whitespace is removed before comparing, so "100%" and "100 %" both pass; the DOM returns an
     * empty string for an absent attribute, which fails. The same check is applied to height.
     */
    private boolean isFullWidth(String svgWidth) {
        if (svgWidth == null) {
            return false;
        }
        String svgWidthTrim = svgWidth.replaceAll("\\s+", "");
        if (!svgWidthTrim.equalsIgnoreCase("100%")) {
            return false;
        }
        return true;
    }

    /**
     * The viewBox must be exactly four whitespace-separated values with origin "0 0" and integer
     * size equal to the computed page size; comma-separated values or leading whitespace give the
     * wrong split and fail.
     */
    private boolean matchViewBox(String viewBox) {
        String[] parts = viewBox.split("\\s+");
        if (parts.length != 4) {
            return false;
        }
        if (!parts[0].equalsIgnoreCase("0") || !parts[1].equalsIgnoreCase("0")) {
            return false;
        }

        try {
            viewWidth = Integer.parseInt(parts[2]);
            viewHeight = Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            return false;
        }
        if (viewWidth != pageWidth || viewHeight != pageHeight) {
            return false;
        }
        return true;
    }

    /**
     * Null unless the last convert call accepted the svg.
     */
    public Node getResultImage() {
        return resultImage;
    }

    /**
     * Reads the image file's dimensions from the path resolved against baseUrl; an IOException is
     * rethrown as a CheckedLoggingException carrying the path.
     */
    private boolean aspectRatioMatches() throws CheckedLoggingException, ImagingException {
        String path = ConversionUtils.resolveLinkPath(baseUrl, imageHref);
        if (StringUtils.isBlank(path)) {
            return false;
        }
        ImageInfo2 imgInfo = null;
        try {
            imgInfo = ImageUtils.readImageInfo(path);
        } catch (IOException e) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE, e, path);
        }
        if (imgInfo == null) {
            return false;
        }
        double imgAspectRatio = (double) imgInfo.getWidth() / (double) imgInfo.getHeight();
        double pageAspectRatio = (double) pageWidth / (double) pageHeight;
        // Compare the ratios as big decimals
        BigDecimal big1 = BigDecimal.valueOf(imgAspectRatio);
        BigDecimal big2 = BigDecimal.valueOf(pageAspectRatio);

        if (big1.compareTo(big2) != 0) {
            StringBuilder errMessage = new StringBuilder().append("Page Ratio : ").append(pageAspectRatio)
                    .append(", Image Aspect Ratio : ").append(imgAspectRatio);
            logger.debug(MessageCode.YJ_ADAPTER_SVG_DIFFERENT_ASPECT_RATIO, errMessage.toString());
            return false;
        }

        return true;
    }
}
