package com.amazon.B.d.e.elements;

/**
 * Identifies the source node that an image container was made from.
 */
public class NodeInfo {

	/**
	 * Null until setId is called.
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(final String aId) {
		this.id = aId;
	}
}
