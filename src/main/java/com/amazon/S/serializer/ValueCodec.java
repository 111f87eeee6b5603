package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts plain IonValue values for schema structs.
 */
public final class ValueCodec {
	/**
	 * Builds a IonValue instance using the given IonValue.
	 */
	public IonValue readValue(IonValue value, Path2 path) {
		// An Ion null maps to the NO_VALUE sentinel; other values are returned as they are, not
		// copied.
		if (value.d()) {
			return Values.NO_VALUE;
		}

		return value;
	}

	/**
	 * Writes the given IonValue as an IonValue.
	 */
	public IonValue writeValue(IonValue aValue) {
		if (aValue == Values.NO_VALUE) {
			return this.schema.ionSystem.p();
		}

		// The value is cloned because an Ion value can have only one container.
		return this.schema.ionSystem.c(aValue);
	}

	/**
	 * Sets the field in the given IonStruct using the given IonValue; a null
	 * value is not written.
	 */
	public void putValue(IonStruct struct, String field, IonValue aValue) {
		if (aValue == null) {
			return;
		}
		IonValue result = writeValue(aValue);
		struct.b(field, result);
	}

	/**
	 * Builds a List<IonValue> instance from the given IonValue.
	 */
	public List<IonValue> readValueList(IonValue value, Path2 path) {
		List<IonValue> valuesList;

		// A null list maps to the EMPTY_VALUES sentinel, and writeValueList turns that same
		// instance back into a null.
		if (value.d()) {
			valuesList = Values.EMPTY_VALUES;
		} else {
			Values.requireType(value, IonType.LIST, path);

			valuesList = new ArrayList<IonValue>();
			int i = 0;
			for (IonValue item : (IonList) value) {
				// Items are kept as they are, including Ion nulls, and are not converted through
				// readValue.
				valuesList.add(item);
			}
		}

		return valuesList;
	}

	/**
	 * Creates an IonList containing the IonValues in the given List<IonValue>.
	 */
	public IonValue writeValueList(List<IonValue> someValues) {
		if (someValues == Values.EMPTY_VALUES) {
			return this.schema.ionSystem.p();
		}

		IonList values = this.schema.ionSystem.o();
		for (IonValue aValue : someValues) {
			values.b(writeValue(aValue));
		}

		return values;
	}

	/**
	 * Sets the field in the given IonStruct using the given List<IonValue>; a
	 * null list is not written.
	 */
	void putValueList(IonStruct struct, String field, List<IonValue> values) {
		if (values == null) {
			return;
		}

		struct.b(field, writeValueList(values));
	}

	/**
	 * Constructor.
	 */
	ValueCodec(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;

	public IonValue read(IonValue value, Path2 path) {
		return readValue(value, path);
	}

	public IonValue decode(IonValue value, Path2 path) {
		return readValue(value, path);
	}

	public List<IonValue> decodeList(IonValue value, Path2 path) {
		return readValueList(value, path);
	}

	public void write(IonStruct struct, String field, IonValue aValue) {
		putValue(struct, field, aValue);
	}

	public void putValues(IonStruct struct, String field, List<IonValue> values) {
		putValueList(struct, field, values);
	}
}
