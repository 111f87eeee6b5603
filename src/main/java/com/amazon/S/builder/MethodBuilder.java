package com.amazon.S.builder;

import com.amazon.schema.Operation;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;

import java.util.List;

/**
 * A builder for building an {@link Operation} by adding component fragments.
 */
public final class MethodBuilder extends ElementBuilder
{
    private TypeReference inType;

    private TypeReference outType;

    private List<TypeReference> exceptions;

    /**
     * Boxed so that null can mean unset, distinct from an explicit false.
     */
    private Boolean required;

    private Boolean deprecated;


    /** Get the in field. */
    public TypeReference getIn()
    {
        return inType;
    }


    /** Get the out field. */
    public TypeReference getOut()
    {
        return outType;
    }


    /** Get the exceptions field. */
    public List<TypeReference> getExceptions()
    {
        return exceptions;
    }


    /** Get the required field. */
    public Boolean getRequired()
    {
        return required;
    }


    /** Get the deprecated field. */
    public Boolean getDeprecated()
    {
        return deprecated;
    }


    /** Set the in field. */
    public MethodBuilder setIn(TypeReference in)
    {
        this.inType = in;
        return this;
    }


    /** Set the out field. */
    public MethodBuilder setOut(TypeReference out)
    {
        this.outType = out;
        return this;
    }


    /** Add an entry to the exceptions field. */
    public MethodBuilder addException(TypeReference exception)
    {
        if (exceptions == null) {
            exceptions = new java.util.ArrayList<>();
        }
        exceptions.add(exception);
        return this;
    }


    /** Add a collection of entries to the exceptions field. */
    public MethodBuilder addExceptions(List<TypeReference> exceptions)
    {
        if (exceptions == null) return this;
        if (this.exceptions == null) {
            this.exceptions = new java.util.ArrayList<>();
        }
        this.exceptions.addAll(exceptions);
        return this;
    }


    /** Replace the entries in the exceptions field. */
    public MethodBuilder setExceptions(List<TypeReference> exceptions)
    {
        // Dropping the list first makes a null argument leave exceptions null rather than empty.
        this.exceptions = null;
        return addExceptions(exceptions);
    }


    /** Remove all entries from the exceptions field. */
    public MethodBuilder clearExceptions()
    {
        this.exceptions = null;
        return this;
    }


    /** Set the required field. */
    public MethodBuilder setRequired(Boolean required)
    {
        this.required = required;
        return this;
    }


    /** Set the deprecated field. */
    public MethodBuilder setDeprecated(Boolean deprecated)
    {
        this.deprecated = deprecated;
        return this;
    }


    /** Create a new {@link Operation} with the fields supplied to the builder. */
    public Operation build()
    {
        Operation result = Operation.build(this);
        // Clears this class's fields and those held by ElementBuilder, so the builder can be
        // reused.
        clearFields();
        return result;
    }


    /** Reset the fields in the builder without building a new {@link Operation}. */
    public MethodBuilder clearFields()
    {
        // Base fields are reset first, then the ones declared here.
        super.reset();
        this.inType  = null;
        this.outType = null;
        this.exceptions = null;
        this.required = null;
        this.deprecated = null;
        return this;
    }


    /** Create a new instance with no field values assigned. */
    public MethodBuilder()
    {
        this(null, null);
    }


    /** Create a new instance with a supplied {@link ReferenceDirectory} for context. */
    public MethodBuilder(ReferenceDirectory directory)
    {
        this(directory, null);
    }


    /** Create a new instance and assign field values from the supplied {@link Operation}. */
    public MethodBuilder(Operation instance)
    {
        this(null, instance);
    }


    /**
     * Create a new instance with a supplied {@link ReferenceDirectory} and assign
     * field values from the supplied {@link Operation}.
     */
    public MethodBuilder(ReferenceDirectory directory, Operation instance)
    {
        // The base constructor copies its own fields even when instance is null; only the fields
        // below are skipped.
        super(directory, instance);
        if (instance == null) return;
        setIn(instance.getInput());
        setOut(instance.getOutput());
        setExceptions(instance.getSteps());
        setRequired(instance.isPure());
        setDeprecated(instance.isStable());
    }


    public static void validate(Operation node, Path2 location) {

        ElementBuilder.validate(node, location);
        // Either input or output may be null alone, but not both.
        if (node.getInput() == null && node.getOutput() == null) {
            throw new SchemaException("in and out are both null", location);
        }

        TypeRefValidator.validateType(node.getInput(), location.child("in"));

        TypeRefValidator.validateType(node.getOutput(), location.child("out"));

        // Null elements are rejected up front, so the loop below only sees non-null entries.
        Values.requireNoNullElements(node.getSteps(), location.child("exceptions"));
        int i = 0;
        Path2 e;
        // nonNullList lets a null exception list pass as empty.
        for (TypeReference exception: Values.nonNullList(node.getSteps())) {

            e = location.child("exceptions").child(i++);
            Values.requireNonNullValue( exception, e);
            TypeRefValidator.validateType(exception, e);
        }
    }


    public static void validateDefault(Operation node, Path2 location) {
        validateResolved(node, null, location);
    }


    public static void validateResolved(Operation node, ReferenceDirectory directory,
        Path2 location) {

        // A context stored on the node takes precedence over the caller's location; ROOT is used
        // when both are null.
        Path2 context
            = node.getContext() != null ?
            new Path2(node.getContext())
            : null;
        if (context == null) context = location;
        if (context == null) context = Path2.ROOT;

        ElementBuilder.validateWith(node, directory, context);

        TypeRefValidator.validateTypeResolved(node.getInput(), directory,
            context.child("in"));

        TypeRefValidator.validateTypeResolved(node.getOutput(), directory, context.child("out"));

        int i = 0;
        for (TypeReference exception: Values.nonNullList(node.getSteps())) {
            TypeRefValidator.validateTypeResolved(exception, directory,
                context.child("exceptions").child(i++) );
        }
    }


    /**
     * Routes the base reset through clearFields so the subclass fields are cleared too.
     */
    @Override
    public ElementBuilder reset()
    {
        return clearFields();
    }


}
