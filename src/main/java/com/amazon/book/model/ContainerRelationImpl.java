package com.amazon.book.model;

import com.amazon.book.core.model.elements.Container;
import com.amazon.document.model.enums.ZoomDirection;
import lombok.NonNull;

/**
 * Immutable link between two containers; all three fields are required and cannot be null.
 */
public final class ContainerRelationImpl extends ContentItemBase implements ContainerRelation {

    private final Container source;
    private final Container target;
    private final ZoomDirection relationType;

    public ContainerRelationImpl(@NonNull ZoomDirection aType, @NonNull Container aSourceContainer, @NonNull Container aTargetContainer) {
        relationType = aType;
        target = aTargetContainer;
        source = aSourceContainer;
    }

    @Override
    public Container getSource() {
        return source;
    }

    @Override
    public Container getTarget() {
        return target;
    }

    @Override
    public ZoomDirection getRelationType() {
        return relationType;
    }

}
