package com.amazon.schema;

/**
 * Collects key definitions for a single table.
 */
public class TableKeys {

    /**
     * Table name.
     */
    private final String name;

    /**
     * Path to table. Must not be null.
     */
    private final Path3 tablePath;

    /**
     * Key definitions on this table. Must not be null.
     */
    private final java.util.List<KeyDefinition> keys;

    /**
     * Gets the table name.
     *
     * @return The table name.
     */
    public String getName() {
        return name;
    }
    /**
     * Gets the path to table.
     *
     * @return The path to table.
     */
    public Path3 getTablePath() {
        return tablePath;
    }
    /**
     * Gets the key definitions on this table.
     *
     * @return The key definitions on this table.
     */
    public java.util.List<KeyDefinition> getKeys() {
        return keys;
    }

    /**
     * Factory method.
     *
     * @param name The table name.
     * @param tablePath The path to table. Must not be null.
     * @param keys The key definitions on this table. Must not be null.
     * @param location The location to use for error attribution.
     * @return The constructed value.
     */
    public static TableKeys create(String name, Path3 tablePath, java.util.List<KeyDefinition> keys, Path2 location) {
        return new TableKeys(name, tablePath, keys, location);
    }

    /** Constructor. */
    public TableKeys(String name, Path3 tablePath, java.util.List<KeyDefinition> keys, Path2 location) {

        // Both checks run before any field is set, so a failure never leaves a partly built
        // object.
        if (tablePath == null)
            throw new SchemaException("tablePath must not be null", location);

        if (keys == null)
            throw new SchemaException("keys must not be null", location);

        this.name = name;
        this.tablePath = tablePath;
        // Copied into an unmodifiable list, so changes to the caller's list do not reach this
        // table; an empty list is allowed.
        this.keys = Values.unmodifiableListCopy(keys);
    }
}
