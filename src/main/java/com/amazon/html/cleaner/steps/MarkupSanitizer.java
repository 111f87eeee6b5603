package com.amazon.html.cleaner.steps;

import static com.amazon.conversion.errors.MessageCode.EPUB_PROCESSOR_GENERAL_INFO;

import com.amazon.epub.clean.EpubConstants;
import com.amazon.epub.clean.EpubFileUtils;
import com.amazon.epub.clean.JsoupUtils;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class MarkupSanitizer implements CleanupStep {

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    private static final String eventHandlerPrefix = "on";
    private static final String javascriptPrefix = "javascript:";
    private static final String vbscriptPrefix = "vbscript:";
    private static final char schemeSeparator = ':';
    private static final String queryOrFragmentPattern = "[?#]";

    @Override
    public void clean(HtmlDocument htmlDocument) {
        Document document = htmlDocument.getDocument();

        removeDisallowedTags(document);

        for (Element meta : document.select("meta[http-equiv]")) {
            if (meta.attr("http-equiv").trim().equalsIgnoreCase("refresh")) {
                meta.remove();
            }
        }

        for (Element style : document.select("style")) {
            if (containsScriptMarkup(style.data())) {
                style.remove();
                logger.info(EPUB_PROCESSOR_GENERAL_INFO, "Removed mutation-XSS weaponized <style> element revealing a JavaScript executor in file " + FilenameUtils.getName(htmlDocument.getPath()));
                htmlDocument.getReport().incrementMxssRemovedCount();
            }
        }
    }

    private static void removeDisallowedTags(Document document) {
        Map<String, Integer> removedCounts = new TreeMap<>();
        int retainedSvgEmbeds = 0;
        Elements disallowedElements = new Elements();

        for (Element element : document.getAllElements()) {
            String localName = JsoupUtils.getLocalName(element);
            if (!EpubConstants.BLOCKED_ELEMENTS.contains(localName)) {
                continue;
            }
            if ("embed".equals(localName) && isSvgEmbed(element)) {
                retainedSvgEmbeds++;
                continue;
            }

            disallowedElements.add(element);
            removedCounts.merge(localName, 1, Integer::sum);
        }

        disallowedElements.remove();

        for (Map.Entry<String, Integer> entry : removedCounts.entrySet()) {
            logger.info(EPUB_PROCESSOR_GENERAL_INFO, "Removed " + entry.getValue() + " <" + entry.getKey() + "> tag(s)");
        }
        if (retainedSvgEmbeds > 0) {
            logger.info(EPUB_PROCESSOR_GENERAL_INFO, "Retained " + retainedSvgEmbeds + " <" + "embed" + "> tag(s) referencing an in-epub SVG");
        }
    }

    // Only relative references without a scheme that point at an .svg file count as in-epub SVG embeds.
    private static boolean isSvgEmbed(Element element) {
        String src = EpubFileUtils.toForwardSlashes(element.attr("src").replaceAll("[\\s\\u0000-\\u001F]", ""));
        if (src.isEmpty() || src.indexOf(schemeSeparator) >= 0 || src.startsWith("/")) {
            return false;
        }
        String path = src.split(queryOrFragmentPattern, 2)[0];
        return "svg".equalsIgnoreCase(FilenameUtils.getExtension(path));
    }

    private boolean containsScriptMarkup(String markup) {
        if (markup == null || markup.isEmpty()) {
            return false;
        }

        Document fragment = Jsoup.parse(markup, "", Parser.htmlParser());
        for (Element element : fragment.getAllElements()) {
            if (EpubConstants.BLOCKED_ELEMENTS.contains(JsoupUtils.getLocalName(element))) {
                return true;
            }
            for (Attribute attribute : element.attributes()) {
                if (attribute.getKey().toLowerCase(Locale.ENGLISH).startsWith(eventHandlerPrefix)) {
                    return true;
                }

                String attributeValue = attribute.getValue() == null
                        ? ""
                        : attribute.getValue().toLowerCase(Locale.ENGLISH).replaceAll("[\\s\\u0000-\\u001F]", "");
                if (attributeValue.startsWith(javascriptPrefix) || attributeValue.startsWith(vbscriptPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
