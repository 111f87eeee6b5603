/*
 * A result with a name and one path; KfxProcess passes its log file and the expected book.kdf
 * path.
 */
package com.amazon.kfxconverter.results;

public class ReportResult extends ResultBase {

	private final String path;

	public ReportResult(String name, String path) {

		super(name);
		this.path = path;
	}

	public String getPath() {

		return path;
	}
}
