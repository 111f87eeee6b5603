package com.amazon.kaf.kfx;

/**
 * A ParagraphElementApi is a container element or text extent within a text block. 
 */
public interface ParagraphElementApi {
	
    /**
     * Get the text block type/purpose.
     * @return
     */
	StyleEnums.TextBlockKind getType();

	/**
	 * getTextKind, getKind and getBlockKind all return getType(). An implementation only needs to
	 * supply getType.
	 */
	default StyleEnums.TextBlockKind getTextKind() { return getType(); }

	default StyleEnums.TextBlockKind getKind() { return getType(); }

	default StyleEnums.TextBlockKind getBlockKind() { return getType(); }
	
    /**
     * The parent content container
     * @return
     */
	ParagraphElementApi getParagraph();

	/**
	 * getParent and getParagraphElement both return getParagraph().
	 */
	default ParagraphElementApi getParent() { return getParagraph(); }

	default ParagraphElementApi getParagraphElement() { return getParagraph(); }

	/**
	 * The ParagraphElementApi as an TextElementApi.
	 * @return
	 */
	TextElementApi getElement();

	/**
	 * getEncoded, getContent, getTextElement and asTextElement all forward to getElement, so they
	 * yield the same result.
	 */
	default TextElementApi getEncoded() { return getElement(); }

	default TextElementApi getContent() { return getElement(); }

	default TextElementApi getTextElement() { return getElement(); }

	default TextElementApi asTextElement() { return getElement(); }
	
	/**
	 * The ParagraphElementApi as an EmbeddedElementApi.
	 * @return
	 */
	EmbeddedElementApi getEmbeddedElement();

	/**
	 * getLeaf, getOwner and asEmbeddedElement all return getEmbeddedElement().
	 */
	default EmbeddedElementApi getLeaf() { return getEmbeddedElement(); }

	default EmbeddedElementApi getOwner() { return getEmbeddedElement(); }

	default EmbeddedElementApi asEmbeddedElement() { return getEmbeddedElement(); }
	
	/**
	 * Dispose of any document related resources.
	 */
	void dispose();

}
