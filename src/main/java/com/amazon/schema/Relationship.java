/*
 * Defines a named pair of relationship ends as a schema Definition built from a
 * LabeledPairBuilder. It is checked twice: once against its own labels when constructed, and once
 * against a ReferenceDirectory the first time it is bound. Lookup helpers narrow a generic
 * Definition found by name to a Relationship. Fixed instances provide an empty relationship and
 * two defaults whose ends are both the same default end.
 */
package com.amazon.schema;

import com.amazon.S.builder.LabeledPairBuilder;
import com.amazon.S.format.SdlFormat;

public class Relationship extends Definition {
    private final String name;
    private final RelationshipEnd left;
    private final RelationshipEnd right;
    private volatile boolean linked = false;

    public static Relationship resolveRelationship(VersionedName name) {
        return resolveRelationship(null, name);
    }

    /**
     * Returns null when nothing is registered under the name, but throws ClassCastException when
     * the name belongs to a different kind of Definition, so callers can tell a missing name from
     * a wrong one.
     */
    public static Relationship resolveRelationship(ReferenceDirectory resolver, VersionedName name) {
        Definition relationship = resolve(resolver, name);
        if (relationship == null) {
            return null;
        }
        if (relationship instanceof Relationship) {
            return (Relationship) relationship;
        }
        throw new ClassCastException(name + " is not a Relationship");
    }

    public static Relationship findRelationship(VersionedName name) {
        return findRelationship(null, name);
    }

    /**
     * Same narrowing as resolveRelationship, but it goes through Definition.find instead of
     * resolve.
     */
    public static Relationship findRelationship(ReferenceDirectory resolver, VersionedName name) {
        Definition relationship = find(resolver, name);
        if (relationship == null) {
            return null;
        }
        if (relationship instanceof Relationship) {
            return (Relationship) relationship;
        }
        throw new ClassCastException(name + " is not an Relationship");
    }

    public String getRelationshipName() {
        return name;
    }

    public RelationshipEnd getLeft() {
        return left;
    }

    public RelationshipEnd getRight() {
        return right;
    }

    public Relationship toFormat(SdlFormat format) {
        throw new NotFoundException("toFormat not implemented for Relationship");
    }

    @Override
    public String toString() {
        return "relationship::" + super.toString();
    }

    /**
     * Built with the private constructor, so all three fields are null and no label validation
     * runs for it.
     */
    public static final Relationship EMPTY = new Relationship();

    /**
     * Both ends are DEFAULT_A; RIGHT_DEFAULT below repeats the pattern with DEFAULT_B. Static
     * fields initialize in the order written, so EMPTY exists before either default is built.
     */
    static public final Relationship LEFT_DEFAULT =
        new LabeledPairBuilder()
            .setLabel(null)
            .setLeft(RelationshipEnd.DEFAULT_A)
            .setRight(RelationshipEnd.DEFAULT_A)
            .build();

    static public final Relationship RIGHT_DEFAULT =
        new LabeledPairBuilder()
            .setLabel(null)
            .setLeft(RelationshipEnd.DEFAULT_B)
            .setRight(RelationshipEnd.DEFAULT_B)
            .build();


    /**
     * create runs buildName on the new relationship, while createUnlinked returns it without that
     * step. Both still validate labels in the constructor.
     */
    public static Relationship create(LabeledPairBuilder builder) {
        Relationship relationship = new Relationship(builder);
        relationship.buildName();
        return relationship;
    }

    public static Relationship createUnlinked(LabeledPairBuilder builder) {
        return new Relationship(builder);
    }

    public Relationship(final LabeledPairBuilder builder) {
        super(builder);
        this.name = builder.getLabel();

        this.left = builder.getLeft();
        this.right = builder.getRight();
        // Validation runs after all three fields are set because it receives this object and reads
        // from it.
        LabeledPairBuilder.validateLabels(this, builder.getLocation());
    }

    @Override
    public void bind(final ReferenceDirectory resolver, final Path2 path) {

        // Once one call finishes, the volatile flag makes every later call return at once, without
        // checking the resolver or path it is given.
        if (linked) {
            return;
        }

        LabeledPairBuilder.validateLabelsResolved(this, resolver, path);
        linked = true;
    }

    /**
     * Empty constructor used by static instance
     */
    private Relationship() {
        this.name = null;
        this.left = null;
        this.right = null;
    }

    @Override
    public Definition convert(SdlFormat format) {
        return this.toFormat(format);
    }
}
