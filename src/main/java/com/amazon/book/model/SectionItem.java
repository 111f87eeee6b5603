package com.amazon.book.model;

import com.amazon.reflow.layout.condition.Condition;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.VisitorFilter;

/**
 * Item that places a Container2 in a section, with an optional Condition attached to it.
 */
public interface SectionItem extends ContentItem, VisitorFilter {

    Container2 getContainer();

    Condition getAttachment();

    void setAttachment(Condition anAttachment);

}
