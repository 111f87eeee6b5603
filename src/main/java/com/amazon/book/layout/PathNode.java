package com.amazon.book.layout;

import com.amazon.reflow.layout.drawing.path.Path2;

/**
 * Layout node whose content is a single Path2; getNodeType reports PATH for it.
 */
public interface PathNode extends LayoutNode {

    void setPath(Path2 aPath);

    Path2 getPath();
}
