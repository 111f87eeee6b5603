package com.amazon.semantic.mapper;

import com.amazon.ab.semantic.BookFormat;
import com.amazon.ab.semantic.SemanticModel;
import com.amazon.ab.semantic.YjSemanticModel;
import com.amazon.semantic.context.SemanticContext;
import com.amazon.semantic.model.SemanticTable;

/**
 * This class is used to create lookups between html ( epub & {@link SemanticModel} and yj domains ({@link YjSemanticModel}
 * These mapping keys are used by {@link YjSemanticMapper} and {@link HtmlSemanticMapper} to finally convert between the domains.
 *
 */
public class HtmlYjKeyMapper extends AbstractSemanticMapper {

	private SemanticTable keyTable;

	public HtmlYjKeyMapper(BookFormat sourceType) {
		super(sourceType);
		// Each key mapper reads the mapping source once, at construction.
		keyTable = new SemanticTableImpl(sourceType);
	}

	/**
	 * 
	 * @param semantic to be mapped to an YJ equivalent. Semantic here refers to the model
	 *   containing the epub:type value present in the html.
	 * @return yj equivalent if one exists in the mapping file.
	 */
	public YjSemanticModel htmlToYjKey(SemanticModel semantic, SemanticContext context) {
		// The context is not used. Lookup depends only on the key.
		return keyTable.htmlToYjKey(semantic);
	}

	/**
	 * 
	 * @param semanticIonKey the object containing info like namespace and prefix which is 
	 *  present in the YJ domain
	 * @return the corresponding html model that is then converted to epub:type.
	 */
	public SemanticModel yjToHtmlKey(YjSemanticModel semanticIonKey, SemanticContext context) {
		return keyTable.yjToHtmlKey(semanticIonKey);
	}

	@Override
	public Object backward(Object forward, SemanticContext context) {
		return yjToHtmlKey((YjSemanticModel) forward, context);
	}

	@Override
	public Object forward(Object backward, SemanticContext context) {
		return htmlToYjKey((SemanticModel) backward, context);
	}

}
