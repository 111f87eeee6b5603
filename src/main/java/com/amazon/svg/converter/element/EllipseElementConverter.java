/*
 * Turns an SVG ellipse into one path node. It builds a Java 2D ellipse, walks its outline segment
 * by segment and copies each segment into the document's own path type. Transforms and styling are
 * applied later by the base class's applyAttributes.
 */
package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.document.model.enums.Point;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.layout.LayoutNode;
import com.amazon.book.layout.PathNode;
import com.amazon.reflow.layout.drawing.path.Path2;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation for SVG "ellipse" element.
 */
public class EllipseElementConverter extends ElementConverter {

    /**
     * Six slots fit the largest segment, a cubic curve with two control points and an end point,
     * each an x,y pair.
     */
    private static final int SEGMENT_BUFFER_SIZE = 6; // six slots used in currentSegment data array

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     */
    public EllipseElementConverter(DocumentContext aContext) {
        super(aContext, "ellipse");
    }


    @Override
    public List<LayoutNode> createShapes(Node aNode) {
        BookFactory bookFactory = context.getDocument().getModelFactory();
        Path2 aKvgPath = bookFactory.createPath();

        Element element = (Element)aNode;

        // These values are parsed with no default, so an absent attribute (which getAttribute
        // returns as an empty string) or a non-numeric one throws NumberFormatException.
        double cx = Double.parseDouble(element.getAttribute(""));
        double cy = Double.parseDouble(element.getAttribute(""));
        double rx = Double.parseDouble(element.getAttribute(""));
        double ry = Double.parseDouble(element.getAttribute(""));

        // Ellipse2D takes a bounding box, not a centre and radii. For cx=10, cy=5, rx=4, ry=2 the
        // box starts at (6,3) and is 8 wide and 4 high.
        Ellipse2D java2DEllipse = new Ellipse2D.Double(cx - rx, cy - ry, rx * 2, ry * 2);

        // The identity transform leaves the iterated coordinates unchanged, so any SVG transform
        // attribute is applied only later by applyAttributes.
        AffineTransform transform = new AffineTransform();
        PathIterator pathIterator = java2DEllipse.getPathIterator(transform);

        while (!pathIterator.isDone()) {
            double seg[] = new double[SEGMENT_BUFFER_SIZE];

            // currentSegment fills only the leading slots that its segment type needs, so each
            // case reads only its own coordinates.
            switch (pathIterator.currentSegment(seg)) {
                case PathIterator.SEG_LINETO:
                    aKvgPath.lineTo(new Point(seg[0], seg[1]));
                    break;

                case PathIterator.SEG_MOVETO:
                    aKvgPath.moveTo(new Point(seg[0], seg[1]));
                    break;

                case PathIterator.SEG_QUADTO:
                    aKvgPath.quadTo(new Point(seg[0], seg[1]), new Point(seg[2], seg[3]));
                    break;

                case PathIterator.SEG_CUBICTO:
                    aKvgPath.cubicTo(new Point(seg[0], seg[1]), new Point(seg[2], seg[3]), new Point(seg[4], seg[5]));
                    break;

                case PathIterator.SEG_CLOSE:
                    aKvgPath.closePath();
                    break;

                default:
                    break;
            }

            pathIterator.next();
        }

        PathNode pathNode = bookFactory.createPathNode();
        pathNode.setPath(aKvgPath);

        List<LayoutNode> localList = new ArrayList<>();
        localList.add(pathNode);

        return localList;
    }

    /**
     * Does nothing here, but the base convertChildren still appends the converted child shapes to
     * this element's result.
     */
    @Override
    public void attachChildren(Node aChild, List<LayoutNode> childNodes) {

    }
}
