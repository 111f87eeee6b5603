/*
 * Models an entity-relationship document made of base references, entity particles and
 * relationship references, plus two optional flags that default to true when unset. The
 * constructor takes the builder's lists and validates them. It then registers each locally
 * referenced SchemaType and named Relationship in the builder's ReferenceDirectory, which must be
 * present whenever such local definitions exist. The name-set and index methods walk those same
 * lists, skip entries without a resolved target, and return null rather than an empty collection
 * when nothing qualifies. bind performs registry validation once, and resolve() caches a proxy
 * from ProxyFactory.
 */
package com.amazon.schema;

import com.amazon.S.builder.ERDocumentBuilder;
import com.amazon.S.format.SdlFormat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entity-relationship document definition.
 */
public class ERDocument extends Definition
{
    public static final boolean STRICT = true;
    /**
     * Value reported by isPrimary and isSecondary when the builder left the corresponding flag
     * unset.
     */
    public static final boolean DEFAULT_FLAG = true;

    /// Implementation

    // Proxy representation
    protected ERDocument cachedDefinition = null;

    // Declared bases
    private final List<Reference> rules;

    // Accessible entities
    private final List<Cardinality> entityRefs;

    private final List<RelationshipReference> attributeRefs;

    /**
     * Taken from the builder's extensible setting; null means unset, and isPrimary then reports
     * DEFAULT_FLAG.
     */
    private final Boolean primaryFlag;

    /**
     * Taken from the builder's sealed setting; null means unset, and isSecondary then reports
     * DEFAULT_FLAG.
     */
    private final Boolean secondaryFlag;

    /**
     * The builder's directory, into which the constructor registers local definitions; it may be
     * null only when there is nothing to register.
     */
    private final ReferenceDirectory directory;

    /// Type resolution

    /**
     * Loads a schema by versioned name, or null if not found.
     *
     * @param schemaName
     * The schema name to load.
     *
     * @return The loaded schema or null if not found.
     */
    public static ERDocument resolve(VersionedName schemaName)
    {
        // Delegates with a null registry, leaving Definition.resolve to decide what a missing
        // registry means.
        return resolve(null, schemaName);
    }

    public static ERDocument resolve(ReferenceDirectory registry, VersionedName schemaName)
    {
        // Returns null when nothing resolves, and throws ClassCastException when the name resolves
        // to a non-document definition.
        Definition def = Definition.resolve(registry, schemaName);
        if (def == null) return null;
        if (def instanceof ERDocument == false)
            throw new ClassCastException(schemaName + " is not an ERDocument");
        return (ERDocument)def;
    }

    public static ERDocument find(VersionedName schemaName)
    {
        // Delegates with a null registry to the find overload, which uses Definition.find instead
        // of Definition.resolve.
        return find(null, schemaName);
    }

    /**
     * Loads a document by versioned name, or null if the document is not found.
     *
     * @param schemaName
     * document name of the document instance to load.
     *
     * @return
     * loaded document or null if not found.
     */
    public static ERDocument find(ReferenceDirectory registry, VersionedName schemaName)
    {
        // Same contract as resolve: null when absent, ClassCastException for any other definition
        // kind.
        Definition def = Definition.find(registry, schemaName);
        if (def == null) return null;
        if (def instanceof ERDocument == false)
            throw new ClassCastException(schemaName + " is not an ERDocument");
        return (ERDocument)def;
    }

    /// Access

    public List<Reference> getRules()
    {
       return this.rules;
    }

    public List<Cardinality> getEntityRefs()
    {
       return this.entityRefs;
    }

    public List<RelationshipReference> getAttributeRefs()
    {
       return this.attributeRefs;
    }

    public Boolean getPrimaryFlag()
    {
        return this.primaryFlag;
    }

    public boolean isPrimary()
    {
        // An unset flag reads as true.
        if (this.primaryFlag == null) return DEFAULT_FLAG;
        return this.primaryFlag;
    }

    public Boolean getSecondaryFlag()
    {
        return this.secondaryFlag;
    }

    public boolean isSecondary()
    {
        if (this.secondaryFlag == null) return DEFAULT_FLAG;
        return this.secondaryFlag;
    }

    public Set<VersionedName> entityNames()
    {
        // Returns null, not an empty set, when there are no entity particles; it also returns null
        // when none of them resolves, because the set is created lazily on the first hit.
        if ((entityRefs == null) || (entityRefs.isEmpty())) return null;

        Set<VersionedName> result = null;
        for (Cardinality particle : Values.nonNullList(entityRefs))
        {
            // Particles whose type reference has no resolved schema contribute nothing.
            SchemaType schema = particle.getKind().getRef();
            if (schema == null) continue;

            VersionedName name = schema.getVersionedName();
            if (result == null) result = new HashSet<>();
            result.add(name);
        }

        return result;
    }


    public Set<VersionedName> attributeNames()
    {
        // Same lazy-null pattern as entityNames, but it also skips relationships that resolve to
        // an unnamed definition.
        if ((attributeRefs == null) || (attributeRefs.isEmpty())) return null;

        Set<VersionedName> result = null;
        for (RelationshipReference ref : Values.nonNullList(attributeRefs))
        {
            Relationship rel = ref.getRelationship();
            if (rel == null) continue;

            VersionedName name = rel.getVersionedName();
            if (name == null) continue;

            if (result == null) result = new HashSet<>();
            result.add(name);
        }

        return result;
    }

