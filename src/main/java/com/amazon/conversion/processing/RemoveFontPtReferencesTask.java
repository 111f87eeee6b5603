/*
 * Deletes point-based font-size declarations from style attributes, but only on nodes whose entire
 * style value matches ConversionConstants.fontSizeStylePattern; other styles are left as they are.
 */
package com.amazon.conversion.processing;

import java.util.regex.Matcher;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;

public class RemoveFontPtReferencesTask extends PostProcessTask {
    
    public RemoveFontPtReferencesTask(Document document, String writingMode, String language2, String label, String filePath) {
        super(document, writingMode, language2, label, filePath);
    }

    @Override
    public void getWidth() {
        NodeVisitor cleaner = new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node.hasAttr("style")) {
                    String styleAttributeValue = node.attr("style");
                    Matcher fontSizePointMatcher = ConversionConstants.fontSizeStylePattern.matcher(styleAttributeValue);
                    // matches() requires the whole value to fit the pattern, unlike find().
                    if (fontSizePointMatcher.matches()) {
                        // Removes each font-size:<number>pt with an optional semicolon and
                        // trailing spaces; for example font-size:12pt; color:red becomes
                        // color:red.
                        String finalStyle = styleAttributeValue.replaceAll("font-size:([0-9]*\\.?[0-9]*)pt;? *", "");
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
