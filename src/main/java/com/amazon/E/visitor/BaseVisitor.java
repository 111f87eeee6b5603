package com.amazon.E.visitor;

import com.amazon.schema.SchemaException;
import com.amazon.y.B;
import com.amazon.y.C;
import com.amazon.y.D;
import com.amazon.y.E;
import com.amazon.y.I;
import com.amazon.y.af;
import com.amazon.y.h_2;
import com.amazon.y.i_2;
import com.amazon.y.l;
import com.amazon.y.o;
import com.amazon.y.p;
import com.amazon.y.r;
import com.amazon.y.s;
import com.amazon.y.t;
import com.amazon.y.x;

/**
 * 
 * Base visitor which throws an exception for any value type
 * 
 *
 */
public abstract class BaseVisitor implements af {
    
    @Override
    public void a(h_2 o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(i_2 o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(l o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(o o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(p o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(r o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(s o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(t o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(x o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void b(B o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(C o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

    @Override
    public void a(E o) throws Exception {
        throw new SchemaException("No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }
    
    @Override
    public void a(D o) throws Exception {
        throw new SchemaException( "No parser for " + o + " of type " + o.p() + " at " + o.e() );
    }

	@Override
	public void a(I o) throws Exception {
        throw new SchemaException( "No parser for " + o + " of type " + o.p() + " at " + o.e() );
	}

}
