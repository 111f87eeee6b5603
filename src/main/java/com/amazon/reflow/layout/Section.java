package com.amazon.reflow.layout;

import com.amazon.book.model.NamedItem;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.visitor.VisitorFilter;

import java.util.List;

/**
 * A Section element holds properties and a list of content items.
 */
public interface Section extends NamedItem, VisitorFilter {

    /** Returns the properties of the section. */
    PropertyMap getProperties();

    /** Adds an item to the end of this section. */
    void addContent(SectionItem aItem);

    /** Returns the list of content objects of this section. */
    List<SectionItem> getContents();

    /** Removes this content item from the section. */
    void removeContent(SectionItem aContent);

}
