/*
 * Iterates the top-level values of an Ion stream one at a time and dispatches each to a visitor.
 */
package com.amazon.E.stream;

import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.validation.ValidationException;
import com.amazon.E.visitor.BaseVisitor;

import java.io.InputStream;
import java.util.Iterator;

/**
 * Walks through the top-level values of an Ion stream and passes each of them to the
 * visitor passed in.
 */
public class IonStreamWalker
{

    /**
     * Does not close the stream, so the caller keeps ownership of it. Processing stops at the
     * first value whose visit fails.
     */
    public static void walk(InputStream ionStream,
                            IonSystem ionSystem,
                            BaseVisitor action)
            throws ValidationException
    {
        if (ionStream == null)
        {
            throw new ValidationException("Input stream null");
        }

        Iterator<IonValue> itr = ionSystem.a(ionStream);

        while (itr.hasNext())
        {
            IonValue value = itr.next();
            try
            {
                // Any exception from the visitor, checked or runtime, is wrapped in a
                // ValidationException that keeps the cause and names the failing value, so callers
                // handle one exception type.
                value.accept(action);
            }
            catch (Exception ioeE)
            {
                throw new ValidationException("Error iterating through values at " + value, ioeE);
            }
        }
    }

}
