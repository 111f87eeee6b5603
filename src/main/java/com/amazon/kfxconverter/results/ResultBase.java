/*
 * The name is fixed at construction, while reportPath starts null and is set later, as the process
 * classes do only when a report file exists.
 */
package com.amazon.kfxconverter.results;

abstract public class ResultBase {

	private final String name;

	private String reportPath = null;

	public ResultBase(String name) {

		this.name = name;
	}

	public String getName() {

		return name;
	}

	public void setReportPath(String path) {

		reportPath = path;
	}

	public String getReportPath() {

		return reportPath;
	}
}
