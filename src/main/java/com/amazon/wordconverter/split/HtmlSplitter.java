/*
 * Parses an HTML file with jsoup and groups its body's child nodes into runs at page-break styles
 * or mbp:pagebreak elements. Each run is written as its own part beside the input, and the input
 * is then deleted. Two passes share a map from each id or anchor name to the part that first holds
 * it: the first builds every part and fills the map, and the second rewrites in-page links through
 * it. The NCX is relinked through the same map, and the returned OpfSpec names the parts and the
 * toc page.
 */
package com.amazon.wordconverter.split;

import com.amazon.epub.opf.OpfSpec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;

/**
 * Splits the HTML made from a Word document into one file a page, at the page breaks among the
 * children of its body (NAME_1.html, NAME_2.html, ... beside it, the original removed). Links
 * and the table of contents (NAME.ncx) are pointed at the part that holds their target.
 */
public final class HtmlSplitter {

    /**
     * Both patterns are searched with find() in the raw style attribute, ignoring letter case, so
     * the declaration may sit among other declarations.
     */
    private static final Pattern BREAK_BEFORE = Pattern.compile("(page-break-before|break-before)\\s*:\\s*(always|page)", Pattern.CASE_INSENSITIVE);
    private static final Pattern BREAK_AFTER = Pattern.compile("(page-break-after|break-after)\\s*:\\s*(always|page)", Pattern.CASE_INSENSITIVE);
    private static final String TOC_ANCHOR = "toc";
    private static final String START_ANCHOR = "start";

    private HtmlSplitter() {
    }

    /**
     * The table of contents written beside the HTML (same name, .ncx), or null when there is none.
     */
    public static File findCoverFile(String htmlAbsPath) {
        File ncx = new File(FilenameUtils.removeExtension(htmlAbsPath) + ".ncx");
        return ncx.isFile() ? ncx : null;
    }

    /**
     * Splits the file and gives the spec of the book made of its parts; a file without page breaks
     * stays whole.
     */
    public static OpfSpec split(String htmlAbsPath) throws IOException {
        File htmlFile = new File(htmlAbsPath);
        Document document = Jsoup.parse(htmlFile, StandardCharsets.UTF_8.name());
        // Trace: body children p, p(style break-before: page), p give groups [p] and [p2, p3]; a
        // break-after style closes the group with its own element in it.
        List<List<Node>> groups = new ArrayList<List<Node>>();
        List<Node> current = new ArrayList<Node>();
        for (Node child : new ArrayList<Node>(document.body().childNodes())) {
            // hasContent keeps a blank group from being emitted when the first child breaks
            // before, or when a break-before follows a break-after.
            if (child instanceof Element && breaksBefore((Element) child) && hasContent(current)) {
                groups.add(current);
                current = new ArrayList<Node>();
            }
            current.add(child);
            if (child instanceof Element && BREAK_AFTER.matcher(((Element) child).attr("style")).find()) {
                groups.add(current);
                current = new ArrayList<Node>();
            }
        }
        // Blank text after the last break is dropped, but an empty body still yields one group, so
        // the single-file path below runs.
        if (hasContent(current) || groups.isEmpty()) {
            groups.add(current);
        }

        OpfSpec spec = new OpfSpec();
        spec.setFileName(htmlAbsPath);
        File ncxFile = findCoverFile(htmlAbsPath);
        if (ncxFile != null) {
            spec.setNcxPath(ncxFile.getAbsolutePath());
        }
        if (groups.size() < 2) {
            spec.setPages(Arrays.asList(htmlAbsPath));
            spec.setTocPath(htmlAbsPath);
            spec.setStartIncluded(hasAnchor(document.body(), START_ANCHOR));
            return spec;
        }

        String baseName = FilenameUtils.getBaseName(htmlFile.getName());
        List<String> pages = new ArrayList<String>();
        Map<String, String> anchorPages = new HashMap<String, String>();
        List<Document> parts = new ArrayList<Document>();
        for (int i = 0; i < groups.size(); i++) {
            // Cloning the document keeps the head in every part; the group's nodes are cloned too,
            // since they still belong to the parsed document.
            Document part = document.clone();
            part.body().empty();
            for (Node node : groups.get(i)) {
                part.body().appendChild(node.clone());
            }
            String partName = baseName + "_" + (i + 1) + ".html";
            // For a duplicated id or name the first part wins; an element with both id and name is
            // registered under both.
            for (Element anchor : part.body().select("[id], a[name]")) {
                anchorPages.putIfAbsent(anchor.hasAttr("id") ? anchor.id() : anchor.attr("name"), partName);
                if (anchor.hasAttr("id") && anchor.hasAttr("name")) {
                    anchorPages.putIfAbsent(anchor.attr("name"), partName);
                }
            }
            parts.add(part);
            pages.add(new File(htmlFile.getParentFile(), partName).getAbsolutePath());
        }

        // Defaults to the first part; any later part with a toc anchor replaces it, so the last
        // such part wins.
        String tocPage = pages.get(0);
        for (int i = 0; i < parts.size(); i++) {
            String partName = new File(pages.get(i)).getName();
            // Runs only after all anchors are mapped, so a link may point to a later part: #ch3 in
            // NAME_1.html becomes NAME_2.html#ch3 when ch3 is there; same-part or unknown targets
            // stay.
            for (Element link : parts.get(i).select("a[href^=#]")) {
                String target = anchorPages.get(link.attr("href").substring(1));
                if (target != null && !target.equals(partName)) {
                    link.attr("href", target + link.attr("href"));
                }
            }
            if (hasAnchor(parts.get(i).body(), TOC_ANCHOR)) {
                tocPage = pages.get(i);
            }
            parts.get(i).outputSettings().escapeMode(Entities.EscapeMode.xhtml);
            FileUtils.writeStringToFile(new File(pages.get(i)), parts.get(i).outerHtml(), StandardCharsets.UTF_8);
        }
        // The input is deleted only after every part has been written.
        FileUtils.deleteQuietly(htmlFile);
        if (ncxFile != null) {
            relinkNcx(ncxFile, htmlFile.getName(), anchorPages);
        }

        spec.setPages(pages);
        spec.setTocPath(tocPage);
        String tocName = new File(tocPage).getName();
        // The start anchor counts as included only when the part holding it is also the toc page.
        spec.setStartIncluded(tocName.equals(anchorPages.get(START_ANCHOR)));
        return spec;
    }

