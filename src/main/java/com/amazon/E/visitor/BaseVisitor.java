/*
 * Default ValueVisitor in which each visit method throws SchemaException with a message built from
 * the value and its p() and e() results. Subclasses override only the value kinds they accept, so
 * any other kind that reaches them fails with an exception instead of being ignored. In this
 * document, SchemaVisitor overrides the symbol, struct and list methods. Blobs, bools, clobs,
 * datagrams, decimals, floats, ints, nulls, sexps, strings and timestamps still reach these
 * throws.
 */
package com.amazon.E.visitor;

import com.amazon.schema.SchemaException;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.ValueVisitor;
import com.amazon.ion.IonBlob;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonClob;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonNull;

/**
 * 
 * Base visitor which throws an exception for any value type
 * 
 *
 */
public abstract class BaseVisitor implements ValueVisitor {
    
    @Override
    public void a(IonBlob o) throws Exception {
        // Each method declares throws Exception, so callers of the visitor must handle or
        // propagate a checked exception even though these bodies throw only SchemaException.
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonBool o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonClob o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonDatagram o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonDecimal o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonFloat o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonInt o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonList o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonNull o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    /**
     * The sexp method is named b, unlike the others named a, so a subclass that accepts sexps must
     * override b.
     */
    @Override
    public void b(IonSexp o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonString o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(IonSymbol o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }
    
    /**
     * Overridden by SchemaVisitor, which registers and validates the struct instead of throwing.
     */
    @Override
    public void a(IonStruct o) throws Exception {
        throw new SchemaException( "No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

	@Override
	public void a(IonTimestamp o) throws Exception {
        throw new SchemaException( "No parser for " + o + " of type " + o.p() + " at " + o.e() );
	}

}
