package com.amazon.svg.converter.element;

import com.amazon.svg.convert.DocumentContext;
import com.amazon.book.layout.LayoutNode;

import e.o;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Implementation for SVG "g" element.
 * This just groups elements together, it creates no shapes of its own
 */
public class GroupElementConverter extends ElementConverter {

    /**
     * Create a new ElementConverter.
     *
     * @param aContext Document context.
     * @param aMyTag   Tag this Element implements.
     */
    public GroupElementConverter(DocumentContext aContext, String aMyTag) {
        super(aContext, aMyTag);
    }

    @Override
    public List<LayoutNode> createShapes(@o Node aNode) {
        if (aNode == null) {
            throw new NullPointerException("aNode is marked non-null but is null");
        }
        return new ArrayList<>();
    }

    @Override
    public void attachChildren(@o Node aChild, @o List<LayoutNode> childShapes) {
        if (aChild == null) {
            throw new NullPointerException("aChild is marked non-null but is null");
        }
        if (childShapes == null) {
            throw new NullPointerException("childShapes is marked non-null but is null");
        }
    }
}
