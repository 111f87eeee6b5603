package com.amazon.schema;

import com.amazon.S.builder.ERDocumentBuilder;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.transform.Directory;
import com.amazon.value.AttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProxyFactory {
    private final static ProxyFactory instance = new ProxyFactory();

    private ProxyFactory() {
    }

    public static ProxyFactory getInstance() {
        return instance;
    }

    /**
     * This returns a read-only query with its references resolved. Null input gives null, an input
     * that is already a ReadOnlyQuery comes back unchanged, and a type with no base, union or
     * intersection types is also returned as it is.
     */
    public SchemaType wrapQuery(final SchemaType definition) {
        if (definition == null) {
            return null;
        }
        if (definition instanceof ReadOnlyQuery) {
            return definition;
        }
        if (definition.getBase() == null && definition.getUnionTypes() == null && definition.getIntersectionTypes() == null) {
            return definition;
        }

        final ReferenceDirectory environment = definition.getDirectory();
        // Union types take precedence over intersection types and over the base, so a definition
        // that has both kinds of member list only ever has its union members rebuilt.
        if (definition.getUnionTypes() != null) {
            // rebuild the member list with resolved references
            final IonTypeBuilder builder = new IonTypeBuilder(environment, definition);
            builder.clearUnionTypes();
            for (final TypeReference type : definition.getUnionTypes()) {
                builder.addUnionType(type.resolveCached());
            }
            // The definition is kept so that getOriginal can return the unwrapped type.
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


        // Everything below is applied on top of a builder seeded from the resolved base type, so
        // only the attributes the definition sets itself override what the base already supplies.
        final SchemaType base = definition.getBase().resolveRef().getResolvedType();
        final IonTypeBuilder builder = new IonTypeBuilder(environment, base);
        builder.setKind(definition.getKind());
        builder.setName(definition.getName());
        builder.setCategory(definition.getCategory());
        builder.setIonType(definition.getIonType());
        builder.setIonDataType(definition.getIonDataType());
        builder.setMinValue(definition.getMinValue());

        if (definition.getAnnotations() != null) {
            for (final String key : definition.getAnnotations().keySet()) {
                final AttributeValue value = definition.getAnnotations().get(key);
                // NO_VALUE is a sentinel compared by identity, so it removes an annotation
                // inherited from the base rather than being stored as a value.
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
            if (base.getFields() != null) {
                int counter = 0;
                for (final Component column: base.getFields()) {
                    columns.add(column);
                    index.put(column.getName(), counter++);
                }
            }
            for (final Component column : definition.getFields()) {
                final Component baseColumn = base.getField(column.getName());
                final Component localColumn = wrapColumn(column, baseColumn);
                if (baseColumn == null) {
                    columns.add(localColumn);
                } else {
                    // This lookup succeeds only because base.getField found a match, which relies
                    // on getField and getFields naming the same columns.
                    columns.set(index.get(column.getName()), localColumn);
                }
            }
            builder.setFields(columns);
        }
        if (definition.getOpenContentMaxOccurs() != null) {
            builder.setStringValues(Values.asNullableList(definition.getOpenContentMaxOccurs()));
        }
        if (definition.getValues() != null) {
            builder.addStringValue(Values.asNullableString(definition.getValues()));
        }
        if (definition.getOpenValuesEnabled() != null) {
            builder.setValueType(copyClause(definition.getOpenValuesEnabled()));
        }
        for (final Component annotation : Values.nonNullList(definition.getAnnotations2())) {
            builder.addElement(wrapColumn(annotation, null));
        }
        if (definition.getMinValueKey() != null) {
            builder.setOpenContentType(copyClauses(definition.getMinValueKey()));
        }
        if (definition.getMaxValueKey() != null) {
            builder.setElementType((Values.asNullableType(definition.getMaxValueKey())));
        }
        if (definition.getMaxValueExclusive() != null) {
            builder.setKeyType(copyClause(definition.getMaxValueExclusive()));
        }
        if (definition.getMinLength() != null) {
            builder.setMinLength(Values.asNullableLong(definition.getMinLength()));
        }
        if (definition.getMaxLength() != null) {
            builder.setMaxLength(Values.asNullableList(definition.getMaxLength()));
        }
        if (definition.getMinUtf8ByteLength() != null) {
            builder.setMinUtf8ByteLength(Values.asNullableList(definition.getMinUtf8ByteLength()));
        }
        if (definition.getMaxUtf8ByteLength() != null) {
            builder.setMinLength(Values.asNullableLong(definition.getMaxUtf8ByteLength()));
        }
        if (definition.getMaxPrecision() != null) {
            builder.setMaxPrecision(Values.asNullableList(definition.getMaxPrecision()));
        }
        if (definition.getMaxScale() != null) {
            builder.setMaxScale(Values.asNullableList(definition.getMaxScale()));
        }
        if (definition.getImmutable() != null) {
            builder.setImmutable(Values.asNullableBoolean(definition.getImmutable()));
        }
        if (definition.getTypeAnnotation() != null) {
            builder.setTypeAnnotation(Values.asNullableValue(definition.getTypeAnnotation()));
        }
        if (definition.getDescription() != null) {
            builder.setDescription(Values.asNullableValue(definition.getDescription()));
        }
        if (definition.getMinPrecision() != null) {
            builder.setMinPrecision(Values.asNullableValue(definition.getMinPrecision()));
        }
        if (definition.getMinScale() != null) {
            builder.setMinScale(Values.asNullableValue(definition.getMinScale()));
        }
        if (definition.getStringValues() != null) {
            builder.addStringValue(Values.asNullableString(definition.getStringValues()));
        }
        if (definition.getElements() != null) {
            builder.setElements(Values.asNullableString(definition.getElements()));
        }
        if (definition.getInvalidValues() != null) {
            builder.setInvalidValues(Values.asNullableString(definition.getInvalidValues()));
        }
        if (definition.getValuesList() != null) {
            builder.setValues(Values.asNullableString(definition.getValuesList()));
        }
        if (definition.getKeys() != null) {
            builder.setValues(Values.asNullableString(definition.getKeys()));
        }
        if (definition.getConstraints() != null) {
            builder.setConstraints(Values.asNullableString(definition.getConstraints()));
        }
        if (definition.getOpenContentType() != null) {
            builder.setKeys(Values.asNullableString(definition.getOpenContentType()));
        }
        if (definition.getOpen() != null) {
            builder.setOpen(Values.asNullableString(definition.getOpen()));
        }
        if (definition.getTemplate() != null) {
            builder.addStringValue(Values.asNullableString(definition.getTemplate()));
        }
        if (definition.getNullable() != null) {
            builder.setConstraints(Values.asNullableString(definition.getNullable()));
        }
        if (definition.getValueKeys() != null) {
            builder.setKeys(Values.asNullableString(definition.getValueKeys()));
        }
        builder.setUnionTypes(definition.getSealedFlag());
        builder.setAnnotations(definition.getClosedFlag());
        if (definition.getSuperType() != null) {
            builder.setSuperType(definition.getSuperType());
        }

        return new ReadOnlyQuery(builder, definition);
    }

    /**
     * A null definition gives null, and an existing ReadOnlyColumn is returned as it is. Otherwise
     * the column is rebuilt on top of baseDefinition, which may be null for a field that has no
     * base counterpart.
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
        if (definition.getType() != null) {
            builder.setType(copyClause(definition.getType()));
        }
        if (definition.getMinOccurs() != null) {
            builder.setMinOccurs(Values.asNullableInteger(definition.getMinOccurs()));
        }
        if (definition.getMaxOccurs() != null) {
            builder.setMaxOccurs(Values.asNullableInteger(definition.getMaxOccurs()));
        }
        if (definition.getNullable() != null) {
            builder.setNullable(Values.asNullableBoolean(definition.getNullable()));
        }
        if (definition.getRepeated() != null) {
            builder.setRepeated(Values.asNullableBoolean(definition.getRepeated()));
        }
        builder.setRequired(definition.getRequired());

        if (definition.getAttributes() != null) {
            for (final String key : definition.getAttributes().keySet()) {
                final AttributeValue value = definition.getAttributes().get(key);
                // NO_VALUE is compared by identity here as well; a key mapped to it becomes a
                // flag, and any other value is copied across as an attribute.
                if (value == Values.NO_VALUE) {
                    builder.setFlag(key);
                } else {
                    builder.addAttribute(key, value);
                }
            }
        }
        return new ReadOnlyColumn(builder);
    }

    public TypeReference wrapClause(final TypeReference clause) {
        if (clause == null) {
            return null;
        }
        if (clause instanceof ReadOnlyClause) {
            return clause;
        }
        return new ReadOnlyClause(clause);
    }


    /**
     * A relation with no references is returned unchanged. Otherwise every document reachable
     * through its references is flattened into a single read-only document.
     */
    public ERDocument wrapRelation(final ERDocument relation) {
        if (relation == null) {
            return null;
        }
        if (relation instanceof ReadOnlyRelation) {
            return relation;
        }
        if (relation.getReferences() == null) {
            return relation;
        }
        final ReferenceDirectory environment = relation.getDirectory();
        final ERDocumentBuilder builder = new ERDocumentBuilder(environment);
        builder.setContext(new Directory(environment));
        builder.setKind(relation.getKind());
        builder.setName(relation.getName());
        builder.setCategory(relation.getCategory());
        builder.setIonType(relation.getIonType());
        builder.setIonDataType(relation.getIonDataType());
        builder.setMinValue(relation.getMinValue());
        if (relation.getAnnotations() != null) {
            for (final String key : relation.getAnnotations().keySet()) {
                builder.addAnnotation(key, relation.getAnnotations().get(key));
            }
        }

        // Insertion order matters: dependencies come first, so their entities are added before
        // those of the documents that reference them.
        final LinkedHashSet<ERDocument> visited = new LinkedHashSet<>();
        collectRelations(relation, visited);
        final Set<Entity> entities = new HashSet<>();
        for (final ERDocument document : visited) {
            for (final Entity entity : Values.nonNullList(document.getEntities())) {
                // An entity reachable through more than one referenced document is added only
                // once, as decided by the equals and hashCode of Entity.
                if (!entities.contains(entity)) {
                    builder.addEntity(entity);
                    entities.add(entity);
                }
            }
            builder.addRelationships(document.getRelationships());
        }

        builder.addBase(relation.getBase());

        builder.setBases(relation.getBases());

        return new ReadOnlyRelation(builder);
    }

    // referenced documents are added before the documents that reference them
    private void collectRelations(final ERDocument relation, final LinkedHashSet<ERDocument> visited) {
        // A document already in the set is skipped. This stops repeated work on shared references
        // and stops recursion on a document that has already been added.
        if (visited.contains(relation)) {
            return;
        }
        // The recursion descends into every reference before adding the current document, so the
        // root relation always ends up last in the set.
        for (final Reference reference : Values.nonNullList(relation.getReferences())) {
            collectRelations(reference.resolveDocument(), visited);
        }
        visited.add(relation);
    }

    public Reference wrapLink(final Reference link) {
        if (link == null) {
            return null;
        }
        if (link instanceof ReadOnlyLink) {
            return link;
        }
        return new ReadOnlyLink(link);
    }

    private static TypeReference copyClause(final TypeReference clause) {
        // NO_PATH is an identity sentinel that clears the clause, so the builder receives null.
        // Any other clause has its reference resolved before it is stored.
        if (clause == Values.NO_PATH) {
            return null;
        }
        return clause.resolveCached();
    }

    private static List<TypeReference> copyClauses(final List<TypeReference> clauses) {
        // EMPTY_PATHS is matched by identity only. Any other empty list gives back a new empty
        // list, not null.
        if (clauses == Values.EMPTY_PATHS) {
            return null;
        }
        final List<TypeReference> result = new ArrayList<>();
        for (final TypeReference clause : clauses) {
            result.add(clause.resolveCached());
        }
        return result;
    }


    private static class ReadOnlyQuery extends SchemaType {
        private final SchemaType original;

        public ReadOnlyQuery(IonTypeBuilder builder, SchemaType original) {
            super(builder);
            // The instance points readOnly at itself, so asking it for a read-only view again
            // gives back the same object.
            this.readOnly = this;
            this.original = original;
        }

        @Override
        public SchemaType getOriginal() {
            return original;
        }
    }

    private static class ReadOnlyColumn extends Component {
        public ReadOnlyColumn(TypeBuilder builder) {
            super(builder);
        }
    }

    private static class ReadOnlyClause extends TypeReference {
        @Override
        public SerializerContext getName() {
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
            // Setting resolved to itself makes the clause act as its own resolved reference.
            this.resolved = this;
        }
    }

    private static class ReadOnlyRelation extends ERDocument {

        public ReadOnlyRelation(ERDocumentBuilder builder) {
            super(builder);
            // Caching itself as the definition keeps the flattened document from being resolved a
            // second time.
            this.cachedDefinition = this;
        }
    }

    private static class ReadOnlyLink extends Reference {
        public ReadOnlyLink(Reference link) {
            super(link);
            // The link acts as its own resolved reference, so resolving it does not pass control
            // to another Reference.
            this.resolved = this;
        }

        @Override
        public SerializerContext getName() {
            return super.getName();
        }

        @Override
        public ERDocument getDocument() {
            return super.getDocument();
        }

        @Override
        public ERDocument resolveDocument() {
            return super.resolveDocument().resolve();
        }
    }
}
