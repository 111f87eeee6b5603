/*
 * A content item that also exposes a PropertyMap through getResource.
 */
package com.amazon.book.model;

import com.amazon.document.model.value.PropertyMap;

public interface ContentRef extends ContentItem {

    PropertyMap getResource();
}
