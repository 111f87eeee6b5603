/*
 * Describes a font by family, optional secondary family, absolute path, weight, style and stretch,
 * and reports its resource type as font. The two-argument constructor reuses the secondary family
 * as the path, so a null secondary family there fails the path check. Weight, style and stretch
 * start at NORMAL, and each setter rejects null, so those three getters never return null. Family,
 * secondary family and path have no setters and are fixed after construction.
 */
package com.amazon.content.resource;

import annotation.NonNull;

import com.amazon.book.model.ContentItemBase;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;
import com.amazon.document.model.enums.ResourceType;

public final class FontResource extends ContentItemBase implements FontDescriptor{
    private FontStretch stretch;
    private FontStyle style;
    private FontWeight weight;
    private String family;
    private String secondaryFamily;
    private String absolutePath;
    
    
    /**
     * Uses the secondary family as the absolute path as well.
     */
    public FontResource(String aFamily, String aSecondaryFamily){
    	// A null aSecondaryFamily reaches the path check and throws with the aAbsolutePath
    	// message.
    	this(aFamily, aSecondaryFamily, aSecondaryFamily);
    }

    /**
     * Weight, style and stretch start out as NORMAL.
     */
    public FontResource(final @NonNull String aFamily, final String aSecondaryFamily, final @NonNull String aAbsolutePath){
    	
        if (aFamily == null) {
            throw new NullPointerException("aFontFamily is marked non-null but is null");
        }
        if (aAbsolutePath == null) {
            throw new NullPointerException("aAbsolutePath is marked non-null but is null");
        }

        family = aFamily;
        // The only argument allowed to be null, so getSecondaryFamily may return null.
        secondaryFamily = aSecondaryFamily;
        absolutePath = aAbsolutePath;
        
    	// These defaults describe a plain font until setStretch, setStyle or setWeight changes
    	// them.
    	stretch = FontStretch.NORMAL;
    	style = FontStyle.NORMAL;
    	weight = FontWeight.NORMAL;
    	
    }

	/**
	 * @param fontWeight non-null font weight
	 */
	@Override
	public void setWeight(final @NonNull FontWeight fontWeight) {
        if (fontWeight == null) {
            throw new NullPointerException("aFontWeight is marked non-null but is null");
        }
		weight = fontWeight;
		
	}
	
	/**
	 * @param fontStretch non-null font stretch
	 */
	@Override
	public void setStretch(final @NonNull FontStretch fontStretch) {
        if (fontStretch == null) {
            throw new NullPointerException("aFontStretch is marked non-null but is null");
        }
		stretch = fontStretch;
		
	}
	/**
	 * @param fontStyle non-null font style
	 */
	@Override
	public void setStyle(final @NonNull FontStyle fontStyle) {
        if (fontStyle == null) {
            throw new NullPointerException("aFontStyle is marked non-null but is null");
        }
		style = fontStyle;
		
	}
	@Override
	public String getFamily() {
		return family;
	}
	@Override
	public FontWeight getWeight() {
		return weight;
	}
	@Override
	public String getSecondaryFamily() {
		return secondaryFamily;
	}
	@Override
	public String getAbsolutePath() {
		return absolutePath;
	}

	@Override
	public FontStretch getStretch() {
		return stretch;
	}
	@Override
	public FontStyle getStyle() {
		return style;
	}

    @Override
    public ResourceType getType() {
        // Constant for every instance, regardless of family or path.
        return ResourceType.FONT_RESOURCE;
    }

}
