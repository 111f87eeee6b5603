/*
 * Maps Ion type names held in Ion text values to IonType constants and back, reading "any" as null
 * and "void" as IonType.NULL. Its two trailing methods instead pass type references through the
 * shared serializer's reference converter.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaException;
import com.amazon.schema.TypeReference;

/**
 * Converts IonType values to and from Ion text values; "any" stands for
 * null and "void" for IonType.NULL.
 */
public final class TypeCodec2 {
	public IonType readIonType(IonValue value, Path2 path) {
		if (value == null) {
			throw new SchemaException("value must not be null", path);
		}

		// Every failure here is reported as the same SchemaException, such as a non-text value
		// failing the cast or a name with no matching constant. A valid name is upper-cased, so
		// "struct" becomes IonType.STRUCT.
		try {
			String typeName = ((IonText) value).a();

			if (typeName.equals("any")) {
				return null;
			} else if (typeName.equals("void")) {
				return IonType.NULL;
			} else {
				return IonType.valueOf(IonType.class, typeName.toUpperCase());
			}
		} catch (Exception e) {
			throw new SchemaException("unrecognized ion_data_type: \"" + value + "\"", path);
		}
	}

	public IonValue writeIonType(IonType iType) {
		com.amazon.ion.IonSymbol possibleTypeText;

		if (iType == null) {
			possibleTypeText = schema.ionSystem.f("any");
		} else if (iType == IonType.NULL) {
			possibleTypeText = schema.ionSystem.f("void");
		} else {
			possibleTypeText = schema.ionSystem.f(iType.toString().toLowerCase());
		}

		return possibleTypeText;
	}

	/**
	 * A null type, the "any" case, is skipped instead of being written as "any", so the field is
	 * simply absent.
	 */
	public void putIonType(IonStruct value, String fieldName, IonType iType) {
		if (iType == null) {
			return;
		}

		value.b(fieldName, writeIonType(iType));
	}

	TypeCodec2(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;

    /** The ion_data_type of a type, a type reference. */
    public TypeReference decode(IonValue value, Path2 path) {
        return schema.names.readRef(value, path);
    }

    public void putType(IonStruct value, String fieldName, TypeReference type) {
        schema.names.writeRefField(value, fieldName, type);
    }
}
