/*
 * A content item that carries a name.
 */
package com.amazon.book.model;

public interface NamedItem extends ContentItem {

    String getName();
}
