package com.amazon.semantic.mapper;

import com.amazon.ab.semantic.BookFormat;
import com.amazon.ab.semantic.SemanticModel;
import com.amazon.semantic.constants.EpubConstants;
import com.amazon.semantic.context.SemanticContext;
import com.amazon.semantic.model.HtmlSemanticInfo;
import com.amazon.semantic.model.SemanticInfoBase;
import com.amazon.semantic.model.SemanticType;

import java.util.Objects;

/**
 * Html domain converter
 *
 */
public class HtmlSemanticMapper extends AbstractSemanticMapper {

	public HtmlSemanticMapper(BookFormat sourceType) {
		super(sourceType);
	}

	/**
	 * 
	 * @param info semantic information which tell what orignal semantic formats
	 * like epub will represent this semantic information (encapsulated in {@link HtmlSemanticInfo})
	 * @return {@link SemanticModel} which in turn is used as part of mapping to get
	 * semantic in yj domain.
	 */
	public SemanticModel toHtmlKey(HtmlSemanticInfo info, SemanticContext context) {
		if (Objects.isNull(info)) {
			return null;
		}
		SemanticModel semantic = null;
		// For any format other than EPUB the result is null, so conversion fails with
		// NO_YJ_MAPPING.
		if (getSourceType() == BookFormat.EPUB) {
			semantic = buildHtmlKey(info);
		}
		return semantic;
	}

	private SemanticModel buildHtmlKey(HtmlSemanticInfo info) {
		String representationValue = null;
		if(info.getValue(BookFormat.EPUB)!=null) {
			representationValue=info.getValue(BookFormat.EPUB);
		}
		// The representation is always "epub". The value may be null when the info holds no EPUB
		// value.
		return new SemanticModel(null, EpubConstants.EPUB_TYPE_VALUE, representationValue);
	}

	/**
	 * 
	 * @param htmlModel which gives the information about what is the semantic representation
	 * of the format that we are mapping to.
	 * @return exact semantic information.
	 */
	public HtmlSemanticInfo toSemanticInfo(SemanticModel htmlModel, SemanticContext context) {
		if (Objects.isNull(htmlModel)) {
			return null;
		}
		HtmlSemanticInfo semantic = null;
		if (getSourceType() == BookFormat.EPUB) {
			semantic = buildSemanticInfo(htmlModel);
		}
		return semantic;

	}

	private HtmlSemanticInfo buildSemanticInfo(SemanticModel htmlModel) {
		String representation = htmlModel.getRepresentation();
		SemanticType semanticType = htmlModel.getSemanticType();
		String representation_value = htmlModel.getRepresentationValue();
		// Built as OUTPUT so that its semantic type can be set and read.
		HtmlSemanticInfo hsem = new HtmlSemanticInfo(SemanticInfoBase.Direction.OUTPUT);
		hsem.setSemanticType(semanticType);
		// Only "epub" representations carry a value. Others produce info with a semantic type and
		// no value.
		if (representation.equals(EpubConstants.EPUB_TYPE_VALUE)) {
			hsem.setValue(representation_value);
		}
		return hsem;
	}

	@Override
	public Object backward(Object forward, SemanticContext context) {
		return toSemanticInfo((SemanticModel) forward, context);
	}

	@Override
	public Object forward(Object backward, SemanticContext context) {
		return toHtmlKey((HtmlSemanticInfo) backward, context);

	}
}
