/*
 * Loads schema types from Ion resources, following each top-level struct's "import" list depth
 * first before converting the definition that holds it. SchemaSerializer turns each definition
 * into schema types against one shared reference directory. A set of loaded resource names stops
 * repeated and cyclic imports.
 */
package com.amazon.S.transform;

import com.amazon.schema.Definition;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.RelationshipRegistry;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.serializer.SchemaSerializer;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TypeLoader {
    private IonSystem parser; // defaults to global value factory
    private ReferenceDirectory transformer;
    /**
     * Persists across calls to load, so a second load of a resource this loader has already read
     * returns an empty list.
     */
    private Set<String> loaded = new HashSet<>();

    public TypeLoader() {
        parser = Values.factory;
        transformer = new Directory(RelationshipRegistry.getResolver());
    }

    public TypeLoader(IonSystem parser) {
        this.parser = parser;
        transformer = new Directory(RelationshipRegistry.getResolver());
    }

    public TypeLoader(IonSystem parser, ReferenceDirectory directory) {
        this.parser = parser;
        transformer = new Directory(directory);
    }

    public List<SchemaType> load(String directory, ResourceLoader resources) throws ResourceException {
        ArrayList<SchemaType> types = new ArrayList<>();
        loadRecursive(directory, types, resources);
        return types;
    }

    /**
     * A package definition contributes the types of its imports, resolved by versioned name
     * through the shared directory. A single type contributes itself, and any other definition
     * contributes nothing.
     */
    private List<SchemaType> convert(IonValue definition) {

        Definition curr = SchemaSerializer.create(transformer, parser).toSchema(definition, null);
        List<SchemaType> list = new ArrayList<>();

        if(curr instanceof PackageDefinition) {
            for (VersionedName t : ((PackageDefinition) curr).getImports()) {
                list.add(SchemaType.resolve(transformer, t));
            }
        } else if (curr instanceof SchemaType) {
            list.add((SchemaType) curr);
        }

        return list;
    }

    private void loadRecursive(String resource, List<SchemaType> list, ResourceLoader resources) throws ResourceException {
        if(!loaded.contains(resource)) {
            InputStream input = resources.openStream(resource);
            // Marked right after opening and before reading, so an import that leads back to this
            // resource is skipped instead of recursing without end; if openStream throws, the name
            // stays unmarked.
            loaded.add(resource);

            Iterator<IonValue> iter = parser.a(input);
            while(iter.hasNext()) {
                IonValue def = iter.next();

                // if there are subsequent imports, follow them
                if (def instanceof IonStruct) {
                    IonStruct s = (IonStruct) def;
                    // The import field must be an Ion list of strings, or the casts throw
                    // ClassCastException.
                    IonList imports = (IonList) s.b("import");

                    if (imports != null) {
                        for (IonValue t : imports) {
                            loadRecursive(((IonString) t).a(), list, resources);
                        }
                    }
                }

                // Converted after its imports, so imported types come before the types that import
                // them in the result.
                list.addAll(convert(def));
            }
        }
    }
}
