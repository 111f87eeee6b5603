package com.amazon.templates.text;

import com.amazon.template.convert.Semantics;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

/**
 * Applies the text rules of a Kindle Template to the HTML made from a document that uses one:
 * the text of each element whose semantic (its epub:type) is set in capitals is upper-cased.
 * A document without a template is left as it is.
 */
public class TemplateTextExpander {

    private static final String EPUB_TYPE = "epub:type";

    public void expand(File htmlFile, String templateName) throws IOException {
        // Null, empty or whitespace-only names mean no template, and the file is not even read.
        if (StringUtils.isBlank(templateName)) {
            return;
        }
        // Read as UTF-8 whatever the file declares, and written back as UTF-8 below.
        Document document = Jsoup.parse(htmlFile, StandardCharsets.UTF_8.name());
        boolean changed = false;
        for (Element element : document.getElementsByAttribute(EPUB_TYPE)) {
            if (!Semantics.isAllCapsType(element.attr(EPUB_TYPE))) {
                continue;
            }
            // getAllElements includes the element itself, so its own text and that of every
            // descendant is changed.
            for (Element inner : element.getAllElements()) {
                for (TextNode text : inner.textNodes()) {
                    // toUpperCase uses the default locale, so the result can depend on the
                    // platform's locale.
                    text.text(text.text().toUpperCase());
                    changed = true;
                }
            }
        }
        // The file is rewritten only when some text was changed.
        if (changed) {
            // Pretty printing would add whitespace between inline elements and change the text
            // shown.
            document.outputSettings().prettyPrint(false);
            FileUtils.writeStringToFile(htmlFile, document.outerHtml(), StandardCharsets.UTF_8);
        }
    }
}
