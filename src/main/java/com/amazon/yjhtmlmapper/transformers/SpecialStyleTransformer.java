/*
 * Adds a mapping context and a raw Set, shared with the caller, to the base transformer state.
 * MarginAutoTransformer looks up and removes HtmlStyleInfo entries in that set.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.Set;

public abstract class SpecialStyleTransformer extends StyleTransformer {
	protected final MappingContext context;
	/**
	 * A raw type, so entries are compared by their own equals when subclasses call contains or
	 * remove.
	 */
	protected final Set set;

	public SpecialStyleTransformer(HtmlStyleInfo styleInfo, StyleMapping styleMapping, DocumentModel documentModel, StyleContext styleContext, Set set, MappingContext context) {
		super(styleInfo, styleMapping, documentModel, styleContext);
		this.context = context;
		this.set = set;
	}
}
