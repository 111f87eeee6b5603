/*
 * Reads a navigation XHTML document and turns its region-based nav into a list of rectangular
 * activation regions. load finds the first nav whose epub:type is region-based, requires it to
 * hold exactly one ol, and walks each li in it. Every a link in an li becomes a ShapeNode: its
 * shape comes from the fragment of its href, its target is its single img child, and its label may
 * come from a meta child. Parsed nodes accumulate in one ShapeList that getPageList returns, and
 * malformed structure raises CheckedLoggingException.
 */
package com.amazon.epub.toc.parse;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.epub.toc.spi.PageListSource;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reader.book.navigation.shape.impl.RectangleShape;
import com.amazon.reader.book.navigation.shape.impl.ShapeListImpl;
import com.amazon.reader.book.navigation.shape.impl.ShapeNodeImpl;
import com.amazon.reader.book.navigation.shape.api.Shape;
import com.amazon.reader.book.navigation.shape.api.ShapeList;
import com.amazon.reader.book.navigation.shape.api.ShapeNode;
import com.amazon.reader.book.navigation.shape.api.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RegionNavigationParser implements PageListSource {
    /**
     * Shared logger for problems that do not stop parsing: zero-area regions and extra
     * region-based nav elements.
     */
    private static final Logger2 logger;
    /**
     * Only key accepted before '=' in the href fragment, compared ignoring case.
     */
    private static final String XYWH = "xywh";
    /**
     * epub:type value that marks the nav this parser reads, compared ignoring case.
     */
    private static final String REGION_BASED = "region-based";
    /**
     * Tolerance for nearlyEqual; a width or height strictly inside plus or minus 0.001 of zero
     * triggers the zero-area warning.
     */
    private static final double EPSILON = 0.001;

    /**
     * Path of the loaded nav file; its absolute directory is the base for resolving region URLs,
     * so it must be set before parseRegion runs.
     */
    private String sourcePath;
    private Document document;
    /**
     * Created once per instance and never cleared, so each successful load appends its shapes
     * after those of earlier loads.
     */
    private ShapeList shapeList;

    public RegionNavigationParser() {
        this.shapeList = new ShapeListImpl();
    }


    @Override
    public void load(final String path) throws CheckedLoggingException {
        if (path == null || path.trim().isEmpty()) {
            return;
        }
        this.sourcePath = path;
        this.document = XmlUtils.readDocument(this.sourcePath, false, false);
        if(this.document == null) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_INVALID_XHTML);
        }
        final Node navEl = findRegionNav();
        if (navEl == null){
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_NO_NAV);
        }
        final Node tocList = findOl(navEl);
        if (tocList == null){
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_NO_OL);
        }

        final NodeList children = tocList.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            final Node child = children.item(i);
            // Only element children named li count; whitespace text and comments between them are
            // skipped, and a bad link is rejected by an exception rather than by parseItems
            // returning false.
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("li")) {
                final List<ShapeNode> items = new ArrayList<>();
                if (this.parseItems(child, items)) {
                    for (final ShapeNode item : items) {
                        this.shapeList.addItem(item);
                    }
                }
            }
        }
    }

    /**
     * Turns each a element among the li's children into one ShapeNode, in document order; an li
     * with no a link adds nothing. Always returns true, because a malformed link throws instead.
     */
    private boolean parseItems(final Node itemNode, final List<ShapeNode> shapeNodes) throws CheckedLoggingException {
        final NodeList list = itemNode.getChildNodes();
        for (int i = 0; i < list.getLength(); ++i) {
            final Node child = list.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("a")) {
               final ShapeNode shapeNode = parseItem(child);
                shapeNodes.add(shapeNode);
            }
        }
        return true;
    }

    /**
     * The shape comes from the link's href and the target and label from its children, so one a
     * element yields exactly one node.
     */
    private ShapeNode parseItem(final Node itemNode) throws CheckedLoggingException {
        final ShapeNodeImpl node = new ShapeNodeImpl();
        node.setShape(parseRegion(itemNode));
        parseTarget(itemNode, node);
        return node;
    }

    /**
     * Scans the link's children: meta elements may set the label, and exactly one img must be
     * present, which becomes the node's target. No img, or a second img, throws with the link's
     * attributes in the message.
     */
    private void parseTarget(final Node itemNode, final ShapeNodeImpl target) throws CheckedLoggingException {
        final NodeList list = itemNode.getChildNodes();
        boolean target_found = false;
        Node domNode = null;
        for (int i = 0; i < list.getLength(); ++i) {
            final Node child = list.item(i);
            if (child.getNodeName().equalsIgnoreCase("meta") && child.getNodeType() == Node.ELEMENT_NODE) {
                parseMeta(child, target);
            }
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("img")) {
                if (target_found) {
                    throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MULTIPLE_ELEMENTS_IN_TARGET,itemNode.getAttributes().toString() + " - "+child.toString());
                }
                target_found = true;
                domNode = child;
            }
        }
        if (!target_found) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_NO_TARGET_NODE, itemNode.getAttributes().toString());
        }
        target.setNode(domNode);
    }

    /**
     * Sets the label only from a meta whose property is ahl:primary-color, ignoring case, and
     * whose content is non-empty; if several match, the last one wins because each call overwrites
     * the label.
     */
    private void parseMeta(final Node child, final ShapeNodeImpl target) {
        final NamedNodeMap map = child.getAttributes();
        if (map.getLength() <= 0) {
            return;
        }
        final Attr attr = (Attr) map.getNamedItem("property");
        if (attr == null || !"ahl:primary-color".equalsIgnoreCase(attr.getValue())) {
            return;
        }
        final Attr attrColor = (Attr) map.getNamedItem("content");
        if (attrColor == null) {
            return;
        }
        final String value = attrColor.getValue();
        if (!value.isEmpty()) {
            target.setLabel(value);
        }
    }

    // Parses an href of the form "file#xywh=unit:x,y,w,h".
    private Shape parseRegion(final Node itemNode) throws CheckedLoggingException {
        // Example: href a.xhtml#xywh=<unit>:10,20,30,40, with <unit> naming a Unit constant,
        // splits into url a.xhtml, key xywh, the unit and the points 10, 20, 30, 40, giving x 10,
        // y 20, width 30 and height 40.
        final Map<String, String> props = XmlUtils.attributesOf((Element) itemNode);
        String href = null;
        href = props.get("href");
        if (href == null) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "no href " + itemNode.toString());
        }
        // String.split drops trailing empty strings, so an href ending in '#' yields one part and
        // is rejected, just like an href with no '#' or with two.
        final String[] parts = href.split("#");
        if (parts.length != 2) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "invalid region structure" + href);
        }
        Double minX = null;
        Double minY = null;
        String url = null;
        String region = null;
        url = parts[0];
        if (url == null || StringUtils.isBlank(url)) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "no source document defined" + href);
        }
        region = parts[1];
        if (region == null || StringUtils.isBlank(region)) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "no region defined" + href);
        }
        // Exactly one '=' is allowed; xywh= with nothing after it also fails here because the
        // empty trailing part is dropped.
        final String[] regionParts = region.split("=");
        if (regionParts.length != 2) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "invalid region" + href);
        }
        if (regionParts[0] == null || StringUtils.isBlank(regionParts[0]) || !XYWH.equalsIgnoreCase(regionParts[0])) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "invalid region" + href);
        }
        if (regionParts[1] == null || StringUtils.isBlank(regionParts[1])) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "invalid region" + href);
        }
        final String[] pointTokens = regionParts[1].split(":");
        if (pointTokens.length != 2) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "invalid region" + href);
        }
        if (pointTokens[0] == null || StringUtils.isBlank(pointTokens[0])) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "unit not defined" + href);
        }
        // The unit text is trimmed and uppercased to match a Unit constant name; a name matching
        // no constant makes Unit.valueOf throw IllegalArgumentException.
        final Unit unit = Unit.valueOf(pointTokens[0].trim().toUpperCase());
        if (pointTokens[1] == null || StringUtils.isBlank(pointTokens[1])) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "points not defined" + href);
        }
        final String[] pointParts = pointTokens[1].split(",");
        // Requires exactly four comma-separated values, x, y, width and height, so both too few
        // and too many are rejected.
        if (pointParts.length != 4) {
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "less number of points than expected" + href);
        }
        final List<Double> points = new ArrayList<>();
        for (int i = 0; i < pointParts.length; ++i) {
            if (pointParts[i] == null || StringUtils.isBlank(pointParts[i])) {
                throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "invalid point" + href);
            }
            try {
                // Double.parseDouble accepts surrounding whitespace, signs and exponents; a zero
                // width or height only logs a warning and the value is still kept.
                final double arg = Double.parseDouble(pointParts[i]);
                // Width or height of (nearly) zero gives an empty region.
                if ((i == 2 || i == 3) && nearlyEqual(arg, 0.0)) {
                    logger.warn(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_ZERO_AREA_ACTIVATION_REGION,"" + arg + " " + href);
                }
                points.add(arg);
            } catch (NumberFormatException e2) {
                throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MALFORMED_ACTIVATION_REGION, "invalid number:" + pointParts[i] + " in activation region:" + href);
            }
        }
        // Points 0 and 1 are x and y, becoming minX and minY.
        final double xLeft = points.get(0);
        minX = xLeft;
        final double yTop = points.get(1);
        minY = yTop;
        final double width = points.get(2);
        final double height = points.get(3);
        // The url is resolved against the absolute directory of the nav file: with the nav at
        // /book/nav.xhtml and url img/p1.xhtml, filePath is /book/img/p1.xhtml, and the raw url is
        // passed along beside it.
        final String baseDir = FilenameUtils.getFullPath(new File(this.sourcePath).getAbsolutePath());
        final String filePath = FilenameUtils.concat(baseDir, url);
        return new RectangleShape(url, filePath, minX, minY, width, height, unit);
    }

    /**
     * True when a lies strictly within EPSILON of b; for b = 0, 0.0005 counts as zero but 0.001
     * does not.
     */
    private boolean nearlyEqual(final double a, final double b) {
        return a < b + EPSILON && a > b - EPSILON;
    }

    /**
     * Returns the single ol among the nav's element children, or null when there is none. Any
     * other element, a heading included, throws, as does a second ol; text nodes are ignored.
     */
    private Node findOl(final Node root) throws CheckedLoggingException {
        final NodeList children = root.getChildNodes();
        boolean olSeen = false;
        Node tocList = null;

        for (int i = 0; i < children.getLength(); ++i) {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (!child.getNodeName().equalsIgnoreCase("ol")) {
                    throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_INVALID_TAG_IN_NAV);
                }
                if (olSeen) {
                    throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MULTIPLE_OL);
                }
                tocList = child;
                olSeen = true;
            }
        }
        return tocList;
    }

    /**
     * Searches the whole document in order and returns the first nav whose epub:type equals
     * region-based ignoring case, or null. Each further match only logs a warning.
     */
    private Node findRegionNav() {
        final NodeList children = this.document.getElementsByTagName("nav");
        if (children == null || children.getLength() == 0) {
            return null;
        }
        Node regionNav = null;
        for (int i = 0; i < children.getLength(); ++i) {
            final Node child = children.item(i);
            final Map<String, String> props = XmlUtils.attributesOf((Element) child);
            final String type = props.get("epub:type");
            if (type == null || !type.equalsIgnoreCase(REGION_BASED)) {
                continue;
            }

            if (regionNav == null) {
                regionNav = child;
            }
            else {
                logger.warn(MessageCode.YJEPUBEDITINGSDK_DATA_NAV_MULTIPLE_REGION_BASED_NAV);
            }
        }
        return regionNav;
    }

    @Override
    public ShapeList getPageList() {
        return this.shapeList;
    }

    static {
        // Runs once when the class is initialized, so the logger exists before any instance
        // parses.
        logger = MessageLoaderFactory.getInstance();
    }
}
