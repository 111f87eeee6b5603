package com.amazon.semantic.model;

/**
 * Each conversion holder provide the semantic type
 *
 */
public interface SemanticTypeHolder {
	
	/**
	 * Implementations may throw when the holder is an input object.
	 */
	public SemanticType getSemanticType();

}
