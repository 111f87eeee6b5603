package com.amazon.book.layout;

import com.amazon.book.core.graphics.path.Path;

/**
 * Layout node whose content is a single Path; getNodeType reports PATH for it.
 */
public interface PathNode extends LayoutNode {

    void setPath(Path aPath);

    Path getPath();
}
