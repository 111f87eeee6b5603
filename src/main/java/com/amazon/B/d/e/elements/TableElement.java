/*
 * A table container that also keeps a list of ContentRef column formats beside its children.
 * addItem appends, setItems replaces the contents in place, and getItems returns the live list.
 * Its visitor walk is gated by visitGroup: accepted visitors walk the contents through
 * ContentTraverser, and every input visitor then answers canVisitGroup for the result. clear()
 * resets the children and the subtype but keeps the column formats.
 */
package com.amazon.B.d.e.elements;

import com.amazon.book.model.ContentRef;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * {@link ContainerElement} that represents a table
 */
public class TableElement extends BaseContainer implements ItemHolder {
	
	/**
	 * Final and created once, so every list handed out by getItems stays this table's list for its
	 * whole life.
	 */
	private final List<ContentRef> columnFormats;
	
	public TableElement(){
		columnFormats = new ArrayList<ContentRef>();
	}
	
	@Override
	public ElementType2 getContainerType() {
		return ElementType2.TABLE;
	}
	
	@Override
	public void addItem(final @NonNull ContentRef aColumnFormat) {
		// Appends at the end; the same ContentRef may be added more than once.
		columnFormats.add(aColumnFormat);
	}

	@Override
	public List<ContentRef> getItems() {
		// Not a copy: changes made through the returned list show up in the table.
		return columnFormats;
	}

	@Override
	public List<Boolean> filter(final @NonNull List<Visitor> aVisitors,
			final @NonNull VisitedRegistry aVisitorContext) {
		List<Visitor> headerAcceptedVisitors = new ArrayList<>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// Only visitors returning true take part in the traversal.
			if(visitor.visitGroup(this)){
				headerAcceptedVisitors.add(visitor);
			}
		}
		ContentTraverser headerTraverser = new ContentTraverser(this, aVisitorContext);
		headerTraverser.traverse(headerAcceptedVisitors);
		
		List<Boolean> result = new ArrayList<Boolean>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// Every input visitor gets one result entry, in input order.
			result.add(visitor.canVisitGroup(this));
		}
		return result;						
 	}

	@Override
	public void clear() {
		children.clear();
		// Set directly because setContainerSubType refuses EMPTY after a kind is fixed;
		// columnFormats is not touched here.
		containerSubType = ContentKind.EMPTY;
	}
	
	@Override
	public void setItems(final List<ContentRef> aColFormats) {
		// Replaces the contents in place, keeping the same list instance that getItems()
		// may already have handed out. Passing the list returned by getItems() empties it
		// first.
		columnFormats.clear();
		// A null argument makes addAll throw NullPointerException after the list has already been
		// emptied.
		columnFormats.addAll(aColFormats);
	}
}
