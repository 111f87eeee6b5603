/*
 * A named item that also reports its link kind through getPosition.
 */
package com.amazon.document.model.anchor;

import com.amazon.book.model.NamedItem;
import com.amazon.document.model.enums.LinkType;

public interface Anchor extends NamedItem
{

    LinkType getPosition();

}
