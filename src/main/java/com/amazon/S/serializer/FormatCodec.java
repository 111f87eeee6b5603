package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Values;
import com.amazon.S.format.SdlFormat;

/**
 * Converts SdlFormat values to and from Ion values.
 */
public class FormatCodec {
	/**
	 * Builds a SdlFormat instance from the given IonValue.
	 */
	public SdlFormat readFormat(IonValue value, Path2 path) {
		Values.requireNonNullValue(value, path);
		Values.requireEitherType(value, IonType.SYMBOL, IonType.STRING, path);

		String formatString = ((IonText) value).a();
		// hasFormat is checked first so an unknown name gets this message with the text included.
		if (!SdlFormat.hasFormat(formatString)) {
			throw new SchemaException("\"" + formatString + "\" is not a valid format", path);
		} else {
			return SdlFormat.getFormatOrThrow(formatString, path);
		}
	}

	/**
	 * Writes the given SdlFormat as an IonValue.
	 */
	public IonValue writeFormat(SdlFormat value) {
		return schema.ionSystem.f(value.toString());
	}

	/**
	 * Sets the given field of the struct to the given format; a null format
	 * is not written.
	 */
	public void putFormat(IonStruct struct, String field, SdlFormat format) {
		// A missing format leaves the field absent rather than writing an Ion null.
		if (format == null) {
			return;
		}

		struct.b(field, writeFormat(format));
	}

	/**
	 * Constructor.
	 */
	FormatCodec(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;

    public SdlFormat read(IonValue value, Path2 path) {
        return readFormat(value, path);
    }
}
