package com.amazon.semantic.model;

import com.amazon.ab.semantic.SemanticModel;
import com.amazon.ab.semantic.YjSemanticModel;

/**
 * Interface to access the information present in the mapping file.
 *
 */
public interface SemanticTable {
	
	// get the yj equivalent of html key
	YjSemanticModel htmlToYjKey(SemanticModel semanticModel);
	// get the html equivalent of yj key.
	SemanticModel yjToHtmlKey(YjSemanticModel semanticIonModel);

}
