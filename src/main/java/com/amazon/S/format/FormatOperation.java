package com.amazon.S.format;

import com.amazon.S.builder.MethodBuilder;
import com.amazon.schema.Operation;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

import java.util.ListIterator;

/**
 *  A Operation that is based on an existing Operation, but within the context
 *  of a format.  Annotation lookups fall back to the underlying operation.
 */
public class FormatOperation extends Operation
{
    //========================================================================
    // Instance Variables
    //========================================================================

    /**
     *  The format of this operation
     */
    protected final SdlFormat format;

    /**
     *  The underlying Operation of this operation
     */
    protected final Operation operation;

    //========================================================================
    // Methods
    //========================================================================

    /**
     *  Get the format of the operation
     */
    public SdlFormat getTargetFormat()
    {
        // The format this operation belongs to.
        return format;
    }

    /**
     *  Get the base operation
     */
    public Operation getOperation()
    {
        // The generic operation this one was derived from.
        return operation;
    }

    //========================================================================
    // Annotation Methods
    //========================================================================

    /**
     *  Get an annotation value
     */
    public IonValue findValue(String annotation)
    {
        // Annotations are looked up on this operation, then on the base operation. The prefixed
        // name is tried on both before the plain name.
        return format.findValue(annotation, this, operation);
    }

    /**
     *  Get a string annotation value
     */
    public String getStringValue(String annotation)
    {
        // Throws ClassCastException if the value found is not a string.
        return format.getStringValue(annotation, this, operation);
    }

    /**
     *  Get an integer annotation value
     */
    public Integer getIntegerValue(String annotation)
    {
        // Throws ClassCastException if the value found is not an integer.
        return format.getIntegerValue(annotation, this, operation);
    }

    /**
     *  Get a boolean annotation value
     */
    public Boolean getBooleanValue(String annotation)
    {
        // Throws ClassCastException if the value found is not a boolean.
        return format.getBooleanValue(annotation, this, operation);
    }

    //========================================================================
    // Constructor
    //========================================================================

    /**
     *  FormatOperation constructor
     */
    protected FormatOperation(MethodBuilder builder, SdlFormat format, Operation operation)
    {
        // The builder fills in the operation's state before the format and base operation are
        // stored.
        super(builder);

        this.format    = format;
        this.operation = operation;
    }

    //========================================================================
    // Static Constructor
    //========================================================================

    /**
     *  Create a new operation from a base operation.
     */
    static Operation create(SdlFormat format, Operation base, Operation operation)
    {
        // Ensure that the operation is initialized
        if (operation == null) operation = Operation.INSTANCE;

        // Initialize the builder from the base operation
        MethodBuilder b = new MethodBuilder(base.getScope(), base);

        // Set the format
        b.setFormat(format);

        // Normalize the input
        b.setIn(
            FormatConverter.convert(format, b.getIn(), operation.getInput()));

        // Normalize the output
        b.setOut(
            FormatConverter.convert(format, b.getOut(), operation.getOutput()));

        // Normalize the exceptions
        if (b.getExceptions() != null)
        {
            // Exceptions are paired with the counterpart's exceptions by position. When the
            // counterpart list is shorter, the remaining exceptions are converted with a null
            // basis.
            ListIterator<TypeReference> it = b.getExceptions().listIterator();
            // nonNullList lets a counterpart with no exception list be treated as an empty one.
            ListIterator<TypeReference> ir = Values.nonNullList(operation.getSteps()).listIterator();
            while (it.hasNext())
            {
                TypeReference e = it.next();
                TypeReference r = null;
                if (ir.hasNext()) r = ir.next();
                // Each exception is replaced in place, so the list keeps its order and length.
                it.set(
                    FormatConverter.convert(format, e, r));
            }
        }

        // Remove all annotations
        b.clearAnnotations();

        // Inherit annotations from the operation
        if (operation != null)
        {
            // The result carries only the counterpart's annotations, because the ones copied from
            // the base were cleared above.
            b.addAnnotations(operation.getAnnotations());
        }

        // Create the operation
        return format.cacheOperation(b, base);
    }
}
