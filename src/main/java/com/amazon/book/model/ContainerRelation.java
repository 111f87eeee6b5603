package com.amazon.book.model;

import com.amazon.book.core.model.elements.Container;
import com.amazon.document.model.enums.ZoomDirection;

/**
 * Directed link from a source container to a target container, tagged with a zoom direction.
 */
public interface ContainerRelation extends ContentItem {

    Container getSource();

    Container getTarget();

    ZoomDirection getRelationType();
}
