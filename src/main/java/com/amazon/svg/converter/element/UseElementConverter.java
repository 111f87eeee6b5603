package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.book.layout.LayoutNode;
import com.amazon.book.layout.PathNode;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.reflow.layout.drawing.path.PathRegistry;

import e.o;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation for SVG "use" element.
 * The only supported attribute is href (plain or xlink):
 *  retrieve the path registered under the referenced name and add it to the list as a path node
 */
public class UseElementConverter extends ElementConverter {

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     */
    public UseElementConverter(DocumentContext aContext) {
        super(aContext, "use");
    }


    @Override
    public List<LayoutNode> createShapes(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }
        List<LayoutNode> shapes = new ArrayList<>();

        Element e = (Element) aNode;

        String id = e.getAttribute("href");

        if (id.isEmpty()) {
            id = e.getAttributeNS("http://www.w3.org/1999/xlink", "href");
        }

        if (id.isEmpty()) {
            return shapes;
        }

        String pathId = id.replaceFirst("#", "");


        PathRegistry pathRegistry = context.getShapeFactory();
        Path2 path2D = pathRegistry.getPath(pathId);

        if (path2D != null) {
            PathNode pathNode = context.getDocument().getModelFactory().createPathNode();
            pathNode.setPath(path2D);

            shapes.add(pathNode);
        }

        return shapes;
    }

    @Override
    public void attachChildren(@o Node aChild, @o List<LayoutNode> childNodes) {
        if (aChild == null) {
            throw new NullPointerException("aChild is marked non-null but is null");
        }
        if (childNodes == null) {
            throw new NullPointerException("childShapes is marked non-null but is null");
        }
    }
}
