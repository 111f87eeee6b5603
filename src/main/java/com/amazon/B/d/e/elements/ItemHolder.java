/*
 * Adds a list of content references to a container, filled one at a time by addItem or set through
 * setItems.
 */
package com.amazon.B.d.e.elements;

import com.amazon.book.model.ContentRef;

import java.util.List;

public interface ItemHolder extends Container2 {
    void addItem(ContentRef contentRef);

    List<ContentRef> getItems();

    void setItems(List<ContentRef> items);
}
