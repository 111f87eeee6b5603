/*
 * Collects the parts of an ER document (base references, entity cardinalities, relationship
 * references, two flags and a directory) in a mutable builder, and checks finished documents.
 * Element-level state such as name, version and annotations lives in the ElementBuilder
 * superclass. build hands the builder to ERDocument.build and then resets every field, so one
 * builder can produce several documents in turn. The static validate makes structural checks that
 * need no lookup, while validateWith works against a ReferenceDirectory, resolving the document
 * and its relationships before checking consistency across entries.
 */
package com.amazon.S.builder;

import com.amazon.schema.Cardinality;
import com.amazon.schema.ERDocument;
import com.amazon.schema.Path2;
import com.amazon.schema.Reference;
import com.amazon.schema.Relationship;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mutable builder corresponding to {@link ERDocument}.
 */
public final class ERDocumentBuilder extends ElementBuilder {
    /**
     * Each list field stays null until the first add, so null and empty both mean none; the clear
     * and set methods return the field to null rather than emptying it.
     */
    private List<Reference> bases;
    private List<Cardinality> entities;
    private List<RelationshipReference> relationships;
    private Boolean extensible;
    private Boolean sealed;
    /**
     * Kept apart from the directory the superclass holds: reset clears this one, whereas the
     * superclass directory is final and survives resets.
     */
    private ReferenceDirectory context2;

    // Accessors

    /**
     * Returns the references used as bases for the ERDocument to be built.
     */
    public List<Reference> getBases() {
        // Returns the builder's own list, or null when nothing was added, so changes the caller
        // makes to it alter what build will see; the same holds for the entity and relationship
        // getters.
        return bases;
    }

    /**
     * Returns the entities in the ERDocument to be built.
     */
    public List<Cardinality> getEntities() {
        return entities;
    }

    /**
     * Returns the list of RelationshipReferences to define as part of the
     * ERDocument to be built.
     */
    public List<RelationshipReference> getRelationships() {
        return relationships;
    }

    /**
     * Returns the extensibility flag for the ERDocument to be built.
     */
    public Boolean getExtensible() {
        return extensible;
    }

    /**
     * Return the sealing flag for the ERDocument to be built.
     */
    public Boolean getSealed() {
        return sealed;
    }

    /**
     * Returns the context this ERDocument is defined in, if any.
     */
    public ReferenceDirectory getContext2() {
        return context2;
    }

    // Setters
    // --------------------------------------------------------------------------------------------

    /**
     * Adds another base to the ERDocument.
     */
    public ERDocumentBuilder addBase(Reference base) {
        if (bases == null) {
            bases = new ArrayList<>();
        }
        bases.add(base);
        return this;
    }

    /**
     * Adds multiple references to the ERDocument.
     */
    public ERDocumentBuilder addBases(List<Reference> bases2) {
        if (bases2 == null) {
            return this;
        }
        if (bases == null) {
            bases = new ArrayList<>();
        }
        // The given list's elements are copied into the builder's own list, so later changes to
        // bases2 itself do not reach the builder.
        bases.addAll(bases2);
        return this;
    }

    /**
     * Sets the base references to the provided list.
     */
    public ERDocumentBuilder setBases(List<Reference> bases2) {
        // Nulling first makes set replace rather than append; a null argument therefore leaves no
        // bases at all.
        bases = null;
        return addBases(bases2);
    }

    /**
     * Removes all base references from the document.
     */
    public ERDocumentBuilder clearBases() {
        bases = null;
        return this;
    }

    /**
     * Adds another entity to the ERDocument.
     */
    public ERDocumentBuilder addEntity(Cardinality entity) {
        if (entities == null) {
            entities = new ArrayList<>();
        }
        entities.add(entity);
        return this;
    }

    /**
     * Adds multiple entities to the ERDocument.
     */
    public ERDocumentBuilder addEntities(List<Cardinality> entities2) {
        if (entities2 == null) {
            return this;
        }
        if (entities == null) {
            entities = new ArrayList<>();
        }
        entities.addAll(entities2);
        return this;
    }

    /**
     * Sets the entities to the provided list.
     */
    public ERDocumentBuilder setEntities(List<Cardinality> entities2) {
        entities = null;
        return addEntities(entities2);
    }

    /**
     * Removes all entities from the document.
     */
    public ERDocumentBuilder clearEntities() {
        entities = null;
        return this;
    }

    /**
     * Adds a RelationshipReference to the relationships list.
     */
    public ERDocumentBuilder addRelationship(RelationshipReference rel) {
        // Unlike bases and entities, relationships reject null elements when they are added.
        if (rel == null) {
            throw new SchemaException("relationship must not be null");
        }
        if (relationships == null) {
            relationships = new ArrayList<>();
        }
        relationships.add(rel);
        return this;
    }

