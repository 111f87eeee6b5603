/*
 * Common surface of style targets: an InlineElementType kind, a linked StyleNode, values keyed by
 * KfxSymbol, with hasValue testing one against an expected value, and label, role, title,
 * description and id strings. Only setId declares KafException.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * Shared base for style targets.
 * </p>
 */
public interface StyleTarget {
	
	StyleEnums.InlineElementType getKind();
	
	void setNode(final StyleNode node);
	
	boolean hasValue(final KfxSymbol property, final PropertyValueApi expect);
	
	PropertyValueApi getValue(final KfxSymbol property);
	
	void clear();
	
	StyleNode getNode();
	
	void setLabel(final String label);
	
	void setRole(final String role);
	
	void setTitle(final String title);
	
	void setDescription(final String desc);
	
	String getDescription();
	
	String getTitle();
	
	String getRole();
	
	String getLabel();

	String getId();

	void setId(final String id) throws KafException;

}
