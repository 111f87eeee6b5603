/*
 * Immutable feature record whose key, namespace and version are fixed at construction.
 */
package com.amazon.book.model;

import com.amazon.document.model.enums.ResourceType;
import lombok.NonNull;

public final class NamespacedFeatureImpl extends ContentItemBase implements NamespacedFeature {

    private final String namespace;
    private final String key;
    private final VersionInfo versionInfo;

    /**
     * Key comes first and namespace second, the reverse of the getter order; Lombok rejects null
     * for each.
     */
    public NamespacedFeatureImpl(@NonNull String aKey, @NonNull String aNamespace, @NonNull VersionInfo aVersionInfo) {
        key = aKey;
        namespace = aNamespace;
        versionInfo = aVersionInfo;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    @Override
    public ResourceType getType() {
        // Overrides the NONE default of ContentItemBase.
        return ResourceType.BOOK_FEATURE;
    }
}
