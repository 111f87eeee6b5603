/*
 * Prints each visited value to standard output and overrides all fourteen overloads of
 * AbstractTypeVisitor, so no type reaches the SchemaException there. Each output is an empty line,
 * then two spaces, the result of r(), a type label with a double colon, and the value's text. For
 * example, an int 5 prints as "  <r>: Int::5", where <r> stands for whatever r() returns.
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

/**
 * Lists, structs and sexps are printed whole on one line; their children are not visited one by
 * one.
 */
public class DebugPrintVisitor extends AbstractTypeVisitor
{

    @Override
    public void visit(IonBlob ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Blob::" +
                ionElement);
    }

    @Override
    public void visit(IonBool ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Bool::" +
                ionElement);

    }

    @Override
    public void visit(IonClob ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Clob::" +
                ionElement);

    }

    /**
     * A datagram is also printed in one call, as its full text, rather than value by value.
     */
    @Override
    public void visit(IonDatagram ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Datagram::" +
                ionElement);
    }

    @Override
    public void visit(IonDecimal ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Decimal::" +
                ionElement);

    }

    @Override
    public void visit(IonFloat ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Float::" +
                ionElement);

    }

    @Override
    public void visit(IonInt ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Int::" +
                ionElement);

    }

    /**
     * The list's own text includes its elements, so nested values appear here without any visit of
     * their own.
     */
    @Override
    public void visit(IonList ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": List::" +
                ionElement);

    }

    @Override
    public void visit(IonNull ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Null::" +
                ionElement);

    }

    @Override
    public void visit(IonSexp ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Sexp::" +
                ionElement);

    }

    @Override
    public void visit(IonString ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": String::" +
                ionElement);

    }

    @Override
    public void visit(IonStruct ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Struct::" +
                ionElement);
    }

    @Override
    public void visit(IonSymbol ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Symbol::" +
                ionElement);
    }

    @Override
    public void visit(IonTimestamp ionElement) throws Exception
    {
        System.out.println("\n  " + ionElement.r() + ": Timestamp::" +
                ionElement);

    }

}
