/*
 * Base for transformers that turn one HTML style declaration into HTML element styles and
 * document-model properties. It holds the declaration, its mapping, the model with its value
 * factory, the style context, and a container that is set after construction. Subclasses implement
 * the two abstract methods and read these protected fields directly.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.List;

public abstract class StyleTransformer {
	
	protected HtmlStyleInfo styleInfo;
	protected StyleMapping styleMapping;
	protected DocumentModel documentModel;
	protected ValueFactory valueFactory;
	
	// add StyleContext to determine what kind of mapping to do
	protected StyleContext styleContext;
    /**
     * Not set by the constructor; setContainer must be called before subclass code that reads it,
     * such as MarginAutoTransformer.getElementStyles.
     */
    protected Container2 container;

    public StyleTransformer(HtmlStyleInfo styleInfo, StyleMapping styleMapping, DocumentModel documentModel, StyleContext styleContext) {
        this.styleInfo = styleInfo;
        this.styleMapping = styleMapping;
        this.documentModel = documentModel;
        // valueFactory stays null when no model is given, so subclasses that build values need a
        // non-null model.
        if (this.documentModel != null) {
            this.valueFactory = this.documentModel.getValueFactory();
        }
        this.styleContext = styleContext;
    }
    
    public abstract List<ElementStyle> getElementStyles() throws MappingException;
    
    public abstract List<StyledProperty> getStyledProperties() throws MappingException;

    public Container2 getContainer() {
		return container;
	}

	public void setContainer(Container2 c) {
		this.container = c;
	}
	
	
}
