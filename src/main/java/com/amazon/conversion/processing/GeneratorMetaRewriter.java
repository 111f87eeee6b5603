/*
 * Overwrites the content attribute of every meta element whose content mentions a fixed generator
 * name, setting it to a fixed replacement name and leaving all other meta elements untouched.
 */
package com.amazon.conversion.processing;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GeneratorMetaRewriter extends PostProcessTask {
	
	private static final String META_TAG = "meta";
	private static final String CONTENT_ATTR = "content";
	private static final String GENERATOR_NAME = "Aspose.Words for Java";
	private static final String REPLACEMENT_NAME = "Example Publishing";
	
	public GeneratorMetaRewriter (Document document, String type, String language, String label, String filebase)
	{
		super (document, type, language, label, filebase);
	}
	
	@Override
	public void getWidth()
	{
		Elements nodes = document.getElementsByTag(META_TAG); 
		int size = nodes.size();
		for (int node=0; node < size; ++node)
		{
			Element metaTag = nodes.get(node);
			String value = metaTag.attr(CONTENT_ATTR);
			// This is a substring test, so content that holds the generator name among other text
			// is still replaced in full.
			if (value != null && value.contains(GENERATOR_NAME))
			{
				metaTag.attr(CONTENT_ATTR, REPLACEMENT_NAME);
			}
		}
	}
	
	
	
}