    /**
     * Unlike entityNames, there is no empty-list precheck, yet the result is still null when
     * nothing is added; if two particles resolve to the same name, the later one replaces the
     * earlier entry.
     */
    public Map<VersionedName, SchemaType> entityIndex()
    {
        Map<VersionedName, SchemaType> result = null;
        for (Cardinality particle : Values.nonNullList(entityRefs))
        {
            SchemaType schema = particle.getKind().getRef();
            if (schema == null) continue;

            VersionedName name = schema.getVersionedName();
            if (result == null) result = new HashMap<>();
            result.put(name, schema);
        }

        return result;
    }

    /**
     * Keyed index of the named relationships; it returns null when none qualify, and the last
     * relationship with a given name wins.
     */
    public Map<VersionedName, Relationship> attributeIndex()
    {
        Map<VersionedName, Relationship> result = null;
        for (RelationshipReference ref : Values.nonNullList(attributeRefs))
        {
            Relationship rel = ref.getRelationship();
            if (rel == null) continue;

            VersionedName name = rel.getVersionedName();
            if (name == null) continue;

            if (result == null) result = new HashMap<>();
            result.put(name, rel);
        }

        return result;
    }

    /// Schema methods

    public ERDocument toDocumentFormat(SdlFormat format)
    {
        throw new NotFoundException("toFormat not implemented for ERDocument");
    }

    // Proxy mechanism

    public synchronized ERDocument resolve()
    {
        // Synchronized so that concurrent callers share one proxy; the first call creates it and
        // later calls return the cached instance.
        if (this.cachedDefinition == null)
        {
            this.cachedDefinition = ProxyFactory.getInstance().wrapRelation(this);
        }
        return this.cachedDefinition;
    }

    @Override
    public String toString()
    {
        return ("erdocument::" + super.toString());
    }


    /// Directory management

    public ReferenceDirectory getDirectory()
    {
        return this.directory;
    }

    /// Factory - internal

    public static ERDocument build(ERDocumentBuilder builder)
    {
        // buildName runs after construction and validation; createUnlinked skips it.
        ERDocument result = new ERDocument(builder);
        result.buildName();
        return result;
    }

    public static ERDocument createUnlinked(ERDocumentBuilder builder)
    {
        return new ERDocument(builder);
    }

    /// Internal construction

    protected ERDocument(ERDocumentBuilder builder)
    {
        super(builder);
        this.rules = Values.unmodifiableListCopy(builder.getBases());
        this.entityRefs = Values.unmodifiableListCopy(builder.getEntities());
        this.attributeRefs = Values.unmodifiableListCopy(builder.getRelationships());
        this.primaryFlag = builder.getExtensible();
        this.secondaryFlag = builder.getSealed();

        // Validation runs before anything is registered, so a document that fails validation adds
        // nothing to the directory.
        ERDocumentBuilder.validate(this, builder.getLocation());

        // Absorb all local definitions into a directory
        Map<VersionedName, Definition> defs = new HashMap<>();
        // Entities are keyed by their schema's name; because relationships go into the same map
        // afterwards, a relationship with the same name replaces the entity.
        for (Cardinality particle : Values.nonNullList(entityRefs))
        {
            SchemaType schema = particle.getKind().getRef();
            if (schema == null) continue;
            VersionedName name = schema.getVersionedName();
            defs.put(name, schema);
        }
        for (RelationshipReference ref : Values.nonNullList(attributeRefs))
        {
            Relationship rel = ref.getRelationship();
            if (rel == null) continue;

            VersionedName name = rel.getVersionedName();
            if (name == null) continue;
            defs.put(name, rel);
        }

        // The directory is recorded even when it is null; it only becomes mandatory when there are
        // local definitions.
        this.directory = builder.getContext2();
        // A document with no resolved entities and no named relationships needs no directory, so a
        // null context is accepted in that case.
        if (defs.isEmpty() == false)
        {
            if (this.directory == null)
            {
                throw new SchemaException("ERDocument with local definitions requires Reference Directory in builder", builder.getLocation());
            }

            for (Definition def : defs.values()) this.directory.add(def);
        }
    }

    @Override
    public void bind(ReferenceDirectory registry, Path2 path)
    {
        // The flag is set only after validateWith succeeds, so a failed bind can be retried.
        if (this.initialized) return;
        ERDocumentBuilder.validateWith(this, registry, path);
        this.initialized= true;
    }

    private volatile boolean initialized = false;

    /// Default instance

    private ERDocument()
    {
        // With every field null, the name and index methods return null and both flag queries
        // report DEFAULT_FLAG.
        this.rules = null;
        this.entityRefs = null;
        this.attributeRefs = null;
        this.primaryFlag = null;
        this.secondaryFlag = null;
        this.directory = null;
    }

    public static final ERDocument EMPTY = new ERDocument();

    /// Definition

    @Override
    public Definition convert(SdlFormat format)
    {
        return toDocumentFormat(format);
    }
}
