/*
 * Gives every link whose rel attribute equals stylesheet a CSS type: any type that
 * JsoupUtils.isCssMimeType rejects is replaced with text/css.
 */
package com.amazon.html.cleaner.steps;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.amazon.epub.clean.JsoupUtils;

public class StylesheetTypeFixer implements CleanupStep {
    private static final String LINK_TAG = "link";
    private static final String REL_ATTR = "rel";
    private static final String STYLESHEET_VALUE = "stylesheet";
    private static final String TYPE_ATTR = "type";
    private static final String TEXT_CSS_VALUE = "text/css";

    @Override
    public void clean(HtmlDocument htmlDocument) {
        String selector = LINK_TAG + "[" + REL_ATTR + "=" + STYLESHEET_VALUE + "]";
        Elements links = htmlDocument.getDocument().select(selector);

        for (Element link : links) {
            // A missing type attribute reads as an empty string and goes through the same check.
            String typeAttr = link.attr(TYPE_ATTR);
            if (!JsoupUtils.isCssMimeType(typeAttr)) {
                link.attr(TYPE_ATTR,TEXT_CSS_VALUE);
            }
        }
    }
}
