/*
 * Static helpers that query a SchemaLoader about the KFX document package and feature symbols.
 * findDocumentSymbol and matchesSnapshot both load the document package definition at the major
 * and minor version of a given SdlPackage, then inspect its imports or its snapshot annotation.
 * findLatestVersion probes the catalog upward from a per-feature starting major version.
 * isNotSuperseded compares a latest symbol against a list of document symbols by name and major
 * version. No state is kept between calls.
 */
package com.amazon.kfx.features;

import com.amazon.kfx.entity.SdlPackage;
import com.amazon.sdl.config.SdlEncoding;
import com.amazon.schema.Definition;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.ion.IonString;

import java.util.List;

public class DocumentFeatures {
    public static final String DOCUMENT_PACKAGE = "com.amazon.format.kfx.document";
    public static final String DOCUMENT_TYPE = "Document";
    public static final String PUBLISHER_PANELS_FEATURE = "com.amazon.format.kfx.content.features.PublisherPanels";
    public static final String PDF_BACKED_FEATURE = "com.amazon.format.kfx.content.features.PDFBackedFL";
    public static final String VIDEO_FEATURE = "com.amazon.format.kfx.content.features.Video";
    public static final String AUDIO_FEATURE = "com.amazon.format.kfx.content.features.Audio";

    static public VersionedName findDocumentSymbol(SchemaLoader symbolCatalog, SdlPackage sdlPackage) {
        VersionedName documentPackageName = new VersionedName(DOCUMENT_PACKAGE, sdlPackage.getMajor(),
                sdlPackage.getMinor());
        // When the loader returns anything other than a PackageDefinition, null included, the
        // method falls through and returns null.
        Definition def = symbolCatalog.load(documentPackageName);
        if (def instanceof PackageDefinition) {
            PackageDefinition packageDef = (PackageDefinition)def;
            for (VersionedName name : packageDef.getImports()) {
                String currentVal = name.getSimpleName();
                // Matching is by substring, so the first import whose simple name contains
                // DOCUMENT_TYPE anywhere is returned, in the order getImports yields them.
                if (currentVal.contains(DOCUMENT_TYPE)) {
                    return name;
                }
            }
        }
        return null;
    }

    static public boolean matchesSnapshot(SchemaLoader symbolCatalog, SdlPackage sdlPackage) {
        VersionedName documentPackageName = new VersionedName(DOCUMENT_PACKAGE, sdlPackage.getMajor(),
                sdlPackage.getMinor());
        Definition def = symbolCatalog.load(documentPackageName);
        if (def instanceof PackageDefinition) {
            PackageDefinition packageDef = (PackageDefinition) def;
            IonString snapshotName = (IonString)packageDef.getAnnotation(SdlEncoding.SNAPSHOT_VERSION);
            // The null check covers a definition without this annotation; the result is true only
            // when the annotation's value equals the package's name exactly.
            if (snapshotName != null && sdlPackage.getName().equals(snapshotName.a())) {
                return true;
            }
        }
        return false;
    }

    static private int baseVersionFor(String name) {
        switch (name) {
            case DocumentFeatures.PUBLISHER_PANELS_FEATURE:
            case DocumentFeatures.VIDEO_FEATURE:
            case DocumentFeatures.AUDIO_FEATURE:
                // These three features start probing above major 2; every other name,
                // PDF_BACKED_FEATURE included, starts above 0.
                return 2;
            default:
                return 0;
        }
    }

    static public int findLatestVersion(SchemaLoader symbolCatalog, String name) {
        int major = baseVersionFor(name);
        while(true) {
            // Only minor version 0 is probed. With a base of 2, where 3.0 and 4.0 exist but 5.0
            // does not, the loop returns 4; if 3.0 is absent it returns 2 without checking that
            // 2.0 exists.
            VersionedName symbolName = new VersionedName(name, major + 1, 0);
            boolean doesExist = symbolCatalog.exists(symbolName);
            if (!doesExist) {
                break;
            }
            major++;
        }
        return major;
    }

    /**
     * Returns true if no document symbol has the latest symbol's name, or one
     * with that name has at least the latest symbol's major version.
     */
    public static boolean isNotSuperseded(VersionedName latestSymbol, List<VersionedName> documentSymbols) {
        boolean found = false;
        for (VersionedName symbol : documentSymbols) {
            if (symbol.getName().equals(latestSymbol.getName())) {
                found = true;
                if (symbol.getMajor() >= latestSymbol.getMajor()) {
                    return true;
                }
            }
        }
        // Example with latest major 5: same-name symbols at 3 and 6 return true on reaching 6; a
        // single one at 3 returns false; no same-name symbol returns true.
        return !found;
    }

}