    /**
     * Adds multiple RelationshipReferences to the builder.
     */
    public ERDocumentBuilder addRelationships(List<RelationshipReference> rels) {
        if (rels == null) {
            return this;
        }
        // Every element is checked before any is added, so a null in the middle of rels leaves the
        // builder's list unchanged.
        for (RelationshipReference rel : rels) {
            if (rel == null) {
                throw new SchemaException("relationships list elements must not be null");
            }
        }
        if (relationships == null) {
            relationships = new ArrayList<>();
        }
        relationships.addAll(rels);
        return this;
    }

    /**
     * Sets the relationship refs for the document to the provided list of
     * RelationshipReferences (overwriting any values which have been previously
     * accumulated).
     */
    public ERDocumentBuilder setRelationships(List<RelationshipReference> relationships2) {
        relationships = null;
        return addRelationships(relationships2);
    }

    /**
     * Removes all relationship references from the builder.
     */
    public ERDocumentBuilder clearRelationships() {
        relationships = null;
        return this;
    }

    /**
     * Sets the extensibility flag for the ERDocument to be built.
     */
    public ERDocumentBuilder setExtensible(Boolean extensible2) {
        extensible = extensible2;
        return this;
    }

    /**
     * Sets the sealing flag for the ERDocument to be built.
     */
    public ERDocumentBuilder setSealed(Boolean sealed2) {
        sealed = sealed2;
        return this;
    }

    /**
     * Overloads the superclass setContext, which takes a Path2 and sets the location; this one
     * sets context2 and, unlike the other setters, returns nothing, so it cannot be chained.
     */
    public void setContext(ReferenceDirectory nm) {
        context2 = nm;
    }

    // Builders
    // --------------------------------------------------------------------------------------------

    /**
     * Builds an ERDocument from the current state of the builder, then resets the
     * builder.
     */
    public ERDocument build() {
        // ERDocument.build reads this builder's state, so reset must come after it; afterwards the
        // builder is empty again.
        ERDocument doc = ERDocument.build(this);
        reset();
        return doc;
    }

    @Override
    public ERDocumentBuilder reset() {
        // The superclass reset clears location, name, version, title, summary and annotations, but
        // keeps its final directory.
        super.reset();
        bases = null;
        entities = null;
        relationships = null;
        extensible = null;
        sealed = null;
        context2 = null;
        return this;
    }

    // Constructors

    public ERDocumentBuilder() {
        this(null, null);
    }

    public ERDocumentBuilder(ReferenceDirectory context) {
        this(context, null);
    }

    public ERDocumentBuilder(ERDocument orig) {
        this(null, orig);
    }

    public ERDocumentBuilder(ReferenceDirectory context, ERDocument orig) {
        // The superclass copies orig's element-level fields first, so name and version are set
        // before the document-specific fields below.
        super(context, orig);

        // context2 is not copied from orig; only bases, entities, relationships and the two
        // flags are.
        if (orig == null) {
            return;
        }

        // Copying goes through the setters, so the base and entity lists become new lists owned by
        // this builder, and a null relationship in orig raises a SchemaException here.
        setBases(orig.getRules());
        setEntities(orig.getEntityRefs());
        setRelationships(orig.getAttributeRefs());
        setExtensible(orig.getPrimaryFlag());
        setSealed(orig.getSecondaryFlag());
    }

    // Static Validators

