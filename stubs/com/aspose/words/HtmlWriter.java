/* Stand-in for Aspose.Words: writes the document as HTML. Headings ("heading N" styles or outline
 * levels) become h1-h6, numbered and bulleted paragraphs ol/ul lists, tables tables, the rest p;
 * bold, italic, underline, strike, super- and subscript, fonts, alignment, hyperlinks, breaks and
 * images are kept. Images go to files beside the HTML ("name.001.png"), to the stream a resource
 * callback gives, or, when saving to a stream, into the HTML as data. */
package com.aspose.words;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class HtmlWriter {

    private static final Pattern HEADING = Pattern.compile("(?i)heading\\s*([1-9])");

    private final ca doc;
    private final gq options;
    private final File file;
    private final StringBuilder html = new StringBuilder();
    private final Deque<String> lists = new ArrayDeque<>();
    private String listId = "";
    private int images;

    HtmlWriter(ca doc, gq options, File file) {
        this.doc = doc;
        this.options = options;
        this.file = file;
    }

    void write() throws Exception {
        Files.write(file.toPath(), render().getBytes(StandardCharsets.UTF_8));
    }

    void write(OutputStream out) throws Exception {
        out.write(render().getBytes(StandardCharsets.UTF_8));
    }

    private String render() throws Exception {
        String title = doc.l().E();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" />");
        if (title != null) {
            html.append("<title>").append(escape(title)).append("</title>");
        }
        html.append("</head><body>\n");
        blocks(doc.el);
        closeLists(0);
        return html.append("</body></html>\n").toString();
    }

    private void blocks(Element parent) throws Exception {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !CompositeNode.W.equals(n.getNamespaceURI())) {
                continue;
            }
            Element e = (Element) n;
            switch (e.getLocalName()) {
                case "p": paragraph(new Paragraph(doc, e)); break;
                case "tbl": table(e); break;
                case "sdt": case "sdtContent": case "ins": case "customXml": blocks(e); break;
                default: break;
            }
        }
    }

    private void paragraph(jJ p) throws Exception {
        Element pPr = CompositeNode.child(p.el, "pPr");
        Element stylePPr = CompositeNode.child(p.A().el, "pPr");
        Element numPr = CompositeNode.child(pPr, "numPr") != null ? CompositeNode.child(pPr, "numPr") : CompositeNode.child(stylePPr, "numPr");
        String numId = CompositeNode.val(CompositeNode.child(numPr, "numId"));
        String align = new String[] {"", "center", "right", "justify", "justify"}[Math.min(p.x().b(), 4)];
        String style = align.isEmpty() ? "" : " style=\"text-align:" + align + "\"";
        if (numId != null && !numId.equals("0")) {
            String ilvl = CompositeNode.val(CompositeNode.child(numPr, "ilvl"));
            int level = ilvl == null ? 0 : Integer.parseInt(ilvl);
            String tag = "bullet".equals(numberFormat(numId, level)) ? "ul" : "ol";
            if (!numId.equals(listId)) {
                closeLists(0);
                listId = numId;
            }
            closeLists(level + 1);
            while (lists.size() < level + 1) {
                lists.push(tag);
                html.append('<').append(tag).append('>');
            }
            html.append("<li").append(style).append('>');
            inline(p.el);
            html.append("</li>\n");
            return;
        }
        closeLists(0);
        String tag = "p";
        Matcher heading = HEADING.matcher(String.valueOf(p.A().a()));
        String outline = CompositeNode.val(CompositeNode.child(pPr, "outlineLvl"));
        outline = outline != null ? outline : CompositeNode.val(CompositeNode.child(stylePPr, "outlineLvl"));
        if (heading.matches()) {
            tag = "h" + Math.min(6, Integer.parseInt(heading.group(1)));
        } else if (outline != null && Integer.parseInt(outline) < 9) {
            tag = "h" + Math.min(6, Integer.parseInt(outline) + 1);
        }
        html.append('<').append(tag).append(style).append('>');
        int length = html.length();
        inline(p.el);
        if (html.length() == length) {
            html.append("&#xa0;");
        }
        html.append("</").append(tag).append(">\n");
    }

    private String numberFormat(String numId, int level) {
        if (doc.numbering == null) {
            return null;
        }
        String abstractId = null;
        NodeList nums = doc.numbering.getElementsByTagNameNS(CompositeNode.W, "num");
        for (int i = 0; i < nums.getLength(); i++) {
            Element num = (Element) nums.item(i);
            if (numId.equals(num.getAttributeNS(CompositeNode.W, "numId"))) {
                abstractId = CompositeNode.val(CompositeNode.child(num, "abstractNumId"));
            }
        }
        NodeList abstracts = doc.numbering.getElementsByTagNameNS(CompositeNode.W, "abstractNum");
        for (int i = 0; i < abstracts.getLength(); i++) {
            Element definition = (Element) abstracts.item(i);
            if (!definition.getAttributeNS(CompositeNode.W, "abstractNumId").equals(abstractId)) {
                continue;
            }
            NodeList levels = definition.getElementsByTagNameNS(CompositeNode.W, "lvl");
            for (int j = 0; j < levels.getLength(); j++) {
                Element lvl = (Element) levels.item(j);
                if (String.valueOf(level).equals(lvl.getAttributeNS(CompositeNode.W, "ilvl"))) {
                    return CompositeNode.val(CompositeNode.child(lvl, "numFmt"));
                }
            }
        }
        return null;
    }

    private void closeLists(int depth) {
        while (lists.size() > depth) {
            html.append("</").append(lists.pop()).append(">\n");
        }
        if (depth == 0) {
            listId = "";
        }
    }

    private void inline(Element parent) throws Exception {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !CompositeNode.W.equals(n.getNamespaceURI())) {
                continue;
            }
            Element e = (Element) n;
            switch (e.getLocalName()) {
                case "r": run(new Run(doc, e)); break;
                case "hyperlink":
                    String target = doc.target(e.getAttributeNS(lx.R, "id"));
                    String anchor = e.getAttributeNS(CompositeNode.W, "anchor");
                    html.append("<a href=\"").append(escape(target != null ? target.substring("word/".length()) : "#" + anchor)).append("\">");
                    inline(e);
                    html.append("</a>");
                    break;
                case "ins": case "smartTag": case "fldSimple": case "sdt": case "sdtContent": inline(e); break;
                default: break;
            }
        }
    }

    /**
     * This stub writes only the font name and the bold, italic, underline, strike, superscript and
     * subscript marks; Aspose.Words also writes font size and colour as CSS, which this stub
     * drops.
     */
    private void run(ld r) throws Exception {
        Font font = r.K();
        String[][] marks = {{"b", "b"}, {"i", "i"}, {"u", "u"}, {"strike", "s"}};
        StringBuilder open = new StringBuilder();
        StringBuilder close = new StringBuilder();
        String name = font.z();
        if (name != null && !name.isEmpty()) {
            name = doc.aw() == null ? name : doc.aw().substitute(name);
            open.append("<span style=\"font-family:'").append(escape(name)).append("'\">");
            close.insert(0, "</span>");
        }
        for (String[] mark : marks) {
            if (font.on(mark[0])) {
                open.append('<').append(mark[1]).append('>');
                close.insert(0, "</" + mark[1] + ">");
            }
        }
        String vertical = CompositeNode.val(CompositeNode.child(CompositeNode.child(r.el, "rPr"), "vertAlign"));
        if ("superscript".equals(vertical) || "subscript".equals(vertical)) {
            String tag = vertical.substring(0, 3);
            open.append('<').append(tag).append('>');
            close.insert(0, "</" + tag + ">");
        }
        html.append(open);
        for (Node n = r.el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !CompositeNode.W.equals(n.getNamespaceURI())) {
                continue;
            }
            switch (n.getLocalName()) {
                case "t": html.append(escape(n.getTextContent())); break;
                case "tab": html.append('\t'); break;
                case "br": case "cr": html.append("<br />"); break;
                case "drawing": image(new lx(doc, (Element) n)); break;
                default: break;
            }
        }
        html.append(close);
    }

    private void image(lx shape) throws Exception {
        ImageData data = shape.aE();
        byte[] bytes = data == null ? null : data.e();
        if (bytes == null) {
            return;
        }
        String part = doc.target(shape.el.getElementsByTagNameNS(lx.A, "blip").item(0) == null ? null
                : ((Element) shape.el.getElementsByTagNameNS(lx.A, "blip").item(0)).getAttributeNS(lx.R, "embed"));
        String extension = part.substring(part.lastIndexOf('.'));
        String base = file == null ? "image" : file.getName().replaceFirst("\\.[^.]*$", "");
        String name = String.format("%s.%03d%s", base, ++images, extension);
        String src = name;
        hm resource = new hm(name);
        if (options.resourceSaving != null) {
            options.resourceSaving.a(resource);
        }
        if (resource.stream != null) {
            resource.stream.write(bytes);
        } else if (file != null) {
            Files.write(new File(file.getAbsoluteFile().getParentFile(), name).toPath(), bytes);
        } else {
            src = "data:image/" + extension.substring(1) + ";base64," + Base64.getEncoder().encodeToString(bytes);
        }
        long width = Math.round(bw.a(shape.ed()) * 96 / 72);
        long height = Math.round(bw.a(shape.ec()) * 96 / 72);
        html.append("<img src=\"").append(escape(src)).append("\" width=\"").append(width)
                .append("\" height=\"").append(height).append("\" alt=\"\" />");
    }

    /**
     * Cells here become plain td elements, with no merged-cell spans, widths or borders, whereas
     * Aspose.Words writes colspan and rowspan for merged cells and carries table formatting into
     * the HTML.
     */
    private void table(Element tbl) throws Exception {
        closeLists(0);
        html.append("<table>\n");
        for (Node row = tbl.getFirstChild(); row != null; row = row.getNextSibling()) {
            if (row instanceof Element && "tr".equals(row.getLocalName())) {
                html.append("<tr>");
                for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
                    if (cell instanceof Element && "tc".equals(cell.getLocalName())) {
                        html.append("<td>");
                        blocks((Element) cell);
                        closeLists(0);
                        html.append("</td>");
                    }
                }
                html.append("</tr>\n");
            }
        }
        html.append("</table>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
