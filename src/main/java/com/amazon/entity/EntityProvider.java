package com.amazon.entity;

import java.util.List;

public interface EntityProvider {

    /**
     * Retrieves an instance of the {Entity} associated with the provided type and id
     *
     * @param storageType
     *            The type of the entity that needs to be fetched
     * @param id
     *            The id of the entity that needs to be fetched
     * @return Entity
     *            The retrieved entity. Null if never defined before
     */
    Entity getEntity(EntityDefinitions.EntityType storageType, String id);

    /**
     * Retrieves the {Entities} associated with the provided storage type
     *
     * @param storageType
     *            The type of the entity that needs to be fetched
     * @return Entities
     *            The retrieved entities
     */
    List<Entity> getEntities(EntityDefinitions.EntityType storageType);
}
