/*
 * Describes one side of a relationship: an optional name, its type, a key given either by name or
 * as a KeyDefinition, and whether the side may be absent. Instances are immutable, and the
 * constructor requires at least one form of the key.
 */
package com.amazon.schema;

public class RelationshipEnd {

    private final String name;
    private final TypeReference type;

    private final String keyName;
    private final KeyDefinition key;
    private final boolean optional;

    // Defaults
    static public final RelationshipEnd DEFAULT_A = new RelationshipEnd(null,
        TypeReference.VOID,
        null,
        KeyDefinition.create(null, null, null, true, null),
        false,
        null);
    static public final RelationshipEnd DEFAULT_B = new RelationshipEnd(null,
        TypeReference.ANY,
        null,
        KeyDefinition.create(null, null, null, false, null),
        false,
        null);

    public String getName() {
        return name;
    }

    public TypeReference getType() {
        return type;
    }

    public String getKeyName() {
        return keyName;
    }

    public KeyDefinition getKey() {
        return key;
    }

    public boolean isOptional() {
        return optional;
    }

    /**
     * Passes a null key, so a null keyName here makes the constructor throw; ofKey below does the
     * reverse with keyName.
     */
    public static RelationshipEnd ofKeyName(
        String name,
        TypeReference type,
        String keyName,
        boolean nullable,
        Path2 path) {
        return new RelationshipEnd(name, type, keyName, null, nullable, path);
    }

    public static RelationshipEnd ofKey(
        String name,
        TypeReference type,
        KeyDefinition key,
        boolean nullable,
        Path2 path) {
        return new RelationshipEnd(name, type, null, key, nullable, path);
    }

    public RelationshipEnd(
        String name,
        TypeReference type,
        String keyName,
        KeyDefinition key,
        boolean nullable,
        Path2 path) {

        // path is used only to locate this error and is not stored on the end.
        if (keyName == null && key == null) {
            throw new SchemaException("keyName or key must not both be null", path);
        }

        this.name = name;
        this.type = type;
        this.keyName = keyName;
        this.key = key;
        this.optional = nullable;
    }


}