    private static boolean breaksBefore(Element element) {
        // An element also breaks before when its first child element carries the break-before
        // style.
        return BREAK_BEFORE.matcher(element.attr("style")).find() || "mbp:pagebreak".equals(element.tagName())
            || (element.childrenSize() > 0 && BREAK_BEFORE.matcher(element.child(0).attr("style")).find());
    }

    private static boolean hasContent(List<Node> nodes) {
        for (Node node : nodes) {
            if (node instanceof Element || !node.outerHtml().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnchor(Element body, String name) {
        return body.getElementById(name) != null || !body.select("a[name=" + name + "]").isEmpty();
    }

    /** Points the entries of the table of contents at the parts that now hold their targets. */
    private static void relinkNcx(File ncxFile, String htmlName, Map<String, String> anchorPages) throws IOException {
        Document ncx = Jsoup.parse(FileUtils.readFileToString(ncxFile, StandardCharsets.UTF_8), "", Parser.xmlParser());
        for (Element content : ncx.select("content[src]")) {
            String src = content.attr("src");
            int hash = src.indexOf('#');
            String file = hash < 0 ? src : src.substring(0, hash);
            // Entries naming another file are skipped; a bare fragment is taken as pointing into
            // the split HTML.
            if (!file.isEmpty() && !file.equals(htmlName)) {
                continue;
            }
            String target = hash < 0 ? null : anchorPages.get(src.substring(hash + 1));
            // Example: book.html#ch2 with ch2 in book_3.html becomes book_3.html#ch2; book.html,
            // or a fragment no part holds, goes to book_1.html, keeping any fragment.
            content.attr("src", (target != null ? target : firstPart(htmlName)) + (hash < 0 ? "" : src.substring(hash)));
        }
        ncx.outputSettings().prettyPrint(false);
        FileUtils.writeStringToFile(ncxFile, ncx.outerHtml(), StandardCharsets.UTF_8);
    }

    private static String firstPart(String htmlName) {
        return FilenameUtils.getBaseName(htmlName) + "_1.html";
    }
}
