package com.amazon.semantic.model;

import com.amazon.semantic.context.SemanticContext;

/**
 * Methods has to be implemented if any class want to provide a facade for bi-directional conversion of semantics.
 *
 */
public interface SemanticConversion {
	
	/**
	 * Implementations may throw MappingException when no mapping exists.
	 */
	public YjSemanticInfo toYj(HtmlSemanticInfo htmlSemanticInfo, SemanticContext context);
	
	public HtmlSemanticInfo toHtml( YjSemanticInfo yjsemanticInfo , SemanticContext context);

}
