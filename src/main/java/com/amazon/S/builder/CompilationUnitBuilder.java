package com.amazon.S.builder;

import com.amazon.schema.PackageDefinition;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.VersionedName;
import com.amazon.schema.Values;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A builder for building a {@link PackageDefinition} by adding component fragments.
 */
public final class CompilationUnitBuilder extends ElementBuilder
{
    /**
     * Filled from and validated against the definition's imports; imports below map to its
     * exports.
     */
    private List<VersionedName> entries;

    private List<VersionedName> imports;


    /** Get the entries field. */
    public List<VersionedName> getEntries()
    {
        return entries;
    }


    /** Add an entry to the entries field. */
    public CompilationUnitBuilder addEntry(VersionedName entry)
    {
        if (entries == null) {
            entries = new java.util.ArrayList<>();
        }
        entries.add(entry);
        return this;
    }


    /** Add a collection of entries to the entries field. */
    public CompilationUnitBuilder addEntries(List<VersionedName> entries)
    {
        if (entries == null) return this;
        if (this.entries == null) {
            this.entries = new java.util.ArrayList<>();
        }
        this.entries.addAll(entries);
        return this;
    }


    /** Replace the entries in the entries field. */
    public CompilationUnitBuilder setEntries(List<VersionedName> entries)
    {
        this.entries = null;
        return addEntries(entries);
    }


    /** Remove all entries from the entries field. */
    public CompilationUnitBuilder clearEntries()
    {
        this.entries = null;
        return this;
    }


    /** Get the import field. */
    public List<VersionedName> getImports()
    {
        return imports;
    }


    /** Add an entry to the import field. */
    public CompilationUnitBuilder addImport(VersionedName importName)
    {
        if (imports == null) {
            imports = new java.util.ArrayList<>();
        }
        imports.add(importName);
        return this;
    }


    /** Add a collection of entries to the import field. */
    public CompilationUnitBuilder addImports(List<VersionedName> imports)
    {
        if (imports == null) return this;
        if (this.imports == null) {
            this.imports = new java.util.ArrayList<>();
        }
        this.imports.addAll(imports);
        return this;
    }


    /** Replace the entries in the import field. */
    public CompilationUnitBuilder setImports(List<VersionedName> imports)
    {
        this.imports = null;
        return addImports(imports);
    }


    /** Remove all entries from the import field. */
    public CompilationUnitBuilder clearImports()
    {
        this.imports = null;
        return this;
    }


    /** Create a new {@link PackageDefinition} with the fields supplied to the builder. */
    public PackageDefinition build()
    {
        PackageDefinition result = PackageDefinition.build(this);
        clearFields();
        return result;
    }


    /** Reset the fields in the builder without building a new {@link PackageDefinition}. */
    public CompilationUnitBuilder clearFields()
    {
        // Both entries and imports are cleared here.
        super.reset();
        this.entries = null;
        this.imports = null;
        return this;
    }


    /** Create a new instance with no field values assigned. */
    public CompilationUnitBuilder()
    {
        this(null, null);
    }


    /** Create a new instance with a supplied {@link ReferenceDirectory} for context. */
    public CompilationUnitBuilder(ReferenceDirectory directory)
    {
        this(directory, null);
    }


    /** Create a new instance and assign field values from the supplied {@link PackageDefinition}. */
    public CompilationUnitBuilder(PackageDefinition instance)
    {
        this(null, instance);
    }


    /**
     * Create a new instance with a supplied {@link ReferenceDirectory} and assign
     * field values from the supplied {@link PackageDefinition}.
     */
    public CompilationUnitBuilder(ReferenceDirectory directory, PackageDefinition instance)
    {
        super(directory, instance);
        if (instance == null) return;

        // Entries come from getImports and imports from getExports.
        setEntries(instance.getImports());
        setImports(instance.getExports());
    }


    public static void validate(PackageDefinition node, Path2 location) {
        ElementBuilder.validate(node, location);

        // Entries must be non-null and contain no null elements
        Values.requireNonNullValue( node.getImports(), location.child("entries"));
        Values.requireNoNullElements( node.getImports(), location.child("entries"));
        // Sized to the entry count so the set does not rehash while filling.
        Set<VersionedName> definedEntries = new HashSet<VersionedName>(node.getImports().size());

        // Entries must not be multiply defined
        for (VersionedName entry: node.getImports()) {
            // Entries compare by whole value, so the same name with different versions counts as
            // distinct.
            if (definedEntries.contains(entry)) {
                throw new SchemaException("\"" + entry + "\" is multiply defined",
                        location.child("entries").child(entry));
            }
            definedEntries.add(entry);
        }

        if (node.getExports() != null) {
            // Imports are optional; when present, they may not contain nulls.
            Values.requireNoNullElements(node.getExports(), location.child("import"));

            // If there are imports:
            Set<Object> definedImports = new HashSet<Object>(node.getExports().size());
            // Imports must not be multiply defined
            for (VersionedName theImport: node.getExports()) {
                // Imports compare by name only, so two versions of one name count as a duplicate.
                if (definedImports.contains(theImport.getName())) {
                    throw new SchemaException("\"" + theImport + "\" is multiply defined",
                            location.child("import").child(theImport));
                }
                definedImports.add(theImport.getName());
            }
        }
    }


    public static void validateDefault(PackageDefinition node, Path2 location) {
        validateResolved(node, null, location);
    }


    public static void validateResolved(PackageDefinition node, ReferenceDirectory directory,
            Path2 location) {

        Path2 context
            = node.getContext() != null ?
            new Path2(node.getContext())
            : null;
        if (context == null) context = location;
        if (context == null) context = Path2.ROOT;

        ElementBuilder.validateWith(node, directory, context);

        int i = 0;
        // Entries are assumed non-null here, as validate requires; a null list would throw.
        for (VersionedName entry: node.getImports()) {
            Values.requireResolvableIn(entry, directory, context.child("entries").child(i++));
        }

        // If there are imports:
        if (node.getExports() != null) {
            i = 0;
            for (VersionedName xmport: node.getExports()) {
                Values.requireResolvableIn(xmport, directory, context.child("import").child(i++));
            }
        }
    }


    @Override
    public ElementBuilder reset()
    {
        return clearFields();
    }


}
