package com.amazon.schema;

/**
 * Defines a key on a table (primary key, foreign key, or alternate key).
 */
public class KeyDefinition {

    /** Primary key type constant. */
    public static final String PRIMARY = "primary";

    /** Foreign key type constant. */
    public static final String FOREIGN = "foreign";

    /** Alternate key type constant. */
    public static final String ALTERNATE = "alternate";

    /** Default key type. */
    public static final String DEFAULT_TYPE = "primary";

    /**
     * Key name.
     */
    private final String name;

    /**
     * @see #PRIMARY
     * @see #FOREIGN
     * @see #ALTERNATE
     */
    private final String type;

    /**
     * Paths to key columns. Must not be empty.
     */
    private final java.util.List<Path3> keyPaths;

    /**
     * Whether the key columns together are unique.
     */
    private final boolean unique;

    /**
     * Gets the key name.
     *
     * @return The key name.
     */
    public String getName() {
        return name;
    }
    /**
     * Gets the key type.
     *
     * @return The key type.
     */
    public String getType() {
        return type;
    }
    /**
     * Gets the paths to key columns.
     *
     * @return The paths to key columns.
     */
    public java.util.List<Path3> getKeyPaths() {
        return keyPaths;
    }
    /**
     * Gets the whether the key columns together are unique.
     *
     * @return The whether the key columns together are unique.
     */
    public boolean isUnique() {
        return unique;
    }

    /**
     * Factory method.
     *
     * @param name The key name.
     * @param type See {@link #PRIMARY}, {@link #FOREIGN}, {@link #ALTERNATE}
     * @param keyPaths The paths to key columns. Must not be empty.
     * @param unique The whether the key columns together are unique.
     * @param location The location to use for error attribution.
     * @return The constructed value.
     */
    public static KeyDefinition create(String name, String type, java.util.List<Path3> keyPaths, boolean unique, Path2 location) {
        return new KeyDefinition(name, type, keyPaths, unique, location);
    }

    /** Factory method for a unique primary key. */
    public static KeyDefinition createPrimary(java.util.List<Path3> keyPaths, Path2 location) {
        // The key is named after its type, so every primary key built here is called "primary" and
        // is unique.
        return new KeyDefinition(PRIMARY, PRIMARY, keyPaths, true, location);
    }

    /** Constructor. */
    public KeyDefinition(String name, String type, java.util.List<Path3> keyPaths, boolean unique, Path2 location) {

        // A null list is allowed and only an empty one is rejected, so "no key paths" is expressed
        // as null, never as [].
        if (keyPaths != null && keyPaths.isEmpty())
            throw new SchemaException("keyPaths must not be empty", location);

        this.name = name;
        this.type = type;
        // The list is copied into an unmodifiable list, so later changes to the caller's list do
        // not reach this key and getKeyPaths cannot be used to change it.
        this.keyPaths = Values.unmodifiableListCopy(keyPaths);
        this.unique = unique;
    }
}
