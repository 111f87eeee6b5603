/*
 * Turns an SVG line into a single path node between two end points; any coordinate that is absent
 * becomes 0.
 */
package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.document.model.enums.Point;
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
 * Implementation for SVG "line" element.
 */
public class LineElementConverter extends ElementConverter {

    /**
     * Create a new LineElementConverter.
     *
     * @param aContext Document context.
     */
    public LineElementConverter(DocumentContext aContext) {
        super(aContext, "line");
    }

    @Override
    public List<LayoutNode> createShapes(Node aNode) {

        // There is no null check, so a null node fails here, and a node that is not an Element
        // fails this cast with ClassCastException.
        Element element = (Element)aNode;

        double x1 = getDoubleAttribute(element, "");
        double y1 = getDoubleAttribute(element, "");
        double x2 = getDoubleAttribute(element, "");
        double y2 = getDoubleAttribute(element, "");

        BookFactory bookFactory = context.getDocument().getModelFactory();
        Path2 path2D = bookFactory.createPath();
        addLinePath(x1, y1, x2, y2, path2D);

        PathNode pathNode = bookFactory.createPathNode();
        pathNode.setPath(path2D);

        List<LayoutNode> localList = new ArrayList<>();
        localList.add(pathNode);

        return localList;
    }


    /**
     * Creates KVGPath for line.
     */
    private void addLinePath(double x1, double y1, double x2, double y2, @o Path2 aKVGPath) {
        if (aKVGPath == null) {
            throw new NullPointerException("aKVGPath is marked non-null but is null");
        }
        // The path runs from the first point to the second, and closePath adds the return segment.
        // For (0,0) and (10,5) it traces (0,0) to (10,5) and back.
        aKVGPath.moveTo(new Point(x1, y1));
        aKVGPath.lineTo(new Point(x2, y2));
        aKVGPath.closePath();
    }

    private static double getDoubleAttribute(Element aElement, String aAttr) {
        String attributeValue = aElement.getAttribute(aAttr);
        // DOM getAttribute returns an empty string for a missing attribute, so an absent
        // coordinate becomes 0.0; a present but non-numeric value still throws
        // NumberFormatException.
        if (attributeValue.isEmpty()) {
            attributeValue = "0.0";
        }

        return Double.parseDouble(attributeValue);
    }

    /**
     * Does nothing, but the base convertChildren still appends child shapes after this line's path
     * node.
     */
    @Override
    public void attachChildren(Node aChild, List<LayoutNode> childNodes) {

    }
}
