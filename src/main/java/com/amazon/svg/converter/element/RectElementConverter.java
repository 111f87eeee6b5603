/*
 * Turns an SVG rect into one closed rectangular path node anchored at the origin and sized from
 * width and height. Its position comes from the base class's applyAttributes, which runs after
 * this and turns "x" and "y" into translations on the node's transform. A fill of "none" gets an
 * explicit white fill colour.
 */
package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.svg.convert.SvgPropertyParser;
import com.amazon.document.model.enums.Point;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.layout.LayoutNode;
import com.amazon.book.layout.PathNode;
import com.amazon.reflow.layout.drawing.path.Path2;

import e.o;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation for SVG "rect" element.
 */
public class RectElementConverter extends ElementConverter {

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     */
    public RectElementConverter(DocumentContext aContext) {
        super(aContext, "rect");
    }

    @Override
    public List<LayoutNode> createShapes(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }

        Element element = (Element)aNode;
        double w = getDoubleAttribute(element, "width");
        double h = getDoubleAttribute(element, "height");

        BookFactory bookFactory = context.getDocument().getModelFactory();
        Path2 path2D = bookFactory.createPath();
        // The rectangle starts at the origin because applyAttributes later translates the node by
        // the x and y attributes.
        addRectPath(0.0, 0.0, w, h, path2D);

        PathNode pathNode = bookFactory.createPathNode();
        pathNode.setPath(path2D);

        String fillStyle = element.getAttribute("fill");
        // Only the exact string "none" triggers this. Because convert calls applyAttributes after
        // createShapes, the same fill attribute is later passed to applyColor again with its raw
        // value.
        if ("none".equals(fillStyle)) {
            SvgPropertyParser svgPropertyParser = new SvgPropertyParser();
            svgPropertyParser.applyColor(context.getDocument().getValueFactory(), pathNode.getAttributes(), "white", PropertyKey.FILL_COLOR);
        }

        List<LayoutNode> localList = new ArrayList<>();
        localList.add(pathNode);

        return localList;
    }


    private void addRectPath(double x, double y, double w, double h, @o Path2 aKVGPath) {
        if (aKVGPath == null) {
            throw new NullPointerException("aKVGPath is marked non-null but is null");
        }
        // For w=20, h=10 the outline is (0,0), (20,0), (20,10), (0,10) and back to (0,0), then
        // closePath.
        aKVGPath.moveTo(new Point(x, y));
        aKVGPath.lineTo(new Point(x + w, y));
        aKVGPath.lineTo(new Point((x + w), (y + h)));
        aKVGPath.lineTo(new Point(x, (y + h)));
        aKVGPath.lineTo(new Point(x, y));
        aKVGPath.closePath();
    }

    private static double getDoubleAttribute(Element aElement, String aAttr) {
        String width = aElement.getAttribute(aAttr);
        // A missing width or height (an empty string from getAttribute) becomes 0.0, which gives a
        // degenerate path instead of an exception. Negative values are passed through unchanged.
        if (width.isEmpty()) {
            width = "0.0";
        }
        return Double.parseDouble(width);
    }

    /**
     * Only checks its argument; the base convertChildren still appends the child shapes.
     */
    @Override
    public void attachChildren(@o Node aChild, List<LayoutNode> childNodes) {
        if (aChild == null) {
            throw new NullPointerException("aChild is marked non-null but is null");
        }
    }
}
