package com.amazon.S.serializer;

import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts Integer values to and from Ion ints.
 */
public final class IntegerCodec {
	/**
	 * Builds a Integer value from the given IonValue.
	 */
	public Integer readInt(IonValue value, Path2 path) {
		// An Ion null maps to the NO_INTEGER sentinel, which writeInt turns back into a null
		// value.
		if (value.d()) {
			return Values.NO_INTEGER;
		}

		Values.requireType(value, IonType.INT, path);

		return ((IonInt) value).a();
	}

	/**
	 * Writes the given Integer as an IonInt.
	 */
	public IonValue writeInt(Integer value) {
		// This is an identity comparison: only the sentinel instance itself writes null, not an
		// equal Integer.
		if (value == Values.NO_INTEGER) {
			return schema.ionSystem.p();
		}

		return schema.ionSystem.a(value);
	}

	/**
	 * Sets the field in the given IonStruct using the given Integer; a null
	 * value is not written.
	 */
	public void putInt(IonStruct struct, String field, Integer value) {
		if (value == null) {
			return;
		}

		struct.b(field, writeInt(value));
	}

	/**
	 * Builds a List<Integer> instance from the given IonValue.
	 */
	public List<Integer> readIntList(IonValue value, Path2 root) {
		Values.requireType(value, IonType.LIST, root);

		List<Integer> intValues = new ArrayList<Integer>();
		int i = 0;
		for (IonValue item : (IonList) value) {
			Path2 path = root.child(Integer.valueOf(i++));
			// Null list items are rejected, so NO_INTEGER never appears in a list that was read.
			Values.requireNonNullValue(item, path);
			intValues.add(readInt(item, path));
		}

		return intValues;
	}

	/**
	 * Creates an IonList containing IonInts created using the integers in the
	 * given List<Integer>.
	 */
	public IonValue writeIntList(List<Integer> values) {
		IonList kList = schema.ionSystem.o();
		for (Integer katInt : values) {
			kList.b(writeInt(katInt));
		}
		return kList;
	}

	/**
	 * Sets the field in the given IonStruct using the given List<Integer>; a
	 * null list is not written.
	 */
	void putIntList(IonStruct struct, String field, List<Integer> values) {
		if (values == null) {
			return;
		}

		struct.b(field, writeIntList(values));
	}

	/**
	 * Constructor.
	 */
	IntegerCodec(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;

    public Integer read(IonValue value, Path2 path) {
        return readInt(value, path);
    }

    public Integer decode(IonValue value, Path2 path) {
        return readInt(value, path);
    }

    public void write(IonStruct struct, String field, Integer value) {
        putInt(struct, field, value);
    }
}
