/*
 * Accumulates page-template bindings in call order, one per addEntry, each pairing a container
 * with its context type and styled node. getEntries returns the internal list itself, so callers
 * see later additions and can change it.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.floatlayout.PageTemplateBinding;
import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;

import java.util.ArrayList;
import java.util.List;

public class NavEntryCollector {
	private final List<PageTemplateBinding> entries;

	public NavEntryCollector() {
		entries = new ArrayList<PageTemplateBinding>();
	}

	public void addEntry(final Container2 container,
			final ContextType contextType, final StyledNode styledNode) {
		entries.add(new PageTemplateBinding(container, contextType, styledNode));
	}

	public List<PageTemplateBinding> getEntries() {
		return entries;
	}
}
