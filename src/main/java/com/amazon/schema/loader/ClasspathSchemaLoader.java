/*
 * Finds and parses schema definitions stored as classpath resources under one or more root
 * prefixes. The roots list is set once when the class loads, from a system property or the
 * default, and can later be replaced as a whole by setClasspathRoots. load and exists build the
 * same resource path for a name and try each root in order, and the first root that has the
 * resource wins. exists only checks that the resource is present and does not parse it.
 */
package com.amazon.schema.loader;

import com.amazon.S.serializer.SchemaSerializer;
import com.amazon.schema.Definition;
import com.amazon.schema.NotFoundException;
import com.amazon.schema.SchemaException;
import com.amazon.schema.VersionedName;
import com.amazon.ion.IonValue;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ClasspathSchemaLoader loads schemas from the classpath.
 * <p>
 * The property "sdl.classpath.resource.root" can specify the root of resources; multiple roots are separated
 * by the path separator and can also be set by calling ClasspathSchemaLoader.setClasspathRoots().
 * If not specified, a default is used.
 */
public class ClasspathSchemaLoader extends SchemaLoader {
    public static final String RESOURCE_SEPARATOR = "/";

    /**
     * With the "/" separator this is "/resources/sdl". Because the path starts with a slash,
     * Class.getResourceAsStream resolves it from the classpath root rather than relative to this
     * class's package.
     */
    public static final String DEFAULT_ROOT = RESOURCE_SEPARATOR + "resources" + RESOURCE_SEPARATOR + "sdl";

    /**
     * The list is never changed in place; setters publish a new unmodifiable list through this
     * volatile field, so a loop already running keeps the snapshot it started with.
     */
    private static volatile List<String> classpathRoots = Collections.unmodifiableList(
            new ArrayList<String>());

    static {
        // The property is read once, when the class is initialized; later changes to it have no
        // effect unless setClasspathRoots is called.
        String resourceRoot = System.getProperty("sdl.classpath.resource.root");
        if (resourceRoot == null) {
            resourceRoot = DEFAULT_ROOT;
        }
        setClasspathRoots(resourceRoot);
    }

    @Override
    public Definition load(VersionedName name) {
        if (classpathRoots.isEmpty()) {
            return null;
        }
        String schemaPath = SchemaLoader.buildPath(name, "");
        SchemaSerializer serializer = SchemaSerializer.create();

        for (String classpathRoot : classpathRoots) {
            try {
                String resourcePath = classpathRoot + RESOURCE_SEPARATOR + schemaPath;
                // A missing resource under one root is not an error; the search moves on to the
                // next root.
                InputStream ist = getClass().getResourceAsStream(resourcePath);
                if (ist == null) {
                    continue;
                }
                Reader r = new InputStreamReader(ist, "UTF-8");

                // Only the first Ion value in the resource is read and parsed as the definition.
                IonValue ionDef = serializer.ionSystem.a(r).next();
                r.close();
                ist.close();

                return serializer.definitions.parseDefinition(ionDef, false, null);
            } catch (SchemaException e) {
                throw e;
            } catch (Exception e) {
                throw new NotFoundException(name + ": " + e.toString());
            }
        }

        // Not found
        return null;
    }

    @Override
    public boolean exists(VersionedName name) {
        if (classpathRoots.isEmpty()) {
            return false;
        }
        String schemaPath = SchemaLoader.buildPath(name, "");

        for (String classpathRoot : classpathRoots) {
            String resourcePath = classpathRoot + RESOURCE_SEPARATOR + schemaPath;
            // Presence alone counts, so exists can return true for a resource that load then fails
            // to parse.
            if (getClass().getResource(resourcePath) != null){
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on File.pathSeparator and drops empty segments, so "/a::/b" gives two roots. The new
     * list replaces the old one entirely instead of adding to it.
     */
    public static synchronized void setClasspathRoots(String roots) {
        List<String> newRoots = new ArrayList<>();
        String[] rootArray = roots.split(File.pathSeparator);
        for (int i = 0; i < rootArray.length; i++) {
            if (!rootArray[i].equals("")) {
                newRoots.add(rootArray[i]);
            }
        }
        classpathRoots = Collections.unmodifiableList(newRoots);
    }
}
