package com.amazon.S.serializer;

import com.amazon.ion.IonInt;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.RelationshipRegistry;
import com.amazon.schema.SchemaException;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.format.SdlFormat;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes schema definitions as Ion values.
 */
public class SchemaSerializer {
	/**
	 * Returns a SchemaSerializer instance that uses the default
	 * ReferenceDirectory and the default Ion value factory.
	 */
	public static SchemaSerializer create() {
		return new SchemaSerializer(null, null);
	}

	/**
	 * Returns a SchemaSerializer instance that uses the given
	 * ReferenceDirectory and the default Ion value factory.
	 */
	public static SchemaSerializer create(ReferenceDirectory errorReporter) {
		return new SchemaSerializer(errorReporter, null);
	}

	/**
	 * Returns a SchemaSerializer instance that uses the given Ion value
	 * factory as its source of IonValues and the default ReferenceDirectory.
	 */
	public static SchemaSerializer create(com.amazon.ion.IonSystem ion) {
		return new SchemaSerializer(null, ion);
	}

	/**
	 * Returns a SchemaSerializer instance with the given ReferenceDirectory
	 * and Ion value factory; a null argument selects the default.
	 */
	public static SchemaSerializer create(ReferenceDirectory errorReporter, com.amazon.ion.IonSystem ion) {
		return new SchemaSerializer(errorReporter, ion);
	}

	/**
	 * Parses a single Definition from the given Ion value.
	 */
	public Definition toSchema(IonValue value, Path2 path) {
		return definitions.parseDefinition(value, false, path);
	}

	/**
	 * Returns the Ion representation of the given Definition.
	 */
	public IonStruct toIon(Definition definition) {
		return definitions.serializeDefinition(definition);
	}

	/**
	 * Registers the definitions in the given Ion value without a
	 * ReferenceDirectory for binding.
	 */
	public void load(IonValue value, boolean overwriteIfExists, DefinitionCallback callback, Path2 path) throws IOException {
		load(value, overwriteIfExists, callback, null, path);
	}

	/**
	 * Registers the definitions in the given Ion value. A definition that
	 * differs from an already registered one is rejected, unless both are
	 * package definitions and overwriteIfExists is set, in which case it
	 * replaces the existing one. The callback, if given, receives each new
	 * or replaced definition.
	 */
	public void load(IonValue value, boolean overwriteIfExists, DefinitionCallback callback, ReferenceDirectory refDir, Path2 origin) throws IOException {
		// Definitions are parsed into a scratch map first, so a parse failure leaves the registry
		// untouched.
		Map<VersionedName, Definition> candidate = new HashMap<VersionedName, Definition>();
		definitions.parseDefinitionRegistered(value, false, candidate, origin);

		// First, ensure that the given definitions do not cause collisions
		// with currently registered definitions.
		Map<VersionedName, Definition> toRegister = new HashMap<VersionedName, Definition>();
		Map<VersionedName, Definition> toReplace = new HashMap<VersionedName, Definition>();
		// Identical redefinitions land in neither map and are skipped silently; only a definition
		// that differs from the registered one is replaced or rejected.
		for (VersionedName key : candidate.keySet()) {
			Definition we = candidate.get(key);
			Definition existing = Definition.resolve(key);
			if (existing == null) {
				toRegister.put(key, we);
			} else if (!com.amazon.ion.util.Equivalence.a(toIon(existing), toIon(we))) {
				if (overwriteIfExists && (existing instanceof PackageDefinition) && (we instanceof PackageDefinition)) {
					toReplace.put(key, we);
				} else {
					// The check runs over every candidate before anything is bound, so one
					// conflict rejects the whole batch.
					throw new SchemaException("new definition differs from existing definition", key);
				}
			}
		}

		// New definitions build their bound members before binding, while replacements do this
		// only after binding and the callbacks succeed.
		for (VersionedName key : toRegister.keySet()) {
			toRegister.get(key).buildName();
		}

		// Any failure while binding or in the callback rolls back every new registration,
		// including those whose bind already succeeded; replaced definitions are not rolled back.
		try {
			for (VersionedName key : toRegister.keySet()) {
				toRegister.get(key).bind(refDir, new Path2(key));
			}

			for (VersionedName key : toReplace.keySet()) {
				toReplace.get(key).bind(refDir, new Path2(key));
			}

			if (callback != null) {
				for (VersionedName key : toRegister.keySet()) {
					Definition we = toRegister.get(key);
					callback.accept(key, we, toIon(we));
				}

				for (VersionedName key : toReplace.keySet()) {
					Definition we = toReplace.get(key);
					callback.accept(key, we, toIon(we));
				}
			}
		} catch (Exception e) {
			// Undo  registrations if any error occurs.
			for (VersionedName key : toRegister.keySet()) {
				RelationshipRegistry.remove(key);
			}
			// IOException and RuntimeException are rethrown unchanged so callers see the original
			// type; any other checked exception is wrapped.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new RuntimeException(e);
			}
		}

