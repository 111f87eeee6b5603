package com.amazon.content.resource;

import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;

/**
 * Describes a font resource by its family, weight, style and stretch.
 */
public interface FontDescriptor extends ContentItem  {

	/**
	 * @return the font family name
	 */
	public String getFamily();
	 
	/**
	 * @return the font weight
	 */
	public FontWeight getWeight(); 
	/**
	 * Sets the font weight.
	 */
	public void setWeight(FontWeight fontWeight);
	
	/**
	 * @return the font stretch
	 */
	public FontStretch getStretch();
	/**
	 * Sets the font stretch.
	 */
	public void setStretch(FontStretch fontStretch);
	
	/**
	 * @return the font style
	 */
	public FontStyle getStyle();
	/**
	 * Sets the font style.
	 */
	public void setStyle(FontStyle fontStyle);
	
	/**
	 * @return the secondary font family
	 */
	@Deprecated
	public String getSecondaryFamily();

	
	/**
	 * Location of the font data.
	 */
	public String getAbsolutePath();

}
