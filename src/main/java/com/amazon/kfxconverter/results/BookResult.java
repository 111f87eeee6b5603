/*
 * Groups a header AssetResult and a body LocationMapResult; both stay null until their setters are
 * called, and the name is fixed.
 */
package com.amazon.kfxconverter.results;

public class BookResult extends ResultBase {

	private AssetResult header;

	private LocationMapResult body;

	public BookResult(String name) {

		super(name);
	}

	public AssetResult getHeader() {

		return header;
	}

	public void setHeader(AssetResult header) {

		this.header = header;
	}

	public LocationMapResult getBody() {

		return body;
	}

	public void setBody(LocationMapResult body) {

		this.body = body;
	}
}
