/*
 * Represents an HR marker element that has no children of its own. filter reports each visitor's
 * visitDivider answer without any traversal, and clear has no state to reset.
 */
package com.amazon.B.d.e.elements;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Represents horizontal rule, hr.
 */
public final class HorizontalRule extends Container implements MarkerContainer {

	@Override
	public ElementType2 getContainerType() {
		return ElementType2.HR;
	}

    @Override
    public List<Boolean> filter(@NonNull final List<Visitor> aVisitors, @NonNull final VisitedRegistry aVisitorContext )
    {
        // One Boolean per visitor, in the same order as aVisitors; an empty visitor list gives an
        // empty result.
        final List<Boolean> results = new ArrayList<Boolean>( aVisitors.size() );
        for ( final Visitor visitor : aVisitors)
        {
            results.add( visitor.visitDivider(this));
        }
        return results;
    }

    @Override
    public void clear(){

    }

}
