/*
 * A result with a name and one path; EpubProcess passes its log file as the name.
 */
package com.amazon.kfxconverter.results;

public class LogResult extends ResultBase {

	private final String path;

	public LogResult(String name, String path) {

		super(name);
		this.path = path;
	}

	public String getPath() {

		return path;
	}
}
