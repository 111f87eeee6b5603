/*
 * A result with only the name and report path from ResultBase.
 */
package com.amazon.kfxconverter.results;

public class EmptyResult extends ResultBase {

	public EmptyResult(String name) {

		super(name);
	}
}
