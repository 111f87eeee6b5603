package com.amazon.entity.loading.resources;

/**
 * Anchor for the data files packaged beside it: a resource name without a leading slash is
 * resolved relative to this package.
 */
public final class ResourceRoot {
    /**
     * Not instantiable; the class exists only as an anchor for resource lookups.
     */
    private ResourceRoot() {
    }
}
