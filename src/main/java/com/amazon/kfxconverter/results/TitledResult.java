/*
 * Takes the report path first and the name second, and sets the report path at construction.
 */
package com.amazon.kfxconverter.results;

public class TitledResult extends ResultBase {

	public TitledResult(String reportPath, String name) {

		super(name);

		this.setReportPath(reportPath);
	}
}
