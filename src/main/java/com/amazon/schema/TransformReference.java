/*
 * Holds a transform either directly or as a versioned name plus directory, and resolves it on
 * demand. It mirrors RelationshipReference but resolves through Transform.resolveTransform.
 * Equality, hashing and text prefer the directly held transform when there is one.
 */
package com.amazon.schema;

public class TransformReference {
    private final ReferenceDirectory registry;
    private final VersionedName ref;
    private final Transform transform;

    public ReferenceDirectory getRegistry() {
        return registry;
    }

    public VersionedName getRef() {
        return ref;
    }

    public Transform getTransform() {
        return transform;
    }

    /**
     * Transform.resolveTransform falls back to a native transform for a plain name, so a name-only
     * reference can resolve even when the directory holds nothing under that name. This throws
     * NotFoundException only when both paths yield null.
     */
    public Transform resolve() {
        Transform definition = null;

        if (transform != null) {
            definition = transform;
        } else {
            // retrieves the corresponding transform
            definition = Transform.resolveTransform(registry, ref);
        }

        if (definition == null) {
            throw new NotFoundException(ref);
        }
        return definition;
    }

    /**
     * Takes the shared directory from RelationshipRegistry, the same one that relationship
     * references use. ref is not asserted non-null here, so a null ref makes toString and hashCode
     * throw NullPointerException.
     */
    public TransformReference(VersionedName ref) {
        this.registry = RelationshipRegistry.getResolver();
        this.ref = ref;
        this.transform = null;
    }

    public TransformReference(ReferenceDirectory registry, VersionedName ref) {
        assert registry != null;
        assert ref != null;
        this.registry = registry;
        this.ref = ref;
        this.transform = null;
    }

    public TransformReference(final Transform transform) {
        this.registry = null;
        this.ref = null;
        this.transform = transform;
    }

    public TransformReference(final TransformReference sourceReference) {
        this.registry = sourceReference.registry;
        this.ref = sourceReference.ref;
        this.transform = sourceReference.transform;
    }

    @Override
    public String toString() {
        if (transform != null) {
            return "ref->" + transform.toString();
        }
        return "ref->" + ref.toString();
    }

    @Override
    public int hashCode() {
        if (transform != null) {
            return transform.hashCode();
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
        TransformReference sourceReference = this;
        TransformReference otherRef = (TransformReference) rhs;

        // With a direct transform, equality means both references hold the identical Transform.
        // Otherwise two names compare by value and the directories are ignored. An argument of any
        // other type throws ClassCastException at the cast above.
        if (sourceReference.transform != null) {
            return sourceReference.transform == otherRef.transform;
        }
        if (sourceReference.ref != null && otherRef.ref != null) {
            return sourceReference.ref.equals(otherRef.ref);
        }
        return false;
    }
}
