package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts IonSexp values to and from Ion values.
 */
public final class SexpCodec {
	/**
	 * Builds a IonSexp instance using the given IonValue.
	 */
	public IonSexp readSexp(IonValue value, Path2 path) {
		// An Ion null maps to the NO_TYPE sentinel, which writeSexp turns back into a null value.
		if (value.d()) {
			return Values.NO_TYPE;
		}

		Values.requireType(value, IonType.SEXP, path);

		return (IonSexp) value;
	}

	/**
	 * Writes the given IonSexp as an IonValue.
	 */
	public IonValue writeSexp(IonSexp anEx) {
		if (anEx == Values.NO_TYPE) {
			return schema.ionSystem.p();
		}

		// The sexp is cloned so the source tree is not reparented into the new struct.
		return schema.ionSystem.c(anEx);
	}

	/**
	 * Sets the field in the given IonStruct using the given IonSexp; a null
	 * value is not written.
	 */
	public void putSexp(IonStruct struct, String field, IonSexp anEx) {
		if (anEx == null) {
			return;
		}

		struct.b(field, writeSexp(anEx));
	}

	/**
	 * Builds a List<IonSexp> instance from the given IonValue.
	 */
	public List<IonSexp> readSexpList(IonValue value, Path2 path) {
		Values.requireType(value, IonType.LIST, path);

		List<IonSexp> anExValues = new ArrayList<IonSexp>();
		int i = 0;
		for (IonValue item : (IonList) value) {
			Values.requireNonNullValue(item, path.child(i++));
			// Items are read with the list path, not the item path, so type errors name the list.
			anExValues.add(readSexp(item, path));
		}

		return anExValues;
	}

	/**
	 * Creates an IonList containing the IonSexps in the given List<IonSexp>.
	 */
	public IonValue writeSexpList(List<IonSexp> anExValues) {
		IonValue value = schema.ionSystem.o();
		IonList anExList = (IonList) value;
		for (IonSexp ionSexp : anExValues) {
			anExList.b(writeSexp(ionSexp));
		}
		return value;
	}

	/**
	 * Sets the field in the given IonStruct using the given List<IonSexp>; a
	 * null list is not written.
	 */
	void putSexpList(IonStruct struct, String field, List<IonSexp> ionSexps) {
		if (ionSexps == null) {
			return;
		}

		struct.b(field, writeSexpList(ionSexps));
	}

	/**
	 * Constructor.
	 */
	SexpCodec(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;

    public IonSexp read(IonValue value, Path2 path) {
        return readSexp(value, path);
    }

    public IonSexp decode(IonValue value, Path2 path) {
        return readSexp(value, path);
    }

    public IonSexp deserialize(IonValue value, Path2 path) {
        return readSexp(value, path);
    }
}
