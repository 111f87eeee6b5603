/* Stand-in for Aspose.Words (commercial, served nowhere here): Document under its short name. It
 * reads a .docx (a zip of WordprocessingML) into the tree of sections, paragraphs, runs, tables
 * and shapes that the callers walk, saves it as HTML (with its images) or again as a .docx.
 * Binary .doc, RTF and other formats are not read. */
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ca extends CompositeNode {

    private static final int DOCX = 20;
    private static final int HTML = 50;
    private static final String DOCUMENT_PART = "word/document.xml";
    private static final String STYLES_PART = "word/styles.xml";

    final String fileName;
    final Map<String, byte[]> parts = new LinkedHashMap<>();
    final Document xml;
    final Document styles;
    final Document numbering;
    private final Document core;
    private final Document app;
    private final Document custom;
    private final Map<String, String> targets = new HashMap<>();
    private boolean revisions;
    private fp fontSettings;

    public ca(String fileName) throws Exception {
        super(null, null);
        this.fileName = fileName;
        byte[] data = Files.readAllBytes(new File(fileName).toPath());
        if (data.length > 8 && (data[0] & 0xFF) == 0xD0 && (data[1] & 0xFF) == 0xCF) {
            if (new String(data, StandardCharsets.UTF_16LE).contains("EncryptedPackage")) {
                throw new IncorrectPasswordException("The document is password protected");
            }
            throw new UnsupportedFileFormatException("Binary Word documents are not read, only .docx");
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                parts.put(entry.getName(), zip.readAllBytes());
            }
        } catch (IOException e) {
            throw new FileCorruptedException("The file is corrupt: " + e.getMessage());
        }
        if (parts.isEmpty()) {
            throw new UnsupportedFileFormatException("The file format is not supported");
        }
        if (!parts.containsKey(DOCUMENT_PART)) {
            throw new FileCorruptedException("The package has no " + DOCUMENT_PART);
        }
        xml = parse(DOCUMENT_PART);
        styles = parse(STYLES_PART);
        numbering = parse("word/numbering.xml");
        core = parse("docProps/core.xml");
        app = parse("docProps/app.xml");
        custom = parse("docProps/custom.xml");
        Document rels = parse("word/_rels/document.xml.rels");
        if (rels != null) {
            NodeList list = rels.getElementsByTagNameNS("*", "Relationship");
            for (int i = 0; i < list.getLength(); i++) {
                Element rel = (Element) list.item(i);
                String target = rel.getAttribute("Target");
                targets.put(rel.getAttribute("Id"), target.startsWith("/") ? target.substring(1) : "word/" + target);
            }
        }
        doc = this;
        el = child(xml.getDocumentElement(), "body");
        if (el == null) {
            throw new FileCorruptedException("The document has no body");
        }
        // This is set once at load from w:ins and w:del alone, so later edits do not change y(),
        // and formatting revisions, which Aspose.Words also counts, are not seen.
        revisions = xml.getElementsByTagNameNS(W, "ins").getLength() + xml.getElementsByTagNameNS(W, "del").getLength() > 0;
    }

    private Document parse(String part) throws Exception {
        byte[] data = parts.get(part);
        if (data == null) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try {
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
        } catch (org.xml.sax.SAXException e) {
            throw new FileCorruptedException("The part " + part + " is corrupt: " + e.getMessage());
        }
    }

    int type() {
        return 1;
    }

    String target(String relationshipId) {
        return targets.get(relationshipId);
    }

    /** The style of the id, or the type's default style for a null id. */
    ma style(String styleId, String styleType) {
        if (styles != null) {
            NodeList list = styles.getElementsByTagNameNS(W, "style");
            for (int i = 0; i < list.getLength(); i++) {
                Element style = (Element) list.item(i);
                if (styleId == null ? styleType.equals(style.getAttributeNS(W, "type")) && "1".equals(style.getAttributeNS(W, "default"))
                        : styleId.equals(style.getAttributeNS(W, "styleId"))) {
                    return new ma(style);
                }
            }
        }
        return new ma(null);
    }

    /** The built-in document properties. */
    public aa l() {
        return new aa(core, app);
    }

    /** The custom document properties. */
    public bF n() {
        return new bF(custom);
    }

    /** The sections. */
    public iS<lp> q() {
        // The whole body is returned as one section, whereas Aspose.Words gives a section for each
        // section break.
        List<lp> sections = new ArrayList<>();
        sections.add(new lp(this, el));
        return new NodeCollection<>(sections);
    }

    /** The styles. */
    public iS<ma> bP() {
        List<ma> all = new ArrayList<>();
        if (styles != null) {
            NodeList list = styles.getElementsByTagNameNS(W, "style");
            for (int i = 0; i < list.getLength(); i++) {
                all.add(new ma((Element) list.item(i)));
            }
        }
        return new NodeCollection<>(all);
    }

    /** Whether the document has tracked revisions. */
    public boolean y() {
        return revisions;
    }

    /** Accepts all revisions: insertions stay, deletions go. */
    public void aH() {
        // Only insertions and deletions are accepted here, while Aspose.Words also accepts
        // formatting and move revisions.
        for (String kind : new String[] {"ins", "del"}) {
            NodeList list = xml.getElementsByTagNameNS(W, kind);
            for (int i = list.getLength() - 1; i >= 0; i--) {
                Element revision = (Element) list.item(i);
                boolean insertedContent = kind.equals("ins") && !"rPr".equals(revision.getParentNode().getLocalName());
                while (insertedContent && revision.getFirstChild() != null) {
                    revision.getParentNode().insertBefore(revision.getFirstChild(), revision);
                }
                revision.getParentNode().removeChild(revision);
            }
        }
        revisions = false;
    }

    /** The font settings, or null. */
    public fp aw() {
        return fontSettings;
    }

    public void a(fp settings) {
        fontSettings = settings;
    }

    /** Lets the visitor visit every shape and paragraph, in document order. */
    public void a(co visitor) throws Exception {
        // The visitor's return values are ignored, so it cannot skip or stop the walk as in
        // Aspose.Words, and only shapes and paragraphs are visited.
        for (Object node : a(0, true)) {
            if (node instanceof lx) {
                visitor.a((lx) node);
            } else if (node instanceof jJ) {
                visitor.a((jJ) node);
            }
        }
    }

    /** Saves as HTML to the file, its images beside it. */
    public void a(String file, gq options) throws Exception {
        new HtmlWriter(this, options, new File(file)).write();
    }

    /** Saves as HTML to the stream. */
    public void a(OutputStream out, gq options) throws Exception {
        new HtmlWriter(this, options, null).write(out);
    }

    /** Saves in the format: 20 a .docx, 50 HTML. */
    public void a(String file, int saveFormat) throws Exception {
        if (saveFormat == HTML) {
            a(file, new gq());
            return;
        }
        // Aspose.Words writes many more save formats, but here any number other than 20 or 50
        // throws.
        if (saveFormat != DOCX) {
            throw new UnsupportedFileFormatException("Only .docx and HTML are written");
        }
        // Only the document and styles trees are serialised back; every other part, numbering
        // included, is written as the bytes loaded or as ImageData put them.
        put(DOCUMENT_PART, xml);
        put(STYLES_PART, styles);
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(file).toPath()))) {
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                zip.putNextEntry(new ZipEntry(part.getKey()));
                zip.write(part.getValue());
                zip.closeEntry();
            }
        }
    }

    private void put(String part, Document content) throws Exception {
        if (content != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(content), new StreamResult(out));
            parts.put(part, out.toByteArray());
        }
    }
}
