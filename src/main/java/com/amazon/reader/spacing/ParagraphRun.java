/*
 * Holds one run's map from containers to the property keys recorded for them, plus the first and
 * last container of that run.
 */
package com.amazon.reader.spacing;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParagraphRun
{
	private final Map<Container2, List<PropertyKey>> entriesByProperty = new HashMap<Container2, List<PropertyKey>>();
	private Container2 firstProperty;
	private Container2 lastProperty;

	public ParagraphRun(Map<Container2, List<PropertyKey>> newEntries,
			            Container2 first,
			            Container2 last)
	{
		// The map is copied into this object's own HashMap, but each key list stays the caller's
		// same List instance.
		for (Map.Entry<Container2, List<PropertyKey>> entry: newEntries.entrySet())
		{
			entriesByProperty.put(entry.getKey(), entry.getValue());
		}

		firstProperty = first;
		lastProperty = last;
	}

	public Container2 getLastProperty()
	{
		return lastProperty;
	}

	public void setLastProperty(Container2 lastProperty)
	{
		this.lastProperty = lastProperty;
	}

	public Map<Container2, List<PropertyKey>> getEntriesByProperty()
	{
		// Returns the internal map itself, so changes made by the caller alter this run.
		return entriesByProperty;
	}

	public Container2 getFirstProperty() {
		return firstProperty;
	}

	public void setFirstProperty(Container2 firstProperty) {
		this.firstProperty = firstProperty;
	}
}
