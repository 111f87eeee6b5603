package com.amazon.kfx.util;

import com.amazon.kfx.entity.SdlPackage;
import com.amazon.kfx.features.DocumentFeatures;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.SchemaLoader;

/**
 * Snapshot lookups of an SDL package, as the validators name them; DocumentFeatures holds them.
 */
public final class SnapshotUtils {
    private SnapshotUtils() {
    }

    /** Whether the catalog's document package of that version is the package's snapshot. */
    public static boolean hasSnapshot(SchemaLoader symbolCatalog, SdlPackage sdlPackage) {
        // Both lookups only delegate to DocumentFeatures, so the matching rules are changed there,
        // not here.
        return DocumentFeatures.matchesSnapshot(symbolCatalog, sdlPackage);
    }

    /** The document type that the snapshot's document package imports. */
    public static VersionedName getSnapshot(SchemaLoader symbolCatalog, SdlPackage sdlPackage) {
        return DocumentFeatures.findDocumentSymbol(symbolCatalog, sdlPackage);
    }
}
