package com.amazon.adapter.common.metadata;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for copying data-amzn-meta attributes of a styled node to the container property map.
 */
public class MetadataCopier {
	/**
	 * This map is built in a static initializer that runs before the string constants below are
	 * declared. It still gets their values, because compile-time constant strings are inlined.
	 */
	private static final Map<String, PropertyKey> METADATA_KEY_MAP = Collections
			.unmodifiableMap(new HashMap<String, PropertyKey>() {
				{
					put(TITLE_KEY, PropertyKey.CONTENT_METADATA_TITLE);
					put(AUTHOR_KEY, PropertyKey.CONTENT_METADATA_AUTHOR);
					put(PRODUCT_ASINS_KEY, PropertyKey.CONTENT_METADATA_ASIN);
					put(TYPE_KEY, PropertyKey.CONTENT_METADATA_TYPE);
				}
			});
	
	private static final String TITLE_KEY = "data-amzn-meta-title";
	private static final String AUTHOR_KEY = "data-amzn-meta-author";
	private static final String PRODUCT_ASINS_KEY = "data-amzn-meta-productasins";
	private static final String TYPE_KEY = "data-amzn-meta-type";	

	/**
	 * For all the attributes in the StyledNode, write the VALID attributes into the container's property map.
	 * 
	 * @param container
	 *            -Container to which you want to write the metadata to
	 * @param styledNode
	 *            -StyledNode that contains data-amzn-meta-* property
	 * @param renderContext
	 *            -RenderContext
	 */
	public static void copyMetadata(Container2 container, StyledNode styledNode, RenderContext renderContext) {
		Map<String, String> attributeMap = styledNode.getAttributes();

		// A node without attributes leaves the container untouched.
		if (attributeMap == null || attributeMap.entrySet() == null) {
			return;
		}

		Map<PropertyKey, String> metadata = new HashMap<PropertyKey, String>();
		DocumentModel documentModel = renderContext.getBookContext().getDocumentHandle();

		for (Map.Entry<String, String> entry : attributeMap.entrySet()) {
			// Only the four data-amzn-meta keys are copied, and each maps to a fixed property key;
			// every other attribute is ignored.
			if (METADATA_KEY_MAP.containsKey(entry.getKey())) {
				metadata.put(METADATA_KEY_MAP.get(entry.getKey()), entry.getValue());
			}

		}

		// The values are gathered first so that the property value is created and attached only
		// when at least one key matched.
		writeMetadata(metadata, container, documentModel);

	}

	/**
	 * Write the metadata map to the container
	 * @param metadata metadata map 
	 * @param container container to write to 
	 * @param documentModel document model to get property table from 
	 */
	private static void writeMetadata(Map<PropertyKey, String> metadata, Container2 container,
			DocumentModel documentModel) {
		//no metadata found 
		if(metadata == null || metadata.isEmpty())
		{
			return;
		}
		
		PropertyValue2 propertyValue = documentModel.getValueFactory().createEmptyValue();
		// Every entry is set on this one composite value, which is then attached whole to the
		// container's debug info under CONTENT_METADATA_VALUES.
		PropertyMap propertyMap = propertyValue.getComposite();

		for (Map.Entry<PropertyKey, String> entry : metadata.entrySet()) {
			PropertyValue2 data = documentModel.getValueFactory().createStringValue(entry.getValue());
			propertyMap.setProperty(entry.getKey(), data);
		}
		container.getDebugInfo().setProperty(PropertyKey.CONTENT_METADATA_VALUES, propertyValue);
	}

}
