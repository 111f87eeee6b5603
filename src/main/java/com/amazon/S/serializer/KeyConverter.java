package com.amazon.S.serializer;

import java.util.ArrayList;
import java.util.List;
import com.amazon.schema.Path2;
import com.amazon.schema.Path3;
import com.amazon.schema.TableKeys;
import com.amazon.schema.Values;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

/**
 * KeyConverter is responsible for encoding and decoding table key definitions.
 */
public final class KeyConverter {

    /**
     * Read a table key definition from Ion.
     *
     * The source must be a struct.
     *
     * @param source The value to read.
     * @param path The current location in which we are reading.
     *
     * @returns The equivalent TableKeys.
     */
    public TableKeys parseKey(IonValue source, Path2 path) {
        Values.requireNonNullValue(source, path);
        Values.requireType(source, IonType.STRUCT, path);

        IonStruct sourceStruct = (IonStruct) source;
        String name = null;
        // The name field is optional; when absent, the key's name stays null.
        IonValue tempName = sourceStruct.get("name");

        if (tempName != null) {
            Path2 tempNamePath = path.child((Object) "name");
            Values.requireNonNullValue(tempName, tempNamePath);
            name = this.registry.strings.read(tempName, tempNamePath);
        }

        // table_path is passed on even when absent, so the table path reader decides how a missing
        // value is handled.
        Path3 tablePath = registry.tablePaths.read(
                sourceStruct.get("table_path"),
                path.child((Object) "table_path"));

        List keys = null;
        IonValue tempKeys = sourceStruct.get("keys");

        // keys is optional; absence yields a null list, not an empty one.
        if (tempKeys != null) {
            Path2 tempKeysPath = path.child((Object) "keys");
            Values.requireNonNullValue(tempKeys, tempKeysPath);
            keys = this.registry.indexes.readIndexList(tempKeys, tempKeysPath);
        }

        return new TableKeys(name, tablePath, keys, path);
    }

    /**
     * Convert a table key definition to an Ion struct.
     *
     * @param source The value to read.
     *
     * @returns The equivalent Ion struct.
     */
    public IonStruct keyToStruct(TableKeys source) {
        IonStruct result = registry.ionSystem.newEmptyStruct();
        this.registry.strings.write(result, "name", source.getName());
        this.registry.tablePaths.write(result, "table_path", source.getTablePath());
        this.registry.indexes.putIndexList(result, "keys", source.getKeys());

        return result;
    }

    /**
     * Write a key to an Ion struct.
     *
     * @param destination The struct to write the key to.
     * @param fieldName The name of the field to write the type into.
     * @param value The node to write.
     */
    public void writeKey(IonStruct destination, String fieldName, TableKeys value) {
        // A null key writes nothing, so the field is omitted instead of holding an Ion null.
        if (value == null) {
            return;
        }

        destination.put(fieldName, this.keyToStruct(value));
    }

    /**
     * Read a table key definition from a list of Ion structs.
     *
     * The source must be a list.
     *
     * @param source The value to read.
     * @param path The current location in which we are reading.
     *
     * @returns A list of TableKeys.
     */
    public List<TableKeys> parseKeyList(IonValue source, Path2 path) {
        Values.requireNonNullValue(source, path);
        Values.requireType(source, IonType.LIST, path);

        List<TableKeys> results = new ArrayList<TableKeys>();
        int index = 0;

        // Each element's path carries its zero-based index, so errors point at the failing entry,
        // and the first bad element stops the whole parse.
        for (IonValue element: (IonList) source) {
            Path2 innerPath = path.child(index++);
            Values.requireNonNullValue(element, innerPath);

            results.add(this.parseKey(element, innerPath));
        }

        return results;
    }

    /**
     * Write a list table keys to Ion.
     *
     * @param source The list of table keys to write.
     *
     * @returns An Ion list of table keys.
     */
    public IonList keyListToValue(List<TableKeys> source) {
        IonList result = this.registry.ionSystem.newEmptyList();

        // A null source list throws here; writeKeyList checks for null before calling.
        for (TableKeys next: source) {
            result.add(this.keyToStruct(next));
        }

        return result;
    }

    /**
     * Write a list table keys to Ion.
     *
     * @param destination The struct to write the key list to.
     * @param fieldName The name of the field to write the table key list into.
     * @param value The list to write.
     */
    void writeKeyList(IonStruct destination, String fieldName, List<TableKeys> value) {
        if (value == null) {
            return;
        }

        destination.put(fieldName, this.keyListToValue(value));
    }

    /**
     * Constructor.
     */
    KeyConverter(SchemaSerializer registry) {
        this.registry = registry;
    }

    private final SchemaSerializer registry;

    public List<TableKeys> read(IonValue source, Path2 path) {
        return parseKeyList(source, path);
    }

    public void write(IonStruct destination, String fieldName, List<TableKeys> value) {
        writeKeyList(destination, fieldName, value);
    }
}
