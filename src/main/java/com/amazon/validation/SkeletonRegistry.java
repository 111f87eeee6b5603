/*
 * Loads the root type of one snapshot and builds two views of it: a map from type description to
 * type, and a synthetic "DocumentSkeleton" type that keeps the root's base and has one element for
 * each of the root's element components. Everything is built eagerly in the constructor, so the
 * getters are usable as soon as create returns. SchemaValidator looks types up by annotation here,
 * and OccurrenceChecker reads the skeleton's elements.
 */
package com.amazon.validation;

import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.schema.loader.SchemaLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * building the base skeleton from root type.
 * 
 */
public class SkeletonRegistry
{
    private final SchemaLoader sdlPackage;
    private final VersionedName snapshot;
    private Map<String, SchemaType> typesByName;
    private SchemaType skeleton;
    private static final String SKELETON_TYPE_NAME = "DocumentSkeleton";

    private SkeletonRegistry(SchemaLoader sdlPackage, VersionedName snapshot)
    {
        this.sdlPackage = sdlPackage;
        this.snapshot = snapshot;
        // Runs during construction. A root whose base is not a list makes create throw.
        this.build();
    }

    /**
     * Create registry instance.
     * @param sdlPackage
     * @param snapshot
     * @return {@link SkeletonRegistry}
     */
    public static SkeletonRegistry create(SchemaLoader sdlPackage, VersionedName snapshot)
    {
        return new SkeletonRegistry(sdlPackage, snapshot);
    }

    /**
     * Ability to get types cached.
     * @param typeName name of type.
     * @return {@link SchemaType}
     */
    public SchemaType getType(String typeName){
        // Returns null for any name that was never registered, including elements whose type has
        // no description.
        return this.typesByName.get(typeName);
    }


    public SchemaType getSkeleton(){
        return this.skeleton;
    }

    public SchemaLoader getSdlPackage(){
        return this.sdlPackage;
    }

    public VersionedName getSnapshot(){
        return this.snapshot;
    }


    /**
     * Builds a flat collection of types that can be used for lookup by annation
     * names.
     *
     */
    private void build(){
        this.typesByName = new HashMap<String, SchemaType>();
        // The loaded value must be a SchemaType; the cast enforces this.
        SchemaType root = (SchemaType) sdlPackage.load(snapshot);
        IonTypeBuilder builder = new IonTypeBuilder();
        builder.setBase(root.getBase());
        builder.setName(SKELETON_TYPE_NAME);

        // The root must resolve to the list base type, because its element components are what the
        // skeleton copies.
        if(root.getBase().resolveRef() != SchemaType.LIST){
            throw new RuntimeException("Base type" + root + "not a list");
        }
        for(Component component : root.getElementComponents()){
            // Each element's type is resolved through its reference, and the description of that
            // type becomes the lookup key.
            SchemaType type = component.getPath().resolveRef();
            String name = type.getDescription();
            if(name == null){
                // Types without a description become an element named "null" but are left out of
                // the map. This name matches the bucket EntityCollector uses for unannotated
                // values.
                name = "null";
            }
            else{
                typesByName.put(name, type);
            }
            SchemaType t = type.getResolved();
            TypeReference reference = new TypeReference(t);
            // The builder starts from the component's own settings, then swaps in the resolved
            // type and the description name.
            TypeBuilder tb = new TypeBuilder(component);
            tb.setType(reference);
            tb.setName(name);
            builder.addElement(tb.buildAndReset());
        }
        this.skeleton = builder.build();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, SchemaType> e : this.typesByName.entrySet())
        {
            sb.append(e.getKey());
            sb.append(" : ");
            sb.append(e.getValue().toString());
            sb.append("\n");
        }
        return sb.toString();
    }

}
