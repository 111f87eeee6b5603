package com.amazon.schema.loader;

import com.amazon.schema.Definition;
import com.amazon.schema.VersionedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SchemaLoader loads schema definitions.
 */
public abstract class SchemaLoader {
    private static volatile List<SchemaLoader> loaders = Collections.unmodifiableList(
            new ArrayList<SchemaLoader>());

    static {
        SchemaLoader.addLoader(new FileSchemaLoader());
        SchemaLoader.addLoader(new ClasspathSchemaLoader());
    }
    
    /**
     * Load the definition for a schema.
     * @param name The schema name.
     * @return The definition
     */
    public abstract Definition load(VersionedName name);

    /**
     * Test if a schema exists.
     * @param name The schema name.
     * @return True if the schema exists, false otherwise.
     */
    public abstract boolean exists(VersionedName name);

    /**
     * Build the path to a schema in the standard directory layout.
     * @param name The schema name
     * @return The relative path with platform-specific directory separators
     */
    public static String toPath(VersionedName name) {
        return buildPath(name, File.separator);
    }

    static String buildPath(VersionedName name, String separator) {
        StringBuilder path = new StringBuilder();
        if (name.getCatalog() == null) {
            path.append("primary");
        }
        else {
            path.append(name.getCatalogName());
        }
        path.append(separator);

        path.append(name.getName().replace(".", separator));
        
        if (name.getMajor() != null || name.getMinor() != null) {
        	path.append("@");
        }
        if (name.getMajor() != null) {
            path.append(name.getMajor());
            path.append(".");
        }
        if (name.getMinor() != null) {
            path.append(name.getMinor());
        }
        path.append("");

        return path.toString();
    }
    
    /**
     * Get the registered schema loaders.
     * @return An immutable list of SchemaLoader objects
     */
    public static List<SchemaLoader> getLoaders() {
        return loaders;
    }
    
    /**
     * Add an additional schema loader.
     * @param loader The new SchemaLoader
     */
    public static synchronized void addLoader(SchemaLoader loader) {
        List<SchemaLoader> newLoaders = new ArrayList<>(loaders);
        newLoaders.add(loader);
        loaders = Collections.unmodifiableList(newLoaders);
    }

    /**
     * Clear all schema loaders (initializing the loaders to an empty list).
     */
    public static synchronized void clearLoaders() {
        loaders = Collections.unmodifiableList(new ArrayList<SchemaLoader>());
    }

}
