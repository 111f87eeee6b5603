/*
 * Rewrites the font-family declarations inside every style attribute. A node keeps its font only
 * if its nearest ancestor with an epub:type maps to a semantic, and the font is extended with a
 * generic family when TemplateProperties knows one. Under a first-paragraph semantic only dropcap
 * nodes keep it. Everywhere else the declaration is deleted.
 */
package com.amazon.conversion.processing;

import java.util.regex.Matcher;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;
import com.amazon.template.convert.Semantics;
import com.amazon.template.convert.TemplateProperties;

public class RemoveFontFamilyReferencesTask extends PostProcessTask {
    
    public RemoveFontFamilyReferencesTask(Document document, String writingMode, String language2, String label, String filePath) {
        super(document, writingMode, language2, label, filePath);
    }

    @Override
    public void getWidth() {
        NodeVisitor cleaner = new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node.hasAttr("style")) {
                    boolean applyFont = false;
                    // The search starts at the parent, so the node's own epub:type does not count,
                    // and only the closest ancestor carrying the attribute is consulted.
                    Node ptr = node.parent();
                    // Find a node up the ancestor chain that has an epub:type attribute
                    while (ptr != null && !ptr.hasAttr("epub:type")) {
                        ptr = ptr.parent();
                    }
                    // If an epub:type node is found
                    if (ptr != null) {
                    	// Get the semantic that applies to the ptr (:epub:type)
                    	String semantic = Semantics.findSemanticByEpubType(ptr.attr("epub:type"));
                    	// If a corresponding semantic is found
                    	if (semantic != null) {
                    		// Set applyFont as true as the semantic is found 
                    		applyFont = true;
                    		
                    		// For a first-paragraph semantic, apply the font style only to drop-cap nodes
                    		if (Semantics.isFirstParagraph(semantic) && !node.hasAttr("dropcap"))
                            {
                               	applyFont = false;
                            }
                    	}
                    }
                    
                    String styleAttributeValue = node.attr("style");
                    // Styles without a match are left untouched, even when applyFont is false.
                    Matcher fontFamilyMatcher = ConversionConstants.fontFamilyPattern.matcher(styleAttributeValue);
                    if (fontFamilyMatcher.find()) {
                        String replVal = "";
                        if (applyFont) {
                            // Group 1 of the first match only; every match is later replaced with
                            // this same value.
                            String fontFamily = fontFamilyMatcher.group(1);
                            String genericFamily = TemplateProperties.getGenericFamily(fontFamily);
                            if (genericFamily != null) {
                                // For example, if getGenericFamily maps font F to serif, the
                                // replacement becomes font-family:F,serif; otherwise it is just
                                // font-family:F;.
                                fontFamily = fontFamily + "," + genericFamily;
                            }
                            replVal = "font-family:" + fontFamily + ";";
                        }
                        // replaceAll recompiles the pattern from its string form and treats
                        // replVal as a replacement string, in which the dollar sign and backslash
                        // are special.
                        String finalStyle = styleAttributeValue.replaceAll(ConversionConstants.fontFamilyPattern.toString(), replVal);
                        node.attr("style", finalStyle);
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
            }
        };
        NodeTraversor.traverse(cleaner, document);
    }
}
