package com.amazon.entity.util;

import com.amazon.kfx.features.DocumentFeatures;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.SchemaLoader;

import java.util.List;

/**
 * Feature version lookups, as feature detection names them; DocumentFeatures holds them.
 */
public final class FeatureVersions {
    private FeatureVersions() {
    }

    /** The highest major version of the type that the SDL package holds. */
    public static int highestVersion(SchemaLoader sdlPackage, String typeName) {
        // The version comes back unchanged from DocumentFeatures. Nothing here adds a default or a
        // check.
        return DocumentFeatures.findLatestVersion(sdlPackage, typeName);
    }

    /** Whether the baseline list supports the feature at its version. */
    public static boolean isSupported(VersionedName feature, List<VersionedName> baseline) {
        // Passes the feature and baseline to DocumentFeatures as given and returns its answer
        // unchanged.
        return DocumentFeatures.isNotSuperseded(feature, baseline);
    }
}