		for (VersionedName key : toReplace.keySet()) {
			toReplace.get(key).buildName();
		}
	}

	/**
	 * Reads the VersionedName of a struct from its name, format and version
	 * fields.
	 */
	VersionedName readSchemaName(IonStruct value) {

		// A null struct yields UNKNOWN instead of failing.
		if (value.d()) {
			return VersionedName.UNKNOWN;
		}

		if ((value.b("name") == null) || !(value.b("name") instanceof IonText)) {
			return VersionedName.UNKNOWN;
		}

		SdlFormat format = null;
		String name = "unknown";
		Integer major = null;
		Integer minor = null;

		if (value.b("format") instanceof IonText) {
			IonText katString = (IonText) value.b("format");
			if ((katString != null) && SdlFormat.hasFormat(katString
					.a())) {
				format = SdlFormat
						.getFormat(katString.a());
			}
		}

		if (value.b("name") instanceof IonText) {
			IonText katString = (IonText) value.b("name");
			String symbolText = katString.a();
			// A name containing ':' or '@' is first tried as a full versioned name, which then
			// ignores the format and version fields; if that parse fails it is treated as a plain
			// name.
			if (symbolText.indexOf(":") != -1 || symbolText.indexOf("@") != -1) {
				try {
					return new VersionedName(symbolText);
				} catch (SchemaException e) {
				}
			}

			if ((katString != null)) {
				name = sanitizeName(symbolText);
			}

			// Sanitizing can yield an empty string, for example for an empty name, so "unknown" is
			// used instead.
			if (name == null || name.equals("")) {
				name = "unknown";
			}
		}

		if (value.b("major_version") instanceof IonInt) {
			IonInt katInt = (IonInt) value.b("major_version");
			if ((katInt != null)) {
				major = katInt.a();
			}
		}

		if (value.b("minor_version") instanceof IonInt) {
			IonInt katInt = (IonInt) value.b("minor_version");
			if ((katInt != null)) {
				minor = katInt.a();
			}
		}

		// Format, major and minor stay null when their fields are missing or have the wrong Ion
		// type.
		return new VersionedName(format, name, major, minor);
	}


	/**
	 * Makes the given name ASCII safe by replacing any non word character with
	 * a '_' character; unicode word characters, for example, would be replaced
	 * with underscores. If the given string is null, this method returns null.
	 */
	static String sanitize(String name) {
		if (name == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only ASCII letters, digits and '_' are kept; for example "a-b c" becomes "a_b_c" and
			// the length never changes.
			if (((c >= 'a') && (c <= 'z')) 
					|| ((c >= 'A') && (c <= 'Z')) 
					|| ((c >= '0') && (c <= '9')) 
					|| (c == '_')) {
				sb.append(c);
			} else {
				sb.append("_");
			}
		}
		return sb.toString();
	}

	/**
	 * Makes the given name ASCII safe by replacing any non word character with
	 * a '_' character; unicode word characters, for example, would be replaced
	 * with underscores; additionally, this method prefixes an underscore when
	 * the name does not start with a letter or an underscore, and returns
	 * "unknown" for an empty name. If the given string is null, this method
	 * returns null.
	 */
	static String sanitizeIdentifier(String name) {
		if (name == null) {
			return null;
		}

		String result = sanitize(name);

		// An empty result can only come from an empty input.
		if (result.equals("")) {
			return "unknown";
		} else {
			char c = result.charAt(0);
			// A leading digit gets a prefix instead of a replacement, so "9lives" becomes
			// "_9lives".
			if (!(((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || (c == '_'))) {
				result = "_" + result;
			}
		}

		return result;
	}

	/**
	 * Makes the given namespace string ASCII safe by replacing any non 
	 * word or non dot character with a '_' character (unicode word characters, 
	 * for example, would be replaced), and replacing a digit or dot at the
	 * start or right after a dot with an underscore. 
	 * If the given string is null, this method returns null.
	 */
	static String sanitizeName(String name) {
		if (name == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		char previous = 'x';
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (((c >= 'a') && (c <= 'z')) 
					|| ((c >= 'A') && (c <= 'Z')) 
					|| ((c >= '0') && (c <= '9')) 
					|| (c == '_') 
					|| (c == '.')) {
				// A digit or dot at the start or right after a dot becomes '_', so "1a..2b"
				// becomes "_a.__b".
				if (((i == 0) || (previous == '.')) && ((c >= '0') && (c <= '9') || c == '.')) {
					c = '_';
				}
				if ((c == '.') && (previous == '.')) {
					c = '_';
				}
				sb.append(c);
			} else {
				sb.append("_");
			}
			// The replaced character is remembered, so after "a._" a following dot is kept.
			previous = c;
		}
		return sb.toString();
	}

	private SchemaSerializer(ReferenceDirectory errorReporter, com.amazon.ion.IonSystem ion) {
		// The flag stack starts with one false entry so code reading its top always finds a value.
		flags.push(false);

		if (errorReporter == null) {
			errorReporter = RelationshipRegistry.getResolver();
		}
		if (ion == null) {
			ion = Values.factory;
		}

		this.errorReporter = errorReporter;
		this.ionSystem = ion;
		// The reporter is the first entry of the pending-scope stack.
		this.pendingScopes.push(errorReporter);

		// Every codec takes this serializer, so it must be fully set before the codecs use its
		// fields; they only keep the reference here.
		this.booleans = new BooleanCodec(this);
		this.integers = new IntegerCodec(this);
		this.longs = new LongCodec(this);
		this.symbols = new StringConverter(this);
		this.strings = new SymbolConverter(this);
		this.values = new ValueCodec(this);
		this.sexps = new SexpCodec(this);
		this.types = new TypeCodec2(this);
		this.formats = new FormatCodec(this);
		this.definitions = new DefinitionConverter(this);
		this.packages = new PackageSerializer(this);
		this.operations = new OperationConverter(this);
		this.rules = new RuleConverter(this);
		this.ionTypes = new TypeCodec(this);
		this.constraints = new FieldSerializer(this);
		this.names = new ReferenceSerializer(this);
		this.transforms = new TransformConverter(this);
		this.compositeTransforms = new CompositeSerializer(this);
		this.declarativeTransforms = new DeclarativeSerializer(this);
		this.transformEntries = new JoinConverter(this);
		this.ionPathTransforms = new PathCodec(this);
		this.nativeTransforms = new NativeTypeConverter(this);
		this.tableTransforms = new TableTransformConverter(this);
		this.mappingEntries = new MappingEntryCodec(this);
		this.transformRefs = new TransformReferenceConverter(this);
		this.pathSerializer = new PathSerializer(this);
		this.sides = new NullablePathSerializer(this);
		this.indexes = new IndexCodec(this);
		this.keys = new KeyConverter(this);
		this.relationships = new RelationshipConverter(this);
		this.attributes = new AttributeConverter(this);
		this.relationshipRefs = new RelationshipReferenceConverter(this);
		this.entities = new ElementSerializer(this);
		this.erDocuments = new ERDocumentSerializer(this);
		this.bases = new ERDocumentReferenceSerializer(this);
		this.references = this.erDocuments;
		this.tablePaths = this.pathSerializer;
		this.transformList = this.transformRefs;
		this.commonFields = this.transforms;
		this.nestedTables = this.keys;
	}

	private static volatile TypeReference defaultSchemaType = TypeReference.STRING;


	/**
	 * Interface for a callback used by {@link #load} for each definition
	 * that is registered or replaced.
	 */
	public static interface DefinitionCallback {
		public void accept(VersionedName name, Definition definition, IonStruct value) throws IOException;
	}

	/**
	 * Scope stack used while reading declarations.
	 */
	public final ScopeStack scopeStack = new ScopeStack();
	public final ArrayDeque<ReferenceDirectory> pendingScopes = new ArrayDeque<ReferenceDirectory>();
	public final ArrayDeque<Boolean> flags = new ArrayDeque<Boolean>();

	public final com.amazon.ion.IonSystem ionSystem;
	public final ReferenceDirectory errorReporter;

	public final BooleanCodec booleans;
	public final IntegerCodec integers;
	public final LongCodec longs;
	public final StringConverter symbols;
	public final SymbolConverter strings;
	public final ValueCodec values;
	public final SexpCodec sexps;
	public final TypeCodec2 types;
	public final FormatCodec formats;
	public final DefinitionConverter definitions;
	public final PackageSerializer packages;
	public final OperationConverter operations;
	public final RuleConverter rules;
	public final TypeCodec ionTypes;
	public final FieldSerializer constraints;
	public final ReferenceSerializer names;
	public final TransformConverter transforms;
	public final CompositeSerializer compositeTransforms;
	public final DeclarativeSerializer declarativeTransforms;
	public final JoinConverter transformEntries;
	public final PathCodec ionPathTransforms;
	public final NativeTypeConverter nativeTransforms;
	public final TableTransformConverter tableTransforms;
	public final MappingEntryCodec mappingEntries;
	public final TransformReferenceConverter transformRefs;
	public final PathSerializer pathSerializer;
	public final NullablePathSerializer sides;
	public final IndexCodec indexes;
	public final KeyConverter keys;
	public final RelationshipConverter relationships;
	public final AttributeConverter attributes;
	public final RelationshipReferenceConverter relationshipRefs;
	public final ElementSerializer entities;
	public final ERDocumentSerializer erDocuments;
	public final ERDocumentSerializer references;
	public final PathSerializer tablePaths;
	public final TransformReferenceConverter transformList;
	public final TransformConverter commonFields;
	public final KeyConverter nestedTables;
	public final ERDocumentReferenceSerializer bases;

	VersionedName nameOf(IonStruct value) {
		return readSchemaName(value);
	}
}
