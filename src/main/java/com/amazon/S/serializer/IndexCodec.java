/*
 * Converts key definitions between Ion structs and KeyDefinition objects, and handles lists of
 * them by applying the struct conversion to each element. Field text, key paths and booleans are
 * handled by the symbol, path and boolean converters held by the shared SchemaSerializer. Reads
 * pass each element's location along, so errors name the failing field or list index.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.KeyDefinition;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts KeyDefinition values to and from Ion structs.
 */
public final class IndexCodec {
	/**
	 * Absent fields keep their defaults: null for the two texts and the key paths, and true for
	 * unique. Fields other than the four read below are ignored.
	 */
	public KeyDefinition readIndex(IonValue value, Path2 root) {
		Values.requireNonNullValue(value, root);
		Values.requireType(value, IonType.STRUCT, root);

		KeyDefinition result = null;
		String name = null;
		String type2 = null;
		List local = null;
		boolean unique = true;

		IonStruct struct = (IonStruct) value;

		// The "kind" field supplies the first KeyDefinition constructor argument and is written
		// back from getName(), so these two must stay paired.
		IonValue field = struct.b("kind");
		if (field != null) {
			Path2 path = root.child("kind");
			Values.requireNonNullValue(field, path);
			name = this.schema.symbols.readText(field, path);
		}

		field = struct.b("name");
		if (field != null) {
			Path2 path = root.child("name");
			Values.requireNonNullValue(field, path);
			type2 = this.schema.symbols.readText(field, path);
		}

		field = struct.b("key_paths");
		if (field != null) {
			Path2 path = root.child("key_paths");
			Values.requireNonNullValue(field, path);
			local = this.schema.pathSerializer.readValues(struct.b("key_paths"), path);
		}

		field = struct.b("unique");
		if (field != null) {
			Path2 path = root.child("unique");
			Values.requireNonNullValue(field, path);
			unique = this.schema.booleans.decodeBool(field, path);
		}

		result = new KeyDefinition(name, type2, local, unique, root);

		return result;
	}

	public IonStruct writeIndex(KeyDefinition other) {
		IonStruct value = this.schema.ionSystem.u();

		this.schema.strings.writeTextField(value, "kind", other.getName());
		this.schema.strings.writeTextField(value, "name", other.getType());
		this.schema.pathSerializer.writeValuesField(value, "key_paths", other.getKeyPaths());
		// Unique is written only when false. Because reading defaults it to true, an omitted field
		// still round-trips: unique=true produces no field and reads back as true.
		if (!other.isUnique()) {
			this.schema.booleans.putBool(value, "unique", Boolean.valueOf(other.isUnique()));
		}

		return value;
	}

	public void putIndex(IonStruct value, String fieldName, KeyDefinition other) {
		if (other == null) {
			return;
		}

		IonValue result = writeIndex(other);

		value.b(fieldName, result);
	}

	public List<KeyDefinition> readIndexList(IonValue value, Path2 root) {
		Values.requireNonNullValue(value, root);
		Values.requireType(value, IonType.LIST, root);

		List<KeyDefinition> list = new ArrayList<KeyDefinition>();
		int i = 0;
		for (IonValue item : (IonList) value) {
			// Each element's path is the list path plus its index, so the third entry reports
			// errors at root.child(2).
			Path2 path = root.child(Integer.valueOf(i++));
			Values.requireNonNullValue(item, path);
			KeyDefinition indexValue = readIndex(item, path);
			list.add(indexValue);
		}

		return list;
	}

	public IonList writeIndexList(List<KeyDefinition> values) {
		IonList result = this.schema.ionSystem.o();

		for (KeyDefinition item : values) {
			IonStruct itemValue = writeIndex(item);
			result.b(itemValue);
		}

		return result;
	}

	/**
	 * A null list writes nothing, while an empty list writes an empty Ion list.
	 */
	void putIndexList(IonStruct value, String fieldName, List<KeyDefinition> values) {
		if (values == null) {
			return;
		}

		IonList result = writeIndexList(values);

		value.b(fieldName, result);
	}

	/**
	 * Constructor.
	 */
	IndexCodec(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;
}
