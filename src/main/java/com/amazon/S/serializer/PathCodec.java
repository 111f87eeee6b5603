package com.amazon.S.serializer;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.IonPathTransform;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.SideBuilder;

import java.util.Map;

/**
 * Converts IonPathTransform values to and from Ion structs.
 */
public final class PathCodec {

	/**
	 * Builds an IonPathTransform instance using the given IonValue.
	 */
	public IonPathTransform readPath(IonValue value, Path2 path) {
		SideBuilder transform = readSideBuilder(value, path);
		IonPathTransform result = IonPathTransform.build(transform);

		return result;
	}

	/**
	 * For internal use only.
	 * 
	 * Builds an IonPathTransform instance with {@link IonPathTransform#create};
	 * the given definitions are not used.
	 */
	IonPathTransform readPathWithDefinitions(IonValue value, Map<VersionedName, Definition> defs, Path2 path) {
		SideBuilder transform = readSideBuilder(value, path);
		IonPathTransform result = IonPathTransform.create(transform);

		return result;
	}

	/**
	 * Creates a IonStruct using the given IonPathTransform.
	 */
	public IonStruct writePath(IonPathTransform transform) {
		IonStruct value = schema.ionSystem.u();
		putPath(value, transform);
		return value;
	}

	/**
	 * Writes the transform fields, the type and both sides of the given
	 * transform into the given IonStruct.
	 */
	void putPath(IonStruct value, IonPathTransform transform) {
		schema.transforms.writeFields(value, transform);
		schema.strings.writeTextField(value, "type", "ion_path");
		schema.sexps.putSexp(value, "to_left", transform.getLeft());
		schema.sexps.putSexp(value, "to_right", transform.getRight());
	}

	private SideBuilder readSideBuilder(IonValue value, Path2 path) {
		// Without a specific path, a struct is located by its schema name.
		if ((path == null || path == Path2.ROOT) && value instanceof IonStruct) {
			path = new Path2(schema.readSchemaName((IonStruct) value));
		}
		Values.requireNonNullValue(value, path);
		Values.requireType(value, IonType.STRUCT, path);

		SideBuilder transform = new SideBuilder(schema.errorReporter);

		// The second setPath call follows the first, so the current namespace is what the builder
		// ends up with as its path.
		transform.setLocation(path);
		transform.setKind(schema.scopeStack.currentNamespace());

		for (IonValue definition : (IonStruct) value) {
			if (readSideField(transform, definition, path)) {
			} else {
				// Fields no handler claims are kept as raw values on the builder rather than
				// dropped.
				transform.addAnnotation(definition.r(), definition);
			}
		}
		return transform;
	}

	boolean readSideField(SideBuilder transform, IonValue value, Path2 root) {
		String fieldName;

		// Shared transform fields are checked first, so they take precedence over the side fields.
		if (schema.transforms.readField(transform, value, root)) {
			return true;
		}
		{
			fieldName = value.r();
			Path2 path = root.child(fieldName);
			if (fieldName.equals("to_left")) {
				IonSexp ionSexp = schema.sexps.readSexp(value, path);
				transform.setLeft(ionSexp);
			} else if (fieldName.equals("to_right")) {
				IonSexp ionSexp = schema.sexps.readSexp(value, path);
				transform.setRight(ionSexp);
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Constructor.
	 */
	PathCodec(SchemaSerializer schema) {
		this.schema = schema;
	}

	private final SchemaSerializer schema;

    public IonPathTransform read(IonValue value, Path2 path) {
        return readPath(value, path);
    }

    IonPathTransform readWithMap(IonValue value, Map<VersionedName, Definition> defs, Path2 path) {
        return readPathWithDefinitions(value, defs, path);
    }

    public IonStruct write(IonPathTransform transform) {
        return writePath(transform);
    }
}
