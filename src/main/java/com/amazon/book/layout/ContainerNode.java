/*
 * A layout node whose content is a settable Container2.
 */
package com.amazon.book.layout;

import com.amazon.B.d.e.elements.Container2;

public interface ContainerNode extends LayoutNode {

    void setContainer(Container2 aNode);

    Container2 getContainer();

}
