package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.svg.convert.PathDataParser;
import com.amazon.reflow.layout.DocumentModel;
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
 * Implementation for SVG "path" element.
 * Support the following attributes
 *      - stroke: SVG color command (hex, name, none)
 *      - stroke-width: single width
 *      - stroke-dasharray: even numbered pairs where [0] is the width of the line to stroke and [1] is how many to skip
 *      - stroke-dashoffset: the point, in dash array terms, to start the dash pattern
 *      - fill: color
 */
public class PathElementConverter extends ElementConverter {

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     */
    public PathElementConverter(DocumentContext aContext) {
        super(aContext, "path");
    }

    @Override
    public List<LayoutNode> createShapes(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }
        Element e = (Element) aNode;
        String pathData = e.getAttribute("");

        DocumentModel documentModel = context.getDocument();
        BookFactory modelFactory = documentModel.getModelFactory();
        Path2 path2D = modelFactory.createPath();
        path2D = new PathDataParser(path2D).parse(pathData);

        PathNode pathNode = context.getDocument().getModelFactory().createPathNode();
        pathNode.setPath(path2D);

        List<LayoutNode> shapes = new ArrayList<>();
        shapes.add(pathNode);

        return shapes;
    }

    @Override
    public void attachChildren(@o Node aChild, List<LayoutNode> childNodes) {
        if (aChild == null) {
            throw new NullPointerException("aChild is marked non-null but is null");
        }
    }
}
