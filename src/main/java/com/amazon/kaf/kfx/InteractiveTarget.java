/*
 * Gathers the settings of an interactive element: anchors for its normal, hover and focus states,
 * link data such as URL, title, target and action, display text such as label, icon and tooltip,
 * and the text, inline, block and overlay style targets it is attached to, with reset as a single
 * call over the whole object.
 */
package com.amazon.kaf.kfx;

/** <p>
 * An InteractiveTarget provides an interface to style targets that support interactive features.
 * </p>
 */
public interface InteractiveTarget {
	
	StyleEnums.InteractiveType getType();
	
	void setAnchor(final PageState anchor);
	
	void setHoverAnchor(final PageState anchor);
	
	void setFocusAnchor(final PageState anchor);
	
	void setUrl(final String url);
	
	void setTitle(final String title);
	
	void setTarget(final String target);
	
	void setAction(final String action);
	
	TextStyleTarget getTextTarget();
	
	InteractiveStyleTarget getInlineTarget();
	
	InteractiveStyleTarget getBlockTarget();
	
	InteractiveStyleTarget getOverlayTarget();
	
	NamedNode getNode();
	
	String getUrl();
	
	void setTextTarget(final TextStyleTarget target);

	void setLabel(final String label);

	void setIcon(final String icon);

	void setTooltip(final String tooltip);

	String getLabel();

	String getIcon();

	String getTooltip();

	void reset();

}
