/*
 * A name and a list of strings; the setter stores the list it is given, and both are null until
 * set.
 */
package com.amazon.kfxconverter.results;

import java.util.List;

public class MessageBundle {

	private String name;

	private List<String> items;

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public List<String> getItems() {

		return items;
	}

	public void setItems(List<String> items) {

		this.items = items;
	}
}
