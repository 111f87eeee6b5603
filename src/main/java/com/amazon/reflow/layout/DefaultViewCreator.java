/*
 * Builds a traversal object for each kind of document node. Each factory method throws a
 * NullPointerException on a null argument, then pairs the argument with its matching traverser
 * type and a newly created VisitedRegistryImpl. Because each returned traverser gets its own
 * registry instance, no registry state carries over between calls.
 */
package com.amazon.reflow.layout;

import com.amazon.book.factory.VisitorProvider;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.DocumentTraverser;
import com.amazon.document.model.visitor.ElementTraverser;
import com.amazon.document.model.visitor.LayoutTraverser;
import com.amazon.document.model.visitor.PageTraverser;
import com.amazon.document.model.visitor.VisitedRegistryImpl;
import com.amazon.document.model.visitor.Visitable;

import lombok.NonNull;

public final class DefaultViewCreator implements VisitorProvider {

	@Override
	public Visitable createFromBook(@NonNull DocumentModel book) {
		if (book == null) {
			throw new NullPointerException("aDocument is marked non-null but is null");
		}
		// A DocumentModel maps to DocumentTraverser. The methods below follow the same pattern,
		// each with its own traverser type.
		return new DocumentTraverser(book, new VisitedRegistryImpl());
	}

	@Override
	public Visitable createFromCollection(@NonNull ReadingOrder collection) {
		if (collection == null) {
			throw new NullPointerException("aReadingOrder is marked non-null but is null");
		}
		return new PageTraverser(collection, new VisitedRegistryImpl());
	}

	@Override
	public Visitable createFromSection(@NonNull Section section) {
		if (section == null) {
			throw new NullPointerException("aSection is marked non-null but is null");
		}
		return new LayoutTraverser(section, new VisitedRegistryImpl());
	}

	@Override
	public Visitable createFromItem(@NonNull ContentNode item) {
		if (item == null) {
			throw new NullPointerException("aStoryLine is marked non-null but is null");
		}
		// A ContentNode is handled by ElementTraverser.
		return new ElementTraverser(item, new VisitedRegistryImpl());
	}

	@Override
	public Visitable createFromContainer(@NonNull Container2 container) {
		if (container == null) {
			throw new NullPointerException("aContainer is marked non-null but is null");
		}
		return new ContentTraverser(container, new VisitedRegistryImpl());
	}
}
