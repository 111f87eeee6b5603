/*
 * Pairs a versioned feature name with the entity where it was detected. Lombok's @NonNull makes
 * the constructor reject nulls, and equality covers both fields, so a set keeps one key per
 * feature version per entity.
 */
package com.amazon.E.feature;

import com.amazon.entity.EntityReference;
import com.amazon.schema.VersionedName;

import lombok.NonNull;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Identifies the entity and version of a feature
 * 
 */
public class FeatureKey {
    private VersionedName nameVer;
    private EntityReference entityRef;

    public FeatureKey(final @NonNull VersionedName nameVer, final @NonNull EntityReference entityRef) {
        this.nameVer = nameVer;
        this.entityRef = entityRef;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof also returns false for null.
        if (!(obj instanceof FeatureKey)) {
            return false;
        }

        final FeatureKey key = (FeatureKey)obj;

        return new EqualsBuilder()
               .append(this.nameVer, key.getNameVer())
               .append(this.entityRef, key.getEntityRef())
               .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent for
        // LinkedHashSet use.
        return new HashCodeBuilder()
               .append(nameVer)
               .append(entityRef)
               .toHashCode();
    }

    public VersionedName getNameVer() {
        return nameVer;
    }

    public EntityReference getEntityRef() {
        return entityRef;
    }
}
