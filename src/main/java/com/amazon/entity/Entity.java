package com.amazon.entity;

import com.amazon.ion.IonValue;

public interface Entity {

    /**
     * May be null when the data's first annotation is not a known type.
     */
    EntityDefinitions.EntityType getType();

    /**
     * The id of this entity, or null if it has none.
     */
    String getId();

    /**
     * The object this entity points to.
     */
    IonValue getData();

    /**
     * The entity built from the container of this entity's data, or null if there is none.
     */
    Entity getMetadataEntity();
}
