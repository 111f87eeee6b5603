/*
 * A result holding a name and one path, both set at construction.
 */
package com.amazon.kfxconverter.results;

public class FontResult extends ResultBase {

	private final String path;

	public FontResult(String name, String path) {

		super(name);
		this.path = path;
	}

	public String getPath() {

		return path;
	}
}
