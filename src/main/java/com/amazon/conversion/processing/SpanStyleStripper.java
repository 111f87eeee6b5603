/*
 * For Japanese content only, removes every webkitRotatePattern match from the inline style of each
 * span. It does this in one depth-first pass over the document.
 */
package com.amazon.conversion.processing;

import java.util.regex.Matcher;

import com.amazon.conversion.common.ConversionConstants;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public class SpanStyleStripper extends PostProcessTask {
	private static final Logger LOG = LogManager.getLogger(SpanStyleStripper.class);
	
    public SpanStyleStripper(Document document, String writingMode, String sourceFormat, String contentId, String newDirection) {
        super(document, writingMode, sourceFormat, contentId, newDirection);
    }

    @Override
    public void getWidth() {
        // An exact, case-sensitive check on the inherited language2 field. Any other value,
        // including null, leaves the document untouched.
        if (!"JA".equals(language2))
        	return;

		NodeTraversor.traverse(new NodeVisitor() {
			@Override
			public void head(Node node, int depth) {
				String nodeName = node.nodeName();
				
				if ((node instanceof Element) && nodeName.equals(ConversionConstants.TAG_SPAN)) {
					String style = node.attr(ConversionConstants.ATTR_STYLE);
					
					// This ConversionConstants is written fully qualified because the imported
					// class of the same simple name already takes that name.
					Matcher matcher = com.amazon.docx.postprocess.ConversionConstants.webkitRotatePattern.matcher(style);
					if (matcher.find()) {
						Element element = (Element)node;
						// replaceAll resets the matcher and removes every match, not only the one
						// find located. A style left empty stays on the span as an empty
						// attribute.
						element.attr(ConversionConstants.ATTR_STYLE, matcher.replaceAll(""));
					}
				}
			}

			@Override
			public void tail(Node node, int depth) {							
			}
		}, document);
    }
}
