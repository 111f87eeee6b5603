/*
 * Ordered, growable collection of garbage records; getItems returns the live list, which callers
 * change in place.
 */
package com.amazon.text.validation;

import java.util.ArrayList;

public class GarbageList {
	private ArrayList<GarbageInfo> items;

	public GarbageList() {
		this.items = new ArrayList<GarbageInfo>();
	}

	public void add(GarbageInfo item) {
		this.items.add(item);
	}

	/**
	 * @return the items
	 */
	public ArrayList<GarbageInfo> getItems() {
		return items;
	}

}
