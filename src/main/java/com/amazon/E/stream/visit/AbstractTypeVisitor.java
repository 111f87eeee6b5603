/*
 * Base visitor in which each visit overload, one per Ion value type, throws a SchemaException
 * naming the value, the result of its p() and the result of its e(). Subclasses override only the
 * types they accept, so a value of any type left alone fails with an error instead of being
 * ignored.
 */
package com.amazon.E.stream.visit;

import com.amazon.ion.IonBlob;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonClob;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonNull;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.ValueVisitor;
import com.amazon.schema.SchemaException;

public abstract class AbstractTypeVisitor implements ValueVisitor
{
    /**
     * The message is built by string concatenation, so the full text of the value goes into it,
     * however large the value is.
     */
    @Override
    public void visit(IonBlob ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonBool ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonClob ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    /**
     * Datagrams are rejected like every other type, so a subclass meant to receive a whole
     * datagram must override this one too.
     */
    @Override
    public void visit(IonDatagram ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonDecimal ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonFloat ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonInt ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    /**
     * Only the list itself is reported; nothing here visits its elements, so a subclass that
     * accepts lists has to walk them on its own.
     */
    @Override
    public void visit(IonList ionList)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionList + " of type " + ionList.p() +
                " at " + ionList.e());
    }


    @Override
    public void visit(IonNull ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonSexp ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonString ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonSymbol ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    /**
     * Structs are rejected the same way; a subclass must override this to accept them, and the
     * message embeds every field of the struct.
     */
    @Override
    public void visit(IonStruct ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }


    @Override
    public void visit(IonTimestamp ionElement)
            throws Exception
    {

        throw new SchemaException("No parser for " + ionElement + " of type " + ionElement.p() +
                " at " + ionElement.e());
    }
}
