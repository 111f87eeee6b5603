/*
 * Converts between the key model read from the mapping table and the semantic info carried by a
 * document. forward builds a SEMANTIC_TYPE property whose string value is the model's prefix and
 * YJ semantic type joined by a dot; backward strips the property key's namespace from such a
 * string and rebuilds a key model. Each returns null when its input is missing.
 */
package com.amazon.semantic.mapper;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.ab.semantic.BookFormat;
import com.amazon.ab.semantic.YjSemanticModel;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.semantic.constants.NamespaceConstants;
import com.amazon.semantic.context.SemanticContext;
import com.amazon.semantic.model.SemanticInfoBase;
import com.amazon.semantic.model.YjSemanticInfo;

/**
 * YJ domain converter
 *
 */
public class YjSemanticMapper extends AbstractSemanticMapper {
	
	public YjSemanticMapper(BookFormat sourceType) {
		super(sourceType);
	}

	/**
	 * 
	 * @param yjSemanticModel object containing keys related to that used in YJ.
	 * @return corresponding {@link YjSemanticInfo}
	 */
	public YjSemanticInfo toYjInfo(YjSemanticModel yjSemanticModel,SemanticContext context) {

		// The value factory comes from the document model, so a missing context or document model
		// yields null instead of a partly built info.
		if(yjSemanticModel==null||context==null || context.getBookContext()==null) {
			return null;
		}
		DocumentModel layoutModel = context.getBookContext();
		String namespace =  yjSemanticModel.getPrefix();
		String semantic_type = yjSemanticModel.getYjSemanticType();
		PropertyValue2 yjPropertyValue = layoutModel.getValueFactory().createStringValue(joinKey(namespace,semantic_type));
		YjSemanticInfo yjSemInfo = new YjSemanticInfo(SemanticInfoBase.Direction.OUTPUT);
		yjSemInfo.setSemanticType(yjSemanticModel.getSemanticType()); 
		yjSemInfo.setYjPropertyKey(PropertyKey.SEMANTIC_TYPE);
		yjSemInfo.setYjPropertyValue(yjPropertyValue);
		return yjSemInfo;
	}

	/**
	 * 
	 * @param semanticInfo information contained in YJ 
	 * @return object model containing YJ keys corresponding to any semantic.
	 */
	public YjSemanticModel toYjKey(YjSemanticInfo semanticInfo,SemanticContext context) {
		 
		if(semanticInfo==null || semanticInfo.getYjPropertyKey()==null || semanticInfo.getYjPropertyValue()==null) {
			return null;
		}
		String namespace = semanticInfo.getYjPropertyKey().getNamespace();
		String semanticIonTypename =  semanticInfo.getYjPropertyValue().getType().getName();
		String whole_name = semanticInfo.getYjPropertyValue().getString();
		String local_name =  stripPrefix(whole_name,namespace);
		return new YjSemanticModel(null, NamespaceConstants.NAMESPACE_ATTRIBUTE, namespace, local_name, semanticIonTypename);
	}

	private static String joinKey(String namespace, String local_name) {
		// For example, prefix "ns" and type "title" give "ns.title", which stripPrefix turns back
		// into "title".
		return namespace+"."+local_name;
	}

	private static String stripPrefix(String whole_name, String namespace) {
		// replaceFirst reads the namespace as a regular expression and removes its first match,
		// and substring(1) then drops the separating dot; "ns.title" with "ns" gives "title", so
		// the value must hold at least one character after the namespace.
		return whole_name.replaceFirst(namespace, "").substring(1);
	}

	@Override
	public Object backward(Object forward, SemanticContext context) {
		return toYjKey((YjSemanticInfo) forward, context);
	}

	@Override
	public Object forward(Object backward, SemanticContext context) {
		return toYjInfo((YjSemanticModel) backward, context);
	}
	

}
