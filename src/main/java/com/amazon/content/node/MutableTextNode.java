package com.amazon.content.node;

import annotation.NonNull;

import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;
import com.ibm.icu.text.UTF16;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a mutable text node.
 */
public final class MutableTextNode extends AbstractNode implements TextNode2 {

    private final StringBuffer buffer;

    /**
     * Constructor<br/>
     * Creates a new text node.
     * 
     * @param aPos The position for this node
     */
    public MutableTextNode(int aPos) {
        super(aPos);
        buffer = new StringBuffer();
    }

    /**
     * Appends text to this node.
     * 
     * @param aText The text to append.
     */
    public void append(final @NonNull String aText) {
        if (aText == null) {
            throw new NullPointerException("aText is marked non-null but is null");
        }

        buffer.append(aText);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize() {
        // Size counts code points, so a surrogate pair counts as one unit, unlike length().
        return buffer.codePointCount(0, buffer.length());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Checks chars, which agrees with getSize being zero.
        return (buffer.length() == 0);
    }

    /**
     * Obtain the node type.
     */
    @Override
    public InlineType getType() {
        return InlineType.TEXT;
    }

    /**
     * Get the text of this node.
     */
    @Override
    public String getText() {
        return buffer.toString();
    }

    /**
     * Obtain the string representation of this node.
     */
    @Override
    public String toString() {
        return buffer.toString();
    }

    /**
     * Deletes aLen code points starting at the code point index thisIndex.
     */
    public void delete(int thisIndex, int aLen) {
        // Indices are code points and are turned into char offsets here; out-of-range indices
        // throw from offsetByCodePoints.
        int start = buffer.offsetByCodePoints(0, thisIndex);
        // The end offset is also measured from 0, so a pair before the start is not counted twice.
        int end = buffer.offsetByCodePoints(0, thisIndex + aLen);
        buffer.delete(start, end);
    }

    /**
     * Replaces the code point at the code point index i.
     */
    public void setCharAt(int i, int codePoint) {
        int offset = buffer.offsetByCodePoints(0, i);
        // UTF16.setCharAt handles a replacement that changes the char count, such as a BMP char
        // swapped for a surrogate pair.
        UTF16.setCharAt(buffer, offset, codePoint);
    }

    /**
     * Inserts text at the code point index i.
     */
    public void insert(int i, String str) {
        // Index equal to the code point count inserts at the end.
        int offset = buffer.offsetByCodePoints(0, i);
        buffer.insert(offset, str);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Boolean> filter(final @NonNull List<Visitor> aVisitors, final @NonNull VisitedRegistry aVisitorContext) {
        if (aVisitors == null) {
            throw new NullPointerException("aVisitors is marked non-null but is null");
        }
        if (aVisitorContext == null) {
            throw new NullPointerException("aVisitorContext is marked non-null but is null");
        }
        int size = aVisitors.size();
        List<Boolean> visited = new ArrayList<Boolean>(size);

        for (Visitor visitor : aVisitors) {
            // Text has no children, so only visit is called and endVisit never is.
            visited.add(visitor.visitTextNode(this));
        }

        return visited;
    }
}
