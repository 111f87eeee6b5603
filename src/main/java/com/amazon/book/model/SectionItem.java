package com.amazon.book.model;

import com.amazon.reflow.layout.condition.Condition;
import com.amazon.book.core.model.elements.Container;
import com.amazon.document.model.visitor.VisitorFilter;

/**
 * Item that places a Container in a section, with an optional Condition attached to it.
 */
public interface SectionItem extends ContentItem, VisitorFilter {

    Container getContainer();

    Condition getAttachment();

    void setAttachment(Condition anAttachment);

}
