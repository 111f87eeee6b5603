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
 * Converts Long values to and from Ion ints.
 */
public final class LongCodec {
	/**
	 * Builds a Long value from the given IonValue.
	 */
	public Long readLong(IonValue value, Path2 path) {
		// An Ion null maps to the NO_LONG sentinel, which writeLong turns back into a null value.
		if (value.d()) {
			return Values.NO_LONG;
		}

		Values.requireType(value, IonType.INT, path);

		return ((IonInt) value).b();
	}

	/**
	 * Writes the given Long as an IonInt.
	 */
	public IonValue writeLong(Long value) {
		// This is an identity comparison: only the sentinel instance writes null, not an equal
		// Long.
		if (value == Values.NO_LONG) {
			return this.schema.ionSystem.p();
		}

		return this.schema.ionSystem.a(value);
	}

	/**
	 * Sets the field in the given IonStruct using the given Long; a null
	 * value is not written.
	 */
	public void putLong(IonStruct struct, String field, Long value) {
		if (value == null) {
			return;
		}

		struct.b(field, writeLong(value));
	}

	/**
	 * Builds a List<Long> instance from the given IonValue.
	 */
	public List<Long> readLongList(IonValue value, Path2 root) {
		Values.requireType(value, IonType.LIST, root);

		List<Long> longValues = new ArrayList<Long>();
		int i = 0;
		for (IonValue item : (IonList) value) {
			Path2 path = root.child(Integer.valueOf(i++));
			// Null items are rejected, so NO_LONG never appears in a list that was read.
			Values.requireNonNullValue(item, path);
			longValues.add(readLong(item, path));
		}

		return longValues;
	}

	/**
	 * Creates an IonList containing IonInts created using the longs in the
	 * given List<Long>.
	 */
	public IonValue writeLongList(List<Long> values) {
		IonList result = this.schema.ionSystem.o();
		for (Long katLong : values) {
			result.b(writeLong(katLong));
		}
		return result;
	}

	/**
	 * Sets the field in the given IonStruct using the given List<Long>; a
	 * null list is not written.
	 */
	void putLongList(IonStruct struct, String field, List<Long> values) {
		if (values == null) {
			return;
		}

		struct.b(field, writeLongList(values));
	}

	/**
	 * Constructor.
	 */
	LongCodec(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;

    public Long decode(IonValue value, Path2 path) {
        return readLong(value, path);
    }
}