    public static void validate(ERDocument def, Path2 location) {
        // Checks run in order: null elements in each list, then per-element structure, then
        // uniqueness. The null checks must come first because the later loops dereference every
        // element.
        ElementBuilder.validate(def, location);

        Values.requireNoNullElements(def.getRules(), location.child("base"));
        Values.requireNoNullElements(def.getEntityRefs(), location.child("entities"));
        Values.requireNoNullElements(def.getAttributeRefs(), location.child("relationships"));

        BaseValidator.validateElements(def.getRules(), location.child("base"));
        ParticleBuilder.validateParticles(def.getEntityRefs(), location.child("entities"));
        ItemValidator.validateItems(def.getAttributeRefs(), location.child("relationships"));

        Set<VersionedName> baseNames = new HashSet<>();
        for (Reference r : Values.nonNullList(def.getRules())) {
            VersionedName name = r.getName();
            if (name == null) {
                continue;
            }
            // Base names are compared without their minor version, so two bases naming one type at
            // minor versions 1 and 2 of the same major count as duplicates; unnamed bases are
            // skipped.
            name = name.withoutMinor();
            if (baseNames.contains(name)) {
                Path2 baseLoc = location.child("base");
                throw new SchemaException(name + " is used multiple times in base", baseLoc);
            }
            baseNames.add(name);
        }

        Set<VersionedName> localTypes = new HashSet<>();
        int i = 0;
        for (Cardinality part : Values.nonNullList(def.getEntityRefs())) {
            Path2 entityLoc = location.child("entities").child(i++);
            // getKind is non-null here because validateParticles above required it; only entries
            // whose reference holds a SchemaType are checked, and a null from getRef skips the
            // entry.
            SchemaType t = part.getKind().getRef();
            if (t == null) {
                continue;
            }

            VersionedName name = t.getVersionedName();
            if (name == null) {
                throw new SchemaException("Local type has no name", entityLoc);
            }

            // Local types must be named and unversioned, so the set compares bare names, and a
            // repeated name throws at the index of its second use.
            if (name.getMajor() != null) {
                throw new SchemaException("Local type cannot have major version", entityLoc);
            }

            if (name.getMinor() != null) {
                throw new SchemaException("Local type cannot have minor version", entityLoc);
            }

            if (localTypes.contains(name)) {
                throw new SchemaException("Local type " + name + " has already been defined", entityLoc);
            }

            localTypes.add(name);
        }

        Set<VersionedName> localRelationships = new HashSet<>();
        i = 0;
        for (RelationshipReference ref : Values.nonNullList(def.getAttributeRefs())) {
            Path2 refLoc = location.child("relationships").child(i++);
            Relationship rel = ref.getRelationship();
            if (rel == null) {
                continue;
            }

            VersionedName name = rel.getVersionedName();
            // An unnamed local relationship is accepted if it has a relationship name instead; it
            // is then left out of the duplicate check.
            if (name == null) {
                if (rel.getRelationshipName() == null) {
                    throw new SchemaException("Local relationship has no name or label", refLoc);
                }
                continue;
            }

            if (name.getMajor() != null) {
                throw new SchemaException("Local relationship cannot have major version", refLoc);
            }

            if (name.getMinor() != null) {
                throw new SchemaException("Local relationship cannot have minor version", refLoc);
            }

            if (localRelationships.contains(name)) {
                throw new SchemaException("Local relationship " + name + " has already been defined", refLoc);
            }

            localRelationships.add(name);
        }
    }

    public static void validateDefault(ERDocument def, Path2 location) {
        validateWith(def, null, location);
    }

    public static void validateWith(ERDocument def, ReferenceDirectory context, Path2 location) {
        if (def.getContext() != null) {
            // A context on the document replaces the caller's path, and a null path falls back to
            // the root, so errors point at the document itself when it carries a context.
            location = new Path2(def.getContext());
        }
        if (location == null) {
            location = Path2.ROOT;
        }

        ElementBuilder.validateWith(def, context, location);
        BaseValidator.validateElementsWith(def.getRules(), context, location.child("base"));
        // Bases are validated against the directory before resolve is called; the two per-entry
        // checks just below still use def's raw lists, while the consistency loops after them
        // iterate over the resolved document.
        ERDocument resolved = def.resolve();

        ParticleBuilder.validateParticlesWith(def.getEntityRefs(), context, location.child("entities"));
        ItemValidator.validateItemsResolved(def.getAttributeRefs(), context, location.child("relationships"));

        // Maps each entity type name, minor version dropped, to the first cardinality seen for it;
        // a later entity with the same key must be equal to it. For example, type T at 1.0 and T
        // at 1.3 share one key, so two entries for them that differ in counts or label throw.
        Map<VersionedName, Cardinality> partMap = new HashMap<>();
        for (Cardinality part : Values.nonNullList(resolved.getEntityRefs())) {
            TypeReference tr = part.getKind();
            // A named reference is keyed by its name; an inline type falls back to the versioned
            // name of its definition.
            VersionedName name = tr.getName();
            if (name == null) {
                name = tr.getRef().getVersionedName();
            }
            name = name.withoutMinor();
            Cardinality val = partMap.get(name);
            if (val != null && !part.equals(val)) {
                throw new SchemaException("entity type " + name + " is used inconsistently in multiple entities", location.child("entities"));
            }
            partMap.put(name, part);
        }

        Set<String> references = new HashSet<>();
        int i = 0;
        for (RelationshipReference ref : Values.nonNullList(resolved.getAttributeRefs())) {
            // Each relationship is resolved so both sides can be checked for a type; i advances
            // only after an entry passes, which keeps it equal to the loop index because any
            // failure throws.
            Relationship rel = ref.resolve();

            if (rel.getLeft().getType() == null) {
                throw new SchemaException("side in ERDocument relationship must have type",
                    location.child("relationships").child(i).child("left"));
            }

            if (rel.getRight().getType() == null) {
                throw new SchemaException("side in ERDocument relationship must have type",
                    location.child("relationships").child(i).child("right"));
            }

            // Relationships are deduplicated by the text describeEndpoints produces, so two
            // references whose descriptions match are rejected even if the objects differ.
            String refString = Values.describeEndpoints(ref);
            if (references.contains(refString)) {
                throw new SchemaException("relationship " + refString + " is used multiple times", location.child("relationships"));
            }
            references.add(refString);
            i++;
        }
    }
}
