/*
 * Defines a schema rule that pairs a source type and a target type with an Ion s-expression value
 * for each side, built from an AssignmentBuilder. Like the other definitions, it is validated when
 * constructed and again, against a directory, the first time it is bound. Lookup helpers narrow a
 * named Definition to a Rule.
 */
package com.amazon.schema;

import com.amazon.ion.IonSexp;
import com.amazon.S.builder.AssignmentBuilder;
import com.amazon.S.format.SdlFormat;

public class Rule extends Definition {
    private final TypeReference source;
    private final TypeReference target;
    private final IonSexp sourceValue;
    private final IonSexp targetValue;

    // this is used to track if it was bound(linked) already
    private volatile boolean linked;

    public static Rule resolveRule(VersionedName name) {
        return resolveRule(null, name);
    }

    /**
     * Returns null when the name is unknown and throws ClassCastException when it names some other
     * kind of Definition.
     */
    public static Rule resolveRule(ReferenceDirectory resolver, VersionedName name) {
        Definition rule = resolve(resolver, name);
        if (rule == null) {
            return null;
        }
        if (rule instanceof Rule) {
            return (Rule) rule;
        }
        throw new ClassCastException(name + " is not a Rule");
    }

    public static Rule findRule(VersionedName name) {
        return findRule(null, name);
    }

    public static Rule findRule(ReferenceDirectory resolver, VersionedName name) {

        Definition rule = find(resolver, name);
        if (rule == null) {
            return null;
        }
        if (rule instanceof Rule) {
            return (Rule) rule;
        }
        throw new ClassCastException(name + " is not a Rule");
    }

    public TypeReference getSource() {
        return source;
    }

    public TypeReference getTarget() {
        return target;
    }

    public IonSexp getSourceValue() {
        return sourceValue;
    }

    public IonSexp getTargetValue() {
        return targetValue;
    }

    public Rule toFormat(SdlFormat format) {
        throw new NotFoundException("toFormat not implemented for Rule");
    }

    @Override
    public String toString() {
        return "rule::" + super.toString();
    }


    /**
     * create names the rule via buildName; createUnlinked skips that step but still validates in
     * the constructor.
     */
    public static Rule create(AssignmentBuilder builder) {
        Rule rule = new Rule(builder);
        rule.buildName();
        return rule;
    }

    public static Rule createUnlinked(AssignmentBuilder builder) {
        return new Rule(builder);
    }

    /**
     * The builder's names differ from the fields: getDestination feeds target, and getSourceRef
     * and getDestinationRef feed the two IonSexp values. Validation runs last so that it sees all
     * four fields set.
     */
    protected Rule(final AssignmentBuilder builder) {
        super(builder);
        this.source = builder.getSource();
        this.target = builder.getDestination();
        this.sourceValue = builder.getSourceRef();
        this.targetValue = builder.getDestinationRef();
        AssignmentBuilder.validateAssignment(this, builder.getLocation());
    }

    @Override
    public void bind(ReferenceDirectory resolver, Path2 path) {
        // Once one bind call completes, later calls skip validation whatever resolver or path they
        // pass.
        if (linked) {
            return;
        }
        AssignmentBuilder.validateAssignmentResolved(this, resolver, path);
        linked = true;
    }

    /**
     * Empty constructor used by static instance
     */
    private Rule() {
        this.source = null;
        this.target = null;
        this.sourceValue = null;
        this.targetValue = null;
    }

    /**
     * Made by the private constructor, so every field is null and assignment validation never runs
     * for it.
     */
    public static final Rule DEFAULT_RULE = new Rule();


    @Override
    public Definition convert(SdlFormat format) {
        return this.toFormat(format);
    }


}
