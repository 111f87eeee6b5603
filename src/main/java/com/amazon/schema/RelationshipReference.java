/*
 * Points at a relationship either directly or by a versioned name plus the directory to look it up
 * in, and turns into a Relationship on demand. Equality, hashing and text all prefer the directly
 * held relationship and fall back to the name otherwise.
 */
package com.amazon.schema;

public class RelationshipReference {
    private final ReferenceDirectory registry;
    private final VersionedName ref;
    private final Relationship relationship;

    public ReferenceDirectory getRegistry() {
        return registry;
    }

    public VersionedName getRef() {
        return ref;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    /**
     * Nothing is cached, so a name-only reference reflects the directory's contents at the moment
     * of each call. A missing name becomes NotFoundException rather than null.
     */
    public Relationship resolve() {
        Relationship definition = null;

        if (relationship != null) {
            definition = relationship;
        } else {
            definition = Relationship.resolveRelationship(registry, ref);
        }

        if (definition != null) {
            return definition;
        }
        throw new NotFoundException(ref);
    }

    /**
     * Uses the shared directory from RelationshipRegistry. Unlike the two-argument constructor,
     * this one does not assert that ref is non-null, so a null ref makes toString and hashCode
     * throw NullPointerException.
     */
    public RelationshipReference(VersionedName ref) {
        this.registry = RelationshipRegistry.getResolver();
        this.ref = ref;
        this.relationship = null;
    }

    public RelationshipReference(ReferenceDirectory registry, VersionedName ref) {
        assert registry != null;
        assert ref != null;
        this.registry = registry;
        this.ref = ref;
        this.relationship = null;
    }

    public RelationshipReference(final Relationship relationship) {
        this.registry = null;
        this.ref = null;
        this.relationship = relationship;
    }

    /**
     * Copies the three fields as they are, so the copy shares the same directory, name and
     * relationship objects.
     */
    public RelationshipReference(final RelationshipReference sourceReference) {
        this.registry = sourceReference.registry;
        this.ref = sourceReference.ref;
        this.relationship = sourceReference.relationship;
    }

    @Override
    public String toString() {
        if (relationship != null) {
            return "ref->" + relationship.toString();
        }
        return "ref->" + ref.toString();
    }

    @Override
    public int hashCode() {
        if (relationship != null) {
            return relationship.hashCode();
        }
        return ref.hashCode();
    }


    @Override
    public boolean equals(Object rhs) {
        if (rhs == null) {
            return false;
        }
        if (this == rhs) {
            return true;
        }
        RelationshipReference sourceReference = this;
        RelationshipReference otherRef = (RelationshipReference) rhs;

        // A direct reference equals only another reference that holds the very same Relationship
        // instance. Two name references compare by name alone, whichever directory each one uses.
        // An argument of any other type throws ClassCastException at the cast above.
        if (sourceReference.relationship != null) {
            return sourceReference.relationship == otherRef.relationship;
        }
        if (sourceReference.ref != null && otherRef.ref != null) {
            return sourceReference.ref.equals(otherRef.ref);
        }
        return false;
    }
}
