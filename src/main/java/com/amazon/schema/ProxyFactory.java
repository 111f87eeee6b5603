/*
 * Builds read-only, flattened copies of schema types, fields, clauses, references and
 * entity-relationship documents from one shared factory. wrapQuery either rebuilds a type's union
 * or intersection members from resolved references, or overlays the type's own settings on its
 * resolved base through an IonTypeBuilder, using wrapColumn to merge each local field over the
 * base field of the same name. wrapRelation walks a document's rules depth-first and gathers
 * entities and relationships from every reachable document into an ERDocumentBuilder. Each public
 * wrap method returns its input unchanged when it is null or is already one of the nested
 * read-only subclasses. Those subclasses point their resolved or cached field at themselves, so
 * resolving a wrapped object yields that object.
 */
package com.amazon.schema;

import com.amazon.S.builder.ERDocumentBuilder;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.transform.Directory;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProxyFactory {
    /**
     * Created eagerly; the factory has no other fields, so this one instance serves every caller.
     */
    private final static ProxyFactory instance = new ProxyFactory();

    private ProxyFactory() {
    }

    public static ProxyFactory getInstance() {
        return instance;
    }

    public SchemaType wrapQuery(final SchemaType definition) {
        if (definition == null) {
            return null;
        }
        if (definition instanceof ReadOnlyQuery) {
            return definition;
        }
        // Nothing to flatten here, so the definition is returned as is. Union members are checked
        // before intersection members, so a type with both gets only its union list rebuilt, and
        // the base path below runs only when both lists are null.
        if (definition.getBase() == null && definition.getUnionTypes() == null && definition.getIntersectionTypes() == null) {
            return definition;
        }

        final ReferenceDirectory environment = definition.getScope();
        if (definition.getUnionTypes() != null) {
            // rebuild the member list with resolved references
            final IonTypeBuilder builder = new IonTypeBuilder(environment, definition);
            // The builder is seeded from the definition and so already holds the unresolved
            // members; the list is cleared so the resolved ones replace them in the same order
            // rather than being added after them.
            builder.clearUnionTypes();
            for (final TypeReference type : definition.getUnionTypes()) {
                builder.addUnionType(type.resolveCached());
            }
            return new ReadOnlyQuery(builder, definition);
        }
        if (definition.getIntersectionTypes() != null) {
            // rebuild the member list with resolved references
            final IonTypeBuilder builder = new IonTypeBuilder(environment, definition);
            builder.clearIntersectionTypes();
            for (final TypeReference type : definition.getIntersectionTypes()) {
                builder.addIntersectionType(type.resolveCached());
            }
            return new ReadOnlyQuery(builder, definition);
        }


        // Seeding the builder from the fully resolved base makes every property the definition
        // leaves null inherit the base's value, while each setter below overrides it with the
        // local one.
        final SchemaType base = definition.getBase().resolveRef().getResolvedType();
        final IonTypeBuilder builder = new IonTypeBuilder(environment, base);
        // Kind, name, major, minor and Ion data type are copied even when null, so they never come
        // from the base; the Ion type replaces the base's only when set.
        builder.setKind(definition.getKind());
        builder.setName(definition.getName());
        builder.setMajor(definition.getMajor());
        builder.setMinor(definition.getMinor());
        if (definition.getIonType() != null) {
            builder.setIonType(definition.getIonType());
        }
        builder.setIonDataType(definition.getIonDataType());
        // The flattened type keeps its base link, so its Ion type is still found through it.
        builder.setBase(definition.getBase());

        if (definition.getAnnotations() != null) {
            for (final String key : definition.getAnnotations().keySet()) {
                final IonValue value = definition.getAnnotations().get(key);
                // NO_VALUE is compared by identity: a key mapped to it deletes the annotation
                // inherited from the base, and any other value adds or replaces it.
                if (value == Values.NO_VALUE) {
                    builder.removeAnnotation(key);
                } else {
                    builder.addAnnotation(key, value);
                }
            }
        }

        if (definition.getConstraint() != null) {
            builder.setConstraint(definition.getConstraint());
        }
        if (definition.getFields() != null) {
            // local fields replace base fields of the same name in place, new ones are appended
            final List<Component> columns = new ArrayList<>();
            final Map<String, Integer> index = new HashMap<>();
            // Example: base fields [a, b, c] give index {a=0, b=1, c=2}; local fields [b, d] then
            // produce [a, b', c, d'], with b' merged over base b at position 1 and d' appended at
            // the end.
            if (base.getFields() != null) {
                int counter = 0;
                for (final Component column: base.getFields()) {
                    columns.add(column);
                    index.put(column.getName(), counter++);
                }
            }
            for (final Component column : definition.getFields()) {
                final Component baseColumn = base.getField(column.getName());
                // The base field, or null for a new field, is the starting point, so properties
                // the local field leaves unset fall back to the base field.
                final Component localColumn = wrapColumn(column, baseColumn);
                if (baseColumn == null) {
                    columns.add(localColumn);
                } else {
                    columns.set(index.get(column.getName()), localColumn);
                }
            }
            builder.setFields(columns);
        }
        // Each remaining property overrides the inherited value only when the definition sets it;
        // template, invalid elements and open content type go through copyClause or copyClauses,
        // which resolve their references and turn the empty sentinels into null.
        if (definition.getStringValues() != null) builder.setStringValues(definition.getStringValues());
        if (definition.getNullable() != null) builder.setNullable(definition.getNullable());
        if (definition.getTemplate() != null) builder.setTemplate(copyClause(definition.getTemplate()));
        if (definition.getElements() != null) builder.setElements(definition.getElements());
        if (definition.getInvalidElements() != null) builder.setInvalidElements(copyClauses(definition.getInvalidElements()));
        if (definition.getOpen() != null) builder.setOpen(definition.getOpen());
        if (definition.getOpenContentType() != null) builder.setOpenContentType(copyClause(definition.getOpenContentType()));
        if (definition.getOpenContentMaxOccurs() != null) builder.setOpenContentMaxOccurs(definition.getOpenContentMaxOccurs());
        if (definition.getValues() != null) builder.setValues(definition.getValues());
        if (definition.getInvalidValues() != null) builder.setInvalidValues(definition.getInvalidValues());
        if (definition.getOpenValuesEnabled() != null) builder.setOpenValuesEnabled(definition.getOpenValuesEnabled());
        if (definition.getKeys() != null) builder.setKeys(definition.getKeys());
        if (definition.getClosed() != null) builder.setClosed(definition.getClosed());
        if (definition.getMinValue() != null) builder.setMinValue(definition.getMinValue());
        if (definition.getMaxValue() != null) builder.setMaxValue(definition.getMaxValue());
        if (definition.getMinValueExclusive() != null) builder.setMinValueExclusive(definition.getMinValueExclusive());
        if (definition.getMaxValueExclusive() != null) builder.setMaxValueExclusive(definition.getMaxValueExclusive());
        if (definition.getMinLength() != null) builder.setMinLength(definition.getMinLength());
        if (definition.getMaxLength() != null) builder.setMaxLength(definition.getMaxLength());
        if (definition.getMinUtf8ByteLength() != null) builder.setMinUtf8ByteLength(definition.getMinUtf8ByteLength());
        if (definition.getMaxUtf8ByteLength() != null) builder.setMaxUtf8ByteLength(definition.getMaxUtf8ByteLength());
        if (definition.getMinPrecision() != null) builder.setMinPrecision(definition.getMinPrecision());
        if (definition.getMaxPrecision() != null) builder.setMaxPrecision(definition.getMaxPrecision());
        if (definition.getMinScale() != null) builder.setMinScale(definition.getMinScale());
        if (definition.getMaxScale() != null) builder.setMaxScale(definition.getMaxScale());
        if (definition.getImmutable() != null) builder.setImmutable(definition.getImmutable());
        if (definition.getOpenAnnotationsEnabled() != null) builder.setOpenAnnotationsEnabled(definition.getOpenAnnotationsEnabled());
        if (definition.getTypeAnnotation() != null) builder.setTypeAnnotation(definition.getTypeAnnotation());
        if (definition.getDescription() != null) builder.setDescription(definition.getDescription());
        if (definition.getConstraints() != null) builder.setConstraints(definition.getConstraints());
        if (definition.getAnnotations2() != null) builder.setAnnotations(definition.getAnnotations2());
        if (definition.getSuperType() != null) {
            builder.setSuperType(definition.getSuperType());
        }

        // The result resolves to itself but keeps the unflattened definition, reachable through
        // getOriginal.
        return new ReadOnlyQuery(builder, definition);
    }

    /**
     * Overlays each non-null property of the local field on a builder seeded from baseDefinition,
     * so a field that overrides only max occurs keeps every other setting of the base field.
     */
    private Component wrapColumn(final Component definition, final Component baseDefinition) {
        if (definition == null) {
            return null;
        }
        if (definition instanceof ReadOnlyColumn) {
            return definition;
        }
        TypeBuilder builder = new TypeBuilder(baseDefinition);
        builder.setName(definition.getName());
        if (definition.getPath() != null) {
            // A path equal to NO_PATH reaches setType as null rather than a resolved clause.
            builder.setType(copyClause(definition.getPath()));
        }
        if (definition.getMinOccurs() != null) {
            builder.setMinOccurs(definition.getMinOccurs());
        }
        if (definition.getMaxOccurs() != null) {
            builder.setMaxOccurs(definition.getMaxOccurs());
        }
        if (definition.getNullable() != null) {
            builder.setNullable(definition.getNullable());
        }
        if (definition.getImmutable() != null) {
            builder.setImmutable(definition.getImmutable());
        }
        if (definition.getTypeName() != null) {
            // The type name is stored through setPattern, as the builder is used here.
            builder.setPattern(definition.getTypeName());
        }

        if (definition.getAttributes() != null) {
            for (final String key : definition.getAttributes().keySet()) {
                final IonValue value = definition.getAttributes().get(key);
                // NO_VALUE is compared by identity here as well; a key mapped to it removes the
                // base's attribute, and any other value is copied across.
                if (value == Values.NO_VALUE) {
                    builder.removeChild(key);
                } else {
                    builder.addChild(key, value);
                }
            }
        }
        return new ReadOnlyColumn(builder);
    }

    /**
     * Wraps the clause without resolving it; resolution happens later in
     * ReadOnlyClause.resolveRef.
     */
    public TypeReference wrapClause(final TypeReference clause) {
        if (clause == null) {
            return null;
        }
        if (clause instanceof ReadOnlyClause) {
            return clause;
        }
        return new ReadOnlyClause(clause);
    }


    public ERDocument wrapRelation(final ERDocument relation) {
        if (relation == null) {
            return null;
        }
        if (relation instanceof ReadOnlyRelation) {
            return relation;
        }
        // A document without rules references nothing to merge, so it is returned as is.
        if (relation.getRules() == null) {
            return relation;
        }
        final ReferenceDirectory environment = relation.getDirectory();
        final ERDocumentBuilder builder = new ERDocumentBuilder(environment);
        builder.setContext(new Directory(environment));
        builder.setKind(relation.getKind());
        builder.setName(relation.getName());
        if (relation.getAnnotations() != null) {
            for (final String key : relation.getAnnotations().keySet()) {
                builder.addAnnotation(key, relation.getAnnotations().get(key));
            }
        }

        // Insertion order lists every document reachable through rules, referenced documents
        // before those that reference them and relation itself last, so entities and relationships
        // are added in that order.
        final LinkedHashSet<ERDocument> visited = new LinkedHashSet<>();
        collectRelations(relation, visited);
        final Set<Cardinality> entities = new HashSet<>();
        for (final ERDocument document : visited) {
            for (final Cardinality entity : Values.nonNullList(document.getEntityRefs())) {
                // An entity reachable through more than one referenced document is added only
                // once, as decided by the equals and hashCode of Cardinality.
                if (!entities.contains(entity)) {
                    builder.addEntity(entity);
                    entities.add(entity);
                }
            }
            // Relationships are added for every document with no duplicate check, unlike entities
            // above.
            builder.addRelationships(document.getAttributeRefs());
        }

        // The bases stay the document's own rules, while its entities already include those of
        // every reachable document.
        builder.setBases(relation.getRules());

        return new ReadOnlyRelation(builder);
    }

    // referenced documents are added before the documents that reference them
    private void collectRelations(final ERDocument relation, final LinkedHashSet<ERDocument> visited) {
        collectRelations(relation, visited, new HashSet<ERDocument>());
    }

    /**
     * Example with A referencing B and B referencing A: A is marked in progress, B is entered, B's
     * call on A finds A in progress and returns, then B is added and A after it, giving [B, A].
     */
    private void collectRelations(final ERDocument relation, final LinkedHashSet<ERDocument> visited,
                                  final Set<ERDocument> inProgress) {
        // A document already in the set is skipped. This stops repeated work on shared references
        // and stops recursion on a document that has already been added. A document whose
        // references are still being collected is skipped too, which ends reference cycles.
        if (visited.contains(relation) || !inProgress.add(relation)) {
            return;
        }
        for (final Reference reference : Values.nonNullList(relation.getRules())) {
            // Recursion depth grows with the length of the reference chain.
            collectRelations(reference.resolveDocument(), visited, inProgress);
        }
        visited.add(relation);
    }

    /**
     * Wraps the reference without resolving it; ReadOnlyLink.resolveDocument resolves it on
     * demand.
     */
    public Reference wrapLink(final Reference link) {
        if (link == null) {
            return null;
        }
        if (link instanceof ReadOnlyLink) {
            return link;
        }
        return new ReadOnlyLink(link);
    }

    /**
     * The NO_PATH sentinel is compared by identity and becomes null; any other clause is replaced
     * by its cached resolution.
     */
    private static TypeReference copyClause(final TypeReference clause) {
        if (clause == Values.NO_PATH) {
            return null;
        }
        return clause.resolveCached();
    }

    /**
     * Only the EMPTY_PATHS sentinel, by identity, yields null; any other list, even an empty one,
     * yields a new list of resolved clauses in the same order.
     */
    private static List<TypeReference> copyClauses(final List<TypeReference> clauses) {
        if (clauses == Values.EMPTY_PATHS) {
            return null;
        }
        final List<TypeReference> result = new ArrayList<>();
        for (final TypeReference clause : clauses) {
            result.add(clause.resolveCached());
        }
        return result;
    }


    /**
     * Setting resolved to this makes the flattened type resolve to itself rather than to the
     * original, which is kept only for getOriginal.
     */
    private static class ReadOnlyQuery extends SchemaType {
        private final SchemaType original;

        public ReadOnlyQuery(IonTypeBuilder builder, SchemaType original) {
            super(builder);
            this.resolved = this;
            this.original = original;
        }

        public SchemaType getOriginal() {
            return original;
        }
    }

    private static class ReadOnlyColumn extends Component {
        public ReadOnlyColumn(TypeBuilder builder) {
            super(builder);
        }
    }

    /**
     * getName and getRef only delegate; resolveRef also takes getResolvedType, so callers receive
     * the fully resolved type.
     */
    private static class ReadOnlyClause extends TypeReference {
        @Override
        public VersionedName getName() {
            return super.getName();
        }

        @Override
        public SchemaType getRef() {
            return super.getRef();
        }

        @Override
        public SchemaType resolveRef() {
            return super.resolveRef().getResolvedType();
        }

        public ReadOnlyClause(TypeReference clause) {
            super(clause);
            this.resolved = this;
        }
    }

    private static class ReadOnlyRelation extends ERDocument {

        public ReadOnlyRelation(ERDocumentBuilder builder) {
            super(builder);
            // Pointing the cached definition at itself makes the merged document its own
            // resolution.
            this.cachedDefinition = this;
        }
    }

    private static class ReadOnlyLink extends Reference {
        public ReadOnlyLink(Reference link) {
            super(link);
            this.resolved = this;
        }

        @Override
        public VersionedName getName() {
            return super.getName();
        }

        @Override
        public ERDocument getDocument() {
            return super.getDocument();
        }

        @Override
        public ERDocument resolveDocument() {
            // The referenced document is resolved one step further, so callers get its resolved
            // form.
            return super.resolveDocument().resolve();
        }
    }
}
