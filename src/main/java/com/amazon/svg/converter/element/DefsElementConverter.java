package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.book.layout.LayoutNode;
import com.amazon.book.layout.PathNode;
import com.amazon.reflow.layout.drawing.path.PathRegistry;

import e.o;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation for SVG "defs" element.
 * Converts the children of defs and stores the first path shape of each child
 * in the path registry; the shapes themselves are not rendered.
 */
public class DefsElementConverter extends ElementConverter {

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     */
    public DefsElementConverter(DocumentContext aContext) {
        super(aContext, "defs");
    }

    @Override
    public List<LayoutNode> createShapes(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }
        return new ArrayList<>();
    }

    @Override
    public List<LayoutNode> convertChildren(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }

        super.convertChildren(aNode);

        // Do NOT render shapes contained in a def
        return new ArrayList<>();
    }

    @Override
    public void attachChildren(@o Node aChild, @o List<LayoutNode> childNodes) {
        if (aChild == null) {
            throw new NullPointerException("aChild is marked non-null but is null");
        }
        if (childNodes == null) {
            throw new NullPointerException("childShapes is marked non-null but is null");
        }
        PathRegistry pathRegistry = context.getShapeFactory();

        if (!childNodes.isEmpty()) {
            String pathKey = ((Element)aChild).getAttribute("");

            LayoutNode node = childNodes.get(0);

            if (node.getNodeType() == LayoutNode.NodeType.PATH) {
                pathRegistry.putPath(pathKey, ((PathNode)node).getPath());
            }
        }

    }
}
