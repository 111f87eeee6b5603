/*
 * A result with a fixed path and a count that stays 0 until setCount is called.
 */
package com.amazon.kfxconverter.results;

public class CountResult extends ResultBase {

	private final String path;

	private int count;

	public CountResult(String name, String path) {

		super(name);
		this.path = path;
	}

	public String getPath() {

		return path;
	}

	public void setCount(int count) {

		this.count = count;
	}

	public int getCount() {

		return count;
	}
}
