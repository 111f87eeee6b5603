/*
 * Rewrites every element's attributes in a parsed document and numbers each element through the
 * shared CleanerReport. Object data attributes are moved aside, attribute names are cut down to
 * valid characters, and values that parse as XML markup are entity-escaped. Attributes whose names
 * start with "on" are then dropped. The file path goes into the report before any element is
 * numbered, so that file's entry holds the first id given to its elements. Names are sanitized
 * before handlers are removed, so a name such as "1onclick" is first cut to "onclick" and then
 * dropped.
 */
package com.amazon.html.cleaner.steps;

import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import com.amazon.epub.clean.JsoupUtils;

public class AttributeSanitizer implements CleanupStep {
    @Override
    public void clean(HtmlDocument htmlDocument) {
        CleanerReport report = htmlDocument.getReport();
        report.recordHtmlName(htmlDocument.getPath());

        // getAllElements includes the document root itself, which assignSourceId skips by its
        // #document node name.
        Elements elements = htmlDocument.getDocument().getAllElements();
        for (Element element : elements) {
            if (JsoupUtils.getLocalName(element).equals("object")) {
                moveAttribute(element, "data", "data-amazn-data-attr");
            }

            sanitizeAttributeNames(element);
            removeEventHandlers(element);
            report.assignSourceId(element);
        }
    }

    private void moveAttribute(Element element, String sourceAttr, String targetAttr) {
        while (element.hasAttr(sourceAttr)) {
            // Any value the target attribute already has is overwritten by the source value.
            element.attr(targetAttr, element.attr(sourceAttr));
            element.removeAttr(sourceAttr);
        }
    }

    private void removeEventHandlers(Element element) {
        Iterator<Attribute> it =  element.attributes().iterator();
        while (it.hasNext()) {
            String key = it.next().getKey();
            // Matching ignores case, so names such as onClick and ONLOAD are removed along with
            // every other name that has this prefix.
            if (key.toLowerCase().startsWith("on")) {
                it.remove();
            }
        }
    }

    private void escapeAttributeMarkup(Attribute attribute) {
        String attributeValue =  attribute.getValue();
        // The XML parser yields child elements only when the value holds element markup; for
        // example "<b>x</b>" gives one child and is escaped to "&lt;b&gt;x&lt;/b&gt;".
        Boolean containsMarkup = !(Jsoup.parse(attributeValue, Parser.xmlParser())).children().isEmpty();
        if (containsMarkup) {
            String safeValue = Entities.escape(attributeValue);
            attribute.setValue(safeValue);
        }
    }

    private void sanitizeAttributeNames(Element element) {
        String validNameRegex = "^[a-zA-Z_][a-zA-Z0-9-_:.]*$";
        Attributes sanitizedAttrs = new Attributes();

        Iterator<Attribute> it = element.attributes().iterator();

        while (it.hasNext()) {
            Attribute attr = it.next();
            // Escaping happens before the value is read below, so the rebuilt attribute carries
            // the escaped value.
            escapeAttributeMarkup(attr);
            String name = attr.getKey();
            String value = attr.getValue();
            if (name.matches(validNameRegex)) {
                sanitizedAttrs.add(name, value);
                continue;
            }

            // An invalid name is split at invalid characters: for "x$y" with value "v", the name
            // starts at "x", "x" is added with an empty value when "$" is reached, and the final
            // "y" keeps "v". A name with no letter or underscore, such as "123", is dropped
            // entirely.
            int charIndex = 0;
            char[] chars = name.toCharArray();
            while (charIndex < chars.length && !isValidNameStart(chars[charIndex])) {
                charIndex++;
            }

            StringBuilder judicialName = new StringBuilder();
            while (charIndex < chars.length) {
                if (isValidNameChar(chars[charIndex])) {
                    judicialName.append(chars[charIndex]);
                } else if (judicialName.length() > 0) {
                    sanitizedAttrs.add(judicialName.toString(), "");
                    judicialName.setLength(0);
                }
                charIndex++;
            }

            if (judicialName.length() > 0) {
                sanitizedAttrs.add(judicialName.toString(), value);
            }
        }

        // All of the element's attributes are replaced, so only names that passed or were rebuilt
        // above remain.
        element.clearAttributes();
        element.attributes().addAll(sanitizedAttrs);
    }

    private Boolean isValidNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == ':';
    }

    private Boolean isValidNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }
}
