package com.amazon.book.layout;

import com.amazon.reflow.layout.drawing.path.Path2;

/**
 * Layout node that wraps one Path2; getNodeType always returns PATH.
 */
public class PathNodeImpl extends AbstractLayoutNode implements PathNode {

    private Path2 path;

    @Override
    public void setPath(Path2 aPath) {
        // The reference is stored as it is, with no null check and no copy.
        path = aPath;
    }

    @Override
    public Path2 getPath() {
        return path;
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.PATH;
    }
}
