/*
 * A content item linking a source container to a target container under a ZoomDirection relation
 * type.
 */
package com.amazon.book.model;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ZoomDirection;

public interface ContainerRelation extends ContentItem {

    Container2 getSource();

    Container2 getTarget();

    ZoomDirection getRelationType();
}
