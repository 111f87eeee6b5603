/*
 * An asset result holding a name, a source path and a target path, all set at construction.
 */
package com.amazon.kfxconverter.results;

public class AssetResult extends ResultBase {

	private final String source;

	private final String target;

	public AssetResult(String name, String source, String target) {

		super(name);
		this.source = source;
		this.target = target;
	}

	public String getSource() {

		return source;
	}

	public String getTarget() {

		return target;
	}
}
