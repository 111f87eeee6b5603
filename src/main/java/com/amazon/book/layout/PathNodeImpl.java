package com.amazon.book.layout;

import com.amazon.book.core.graphics.path.Path;

/**
 * Layout node that wraps one Path; getNodeType always returns PATH.
 */
public class PathNodeImpl extends AbstractLayoutNode implements PathNode {

    private Path path;

    @Override
    public void setPath(Path aPath) {
        // The reference is stored as it is, with no null check and no copy.
        path = aPath;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.PATH;
    }
}
