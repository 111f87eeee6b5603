/*
 * Immutable relation between two containers. All three parts are fixed at construction and read
 * back unchanged, and the id comes from ContentItemBase.
 */
package com.amazon.book.model;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ZoomDirection;
import lombok.NonNull;

public final class ContainerRelationImpl extends ContentItemBase implements ContainerRelation {

    private final Container2 source;
    private final Container2 target;
    private final ZoomDirection relationType;

    public ContainerRelationImpl(@NonNull ZoomDirection aType, @NonNull Container2 aSourceContainer, @NonNull Container2 aTargetContainer) {
        relationType = aType;
        target = aTargetContainer;
        source = aSourceContainer;
    }

    @Override
    public Container2 getSource() {
        return source;
    }

    @Override
    public Container2 getTarget() {
        return target;
    }

    @Override
    public ZoomDirection getRelationType() {
        return relationType;
    }

}
