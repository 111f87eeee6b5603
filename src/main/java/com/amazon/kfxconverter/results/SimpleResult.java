/*
 * A result with only the name and report path from ResultBase.
 */
package com.amazon.kfxconverter.results;

public class SimpleResult extends ResultBase {

	public SimpleResult(String name) {

		super(name);
	}
}
