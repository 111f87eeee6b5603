package com.amazon.S.builder;

import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.Path2;
import com.amazon.schema.Rule;
import com.amazon.schema.SchemaException;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.ion.IonSexp;

/**
 * A builder for building a {@link Rule} by adding component fragments.
 */
public final class AssignmentBuilder extends ElementBuilder
{
    private TypeReference source;

    private TypeReference destination;

    private IonSexp                sourceRef;

    private IonSexp                destinationRef;


    /** Get the source field. */
    public TypeReference getSource()
    {
        return source;
    }


    /** Get the destination field. */
    public TypeReference getDestination()
    {
        return destination;
    }


    /** Get the sourceRef field. */
    public IonSexp getSourceRef()
    {
        return sourceRef;
    }


    /** Get the destinationRef field. */
    public IonSexp getDestinationRef()
    {
        return destinationRef;
    }


    /** Set the source field. */
    public AssignmentBuilder setSource(TypeReference source)
    {
        // Only named types are accepted; an inline type throws, and a null argument throws before
        // any check.
        if (source.getRef() != null) {
            throw new SchemaException("anonymous Type used as source", getLocation());
        }
        this.source = source;
        return this;
    }


    /** Set the destination field. */
    public AssignmentBuilder setDestination(TypeReference destination)
    {
        if (destination.getRef() != null) {
            throw new SchemaException("anonymous Type used as destination", getLocation());
        }
        this.destination = destination;
        return this;
    }


    /** Set the sourceRef field. */
    public AssignmentBuilder setSourceRef(IonSexp sourceRef)
    {
        this.sourceRef = sourceRef;
        return this;
    }


    /** Set the destinationRef field. */
    public AssignmentBuilder setDestinationRef(IonSexp destinationRef)
    {
        this.destinationRef = destinationRef;
        return this;
    }


    /** Create a new {@link Rule} with the fields supplied to the builder. */
    public Rule build()
    {
        Rule result = Rule.create(this);
        clearFields();
        return result;
    }


    /** Reset the fields in the builder without building a new {@link Rule}. */
    public AssignmentBuilder clearFields()
    {
        super.reset();
        this.source         = null;
        this.destination    = null;
        this.sourceRef      = null;
        this.destinationRef = null;
        return this;
    }


    /** Create a new instance with no field values assigned. */
    public AssignmentBuilder()
    {
        this(null, null);
    }


    /** Create a new instance with a supplied {@link ReferenceDirectory} for context. */
    public AssignmentBuilder(ReferenceDirectory directory)
    {
        this(directory, null);
    }


    /** Create a new instance and assign field values from the supplied {@link Rule}. */
    public AssignmentBuilder(Rule instance)
    {
        this(null, instance);
    }


    /**
     * Create a new instance with a supplied {@link ReferenceDirectory} and assign
     * field values from the supplied {@link Rule}.
     */
    public AssignmentBuilder(ReferenceDirectory directory, Rule instance)
    {
        // Copying goes through the setters, so a Rule holding an inline source or target makes
        // this constructor throw.
        super(directory, instance);
        if (instance == null) return;
        setSource(instance.getSource());
        setDestination(instance.getTarget());
        setSourceRef(instance.getSourceValue());
        setDestinationRef(instance.getTargetValue());
    }


    public static void validateAssignment(Rule node, Path2 location) {
        ElementBuilder.validate(node, location);
        Values.requireNonNullValue( node.getSource(), location.child("source"));

        TypeRefValidator.validateType(node.getSource(), location.child("source"));

        Values.requireNonNullValue( node.getTarget(), location.child("destination"));

        TypeRefValidator.validateType(node.getTarget(), location.child("destination"));

        // Relies on TypeReference equality; source and target must differ.
        if (node.getSource().equals(node.getTarget())) {
            throw new SchemaException(
                    "source and destination are the same", location);
        }
    }


    public static void validateAssignmentDefault(Rule node, Path2 location) {
        validateAssignmentResolved(node, null, location);
    }


    public static void validateAssignmentResolved(Rule node, ReferenceDirectory directory,
        Path2 location) {

        Path2 context
            = node.getContext() != null ?
            new Path2(node.getContext())
            : null;
        if (context == null) context = location;
        if (context == null) context = Path2.ROOT;

        ElementBuilder.validateWith(node, directory, context);

        TypeRefValidator.validateTypeResolved(node.getSource(), directory,
            context.child("source"));

        TypeRefValidator.validateTypeResolved(node.getTarget(), directory,
            context.child("destination"));

    }


    @Override
    public ElementBuilder reset()
    {
        return clearFields();
    }

}
