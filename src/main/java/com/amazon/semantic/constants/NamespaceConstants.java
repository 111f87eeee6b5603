package com.amazon.semantic.constants;

/**
 * constants required to examine namespace in semantic ion
 *
 */
public class NamespaceConstants {
	
	/**
	 * Attribute name put into every YJ key that YjSemanticMapper builds.
	 */
	public static final String NAMESPACE_ATTRIBUTE = "namespace";

	private NamespaceConstants() {

	}
}
