/*
 * Builds an in-memory map from versioned names to schema definitions by scanning a directory for
 * files whose names begin with the document prefix, and answers the SchemaLoader lookups from that
 * map. The constructor scans with no package. That loads every matching file's types through
 * TypeLoader, reads each Ion value in those files as a package definition, and records that
 * package's snapshot version. getSymbolTables rescans for one package by file-name suffix and
 * returns new definitions without touching the stored map or the snapshot list.
 */
package com.amazon.kfx.symbols.source;

import com.amazon.kfx.entity.SdlPackage;
import com.amazon.sdl.config.SdlDirectory;
import com.amazon.S.serializer.SchemaSerializer;
import com.amazon.S.transform.ResourceException;
import com.amazon.S.transform.TypeLoader;
import com.amazon.schema.Definition;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.SchemaType;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class SnapshotSymbolTableLoader extends SchemaLoader {

    private static final String DOCUMENT_PREFIX = "com.amazon.format.kfx.document@";
    private final Map<VersionedName, Definition> symbolTables;
    private List<SdlPackage> snapshotVersions;
    private IonSystem reader;

    /**
     * Instantiate a SnapshotSymbolTableLoader object
     *
     * @param reader the Ion system used to read the documents
     * @param directories the directory holding the documents
     * @throws FileNotFoundException 
     * @throws ResourceException 
     */
    public SnapshotSymbolTableLoader(IonSystem reader, SdlDirectory directories) throws ResourceException, FileNotFoundException {
        this.reader = reader;
        // Must be set before the scan below, because the no-package scan appends to this list
        // through addSnapshot.
        snapshotVersions = new ArrayList<>();
        symbolTables = loadSymbolTables(null, directories);
    }

    /**
     * A null pkg accepts every prefixed file and collects snapshots. A non-null pkg keeps only
     * files ending in its name, a dot and its version; for example, name foo with version 2 keeps
     * only files ending in foo.2. Entries sharing a versioned name overwrite earlier ones, so
     * package definitions read after a file's types replace type tables of the same name.
     */
    private Map<VersionedName, Definition> loadSymbolTables(final SdlPackage pkg, final SdlDirectory directory) throws ResourceException, FileNotFoundException {
        Map<VersionedName, Definition> symbolTables = new HashMap<>();
        SchemaSerializer ss = SchemaSerializer.create(reader);
        File d = new File(directory.getPath());
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                boolean result = name.startsWith(DOCUMENT_PREFIX);
                if (result && pkg != null) {
                    result = name.endsWith(pkg.getName() + "." + pkg.getVersion());
                }
                return result;
            }
        };
        TypeLoader tl = new TypeLoader(reader);
        // The absolute directory path is given so that each bare file name returned by list is
        // opened inside the scanned directory.
        FileSymbolSource fileSource = new FileSymbolSource(d.getAbsolutePath());
        for (String f : d.list(filter)) {
            List<SchemaType> tables = tl.load(f, fileSource);
            for (SchemaType t : tables) {
                symbolTables.put(t.getVersionedName(), t);
            }

            // Snapshot packages are only collected when no package was requested
            if (pkg == null) {
                String name = FilenameUtils.concat(directory.getPath(), f);
                // Every top-level Ion value in the file is read as a package definition, and each
                // becomes both a map entry and a snapshot record.
                for (final Iterator<IonValue> iterator = reader.iterate(new FileInputStream(name)); iterator.hasNext();) {
                    final PackageDefinition schemaPackage = ss.packages.read(iterator.next(), null);
                    addSnapshot(schemaPackage);
                    symbolTables.put(schemaPackage.getVersionedName(), schemaPackage);
                }
            }
        }

        return symbolTables;
    }

    private void addSnapshot(PackageDefinition pkg) {
        String snapshotVersion = pkg.getStringAttribute("snapshot_version");
        snapshotVersions.add(new SdlPackage(snapshotVersion, pkg.getMajor().intValue(), pkg.getMinor().intValue()));
    }
    /*
     * @see com.amazon.schema.loader.SchemaLoader#load(com.amazon.schema.VersionedName)
     */
    @Override
    public Definition load(final VersionedName name) {
        // Returns null for any name the constructor's scan did not find.
        return symbolTables.get(name);
    }

    /*
     * @see com.amazon.schema.loader.SchemaLoader#exists(com.amazon.schema.VersionedName)
     */
    @Override
    public boolean exists(final VersionedName name) {
        return symbolTables.get(name) != null;
    }

    public Collection<Definition> getSymbolTables(final SdlPackage sdl, final SdlDirectory directory) throws FileNotFoundException, ResourceException {
        // Runs a separate filtered scan; its results are not merged into the map that load and
        // exists consult.
        return loadSymbolTables(sdl, directory).values();
    }

    public List<SdlPackage> getSnapshotVersions() {
        // Read-only view of the list filled during construction.
        return Collections.unmodifiableList(snapshotVersions);
    }
}
