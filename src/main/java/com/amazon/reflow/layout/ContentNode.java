package com.amazon.reflow.layout;

import com.amazon.book.model.NamedItem;
import com.amazon.B.d.e.elements.Container2;

/**
 * A ContentNode is a named container.
 */
public interface ContentNode extends Container2, NamedItem {
}
