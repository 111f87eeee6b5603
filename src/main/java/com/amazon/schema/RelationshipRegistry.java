/*
 * Keeps one process-wide Directory behind static methods that look up, test, remove and add
 * definitions by versioned name. The single-argument constructors of RelationshipReference and
 * TransformReference both use this directory.
 */
package com.amazon.schema;

import com.amazon.S.transform.Directory;

public abstract class RelationshipRegistry {
    private static final ReferenceDirectory resolver = new Directory();

    public static Definition resolve(VersionedName name) {
        return resolver.get(name);
    }

    public static boolean contains(VersionedName name) {
        return resolver.contains(name);
    }

    public static void remove(VersionedName name) {
        resolver.remove(name);
    }

    /**
     * Clearing first drops every registered definition, so afterwards only the intrinsic
     * SchemaTypes remain.
     */
    public static void reloadAll() {
        resolver.clear();
        // Re-register all the intrinsic
        for (SchemaType intrinsic : SchemaType.intrinsics()) {
            resolver.add(intrinsic);
        }
    }

    static void register(VersionedName name, Definition relationship) {
        resolver.add(relationship);
    }

    public static ReferenceDirectory getResolver() {
        return resolver;

    }
}
