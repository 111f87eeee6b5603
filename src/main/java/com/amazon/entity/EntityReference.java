package com.amazon.entity;

import com.amazon.ion.IonValue;

import lombok.NonNull;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A reference to an entity. This boils down to a tuple like the following <entityType,entityID>
 * where entityType is one of {@link EntityDefinitions.EntityType} and entityID is a value specific
 * to the entityType specified.
 */
public class EntityReference {
    private final EntityDefinitions.EntityType entityType;
    private final IonValue entityId;

    /**
     * Lombok-style null checks are written out by hand so both fields are guaranteed non-null
     * after construction.
     */
    private EntityReference(@NonNull final EntityDefinitions.EntityType entityType,
            @NonNull final IonValue entityId) {
        /* validate the input */
        if (entityType == null) {
            throw new NullPointerException("entityType is marked non-null but is null");
        }
        if (entityId == null) {
            throw new NullPointerException("entityID is marked non-null but is null");
        }

        /* set the fields */
        this.entityType = entityType;
        this.entityId = entityId;
    }

    /**
     * Static factory method.
     *
     * @param entityType non-null type of entity
     * @param entityId non-null id of entity
     * @return non-null {@link EntityReference}
     */
    public static EntityReference of(final EntityDefinitions.EntityType entityType,
            final IonValue entityId) {
        return new EntityReference(entityType, entityId);
    }

    /**
     * Get the non-null entity type.
     *
     * @return {@link EntityDefinitions.EntityType}
     */
    public EntityDefinitions.EntityType getEntityType() {
        return entityType;
    }

    /**
     * Get the non-null entity id.
     *
     * @return {@link IonValue}
     */
    public IonValue getEntityId() {
        return entityId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityReference)) return false;

        EntityReference other = (EntityReference) o;
        // Equality compares type and the Ion id value through IonValue's own equals; it must stay
        // consistent with hashCode, which uses the same two fields.
        return new EqualsBuilder().append(entityType, other.getEntityType())
                .append(entityId, other.getEntityId()).isEquals();
    }

    @Override
    public int hashCode() {
        // Two references hash equally only when both type and id agree, so they are usable as map
        // keys.
        return new HashCodeBuilder().append(entityType).append(entityId).toHashCode();
    }
}
