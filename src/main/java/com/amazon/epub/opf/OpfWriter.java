/*
 * Builds an OPF 2.0 package document from an OpfSpec, writes it beside the spec's file name, and
 * can zip that directory into an EPUB. writeEpub calls writeOpf, which derives the .opf path and
 * passes it to writeOpfFile. That method builds a DOM in a fixed order (metadata, manifest, spine,
 * guide) through appendElement, then serializes it. One attrs map is cleared and refilled before
 * each element. Manifest and spine are linked by ids: page i gets "html" + (i + 1) in both loops,
 * while the cover and NCX use fixed ids.
 */
package com.amazon.epub.opf;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.q.a.publication.PublicationMetadata;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.epub.zip.ZipUtils;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.util.inline.Metric;
import com.amazon.util.inline.MetricsWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates an OPF document out of EPUB artifacts.
 */
public class OpfWriter {

    /**
     * Used here only for debug messages about the writing mode, the cover file and whether an NCX
     * is present.
     */
    private static Logger2 LOG = MessageLoaderFactory.getInstance();

    private static final String OPF_EXTENSION = ".opf";

    private static final String NCX_EXTENSION = ".ncx";

    private static final String EPUB_EXTENSION = ".epub";

    private static final String JPEG_EXTENSION = ".jpeg";

    private static final String TEXT_HTML_MIME = "text/html";

    private static final String EMPTY = "";

    public static final String UNKNOWN = "UNKNOWN";

    private static final String OPF_NAMESPACE = "http://www.idpf.org/2007/opf";

    private static final String VERSION_ATTR = "version";

    private static final String OPF_VERSION = "2.0";

    /**
     * Read throughout writeOpfFile; getBook and getPages must be non-null there, because both are
     * dereferenced without checks.
     */
    private OpfSpec spec;

    /**
     * Receives the count metrics recorded for the writing mode and for right-to-left progression.
     */
    private MetricsWriter metrics;

    /**
     * Constructor.
     *
     * @param spec OPF creation spec
     * @param metrics metrics manager
     */
    public OpfWriter(OpfSpec spec, MetricsWriter metrics) {
        this.spec = spec;
        this.metrics = metrics;
    }

    /**
     * Writes the OPF file.
     *
     * @return OPF file path
     */
    public String writeOpf() throws Exception {
        // The .opf goes in the same directory as the spec file name, e.g. "/work/book/index.html"
        // gives "/work/book/index.opf"; an existing file of that name is overwritten.
        String opfPath = replaceExtension(this.spec.getFileName(), OPF_EXTENSION);
        File opfFile = new File(opfPath);
        writeOpfFile(opfFile);
        return opfFile.getAbsolutePath();
    }

    /**
     * Writes the OPF doc and zips its directory into an EPUB.
     *
     * @param epubPath EPUB repackage path
     * @return epub file path
     */
    public String writeEpub(String epubPath) throws Exception {
        // The OPF is written first so it lies inside the directory that is zipped, which is the
        // parent of the OPF file and therefore of the spec file name.
        File opfFile = new File(writeOpf());
        // Only the bare name gets the new extension, so "/work/book/index.html" yields
        // "index.epub", placed under epubPath.
        String epubName = replaceExtension(fileNameOf(spec.getFileName()), EPUB_EXTENSION);
        File output = new File(epubPath, epubName);
        ZipUtils.zipDirectory(new File(opfFile.getParent()), output.getAbsolutePath(), false);

        //delete the OPF file
        try {
            // Runs after zipping, so the OPF ends up only inside the archive; File.delete reports
            // failure by returning false, and that result is not checked.
            opfFile.delete();
        } catch (Exception e) {
            //NOP
        }
        return output.getAbsolutePath();
    }

    /**
     * Creates the OPF file. Generates OPF DOM at first and then serializes the DOM to XML output stream.
     *
     * @param opf target file
     */
    private void writeOpfFile(File opf) throws Exception {
        // Any failure in the block, including the cover copy, is rethrown as a single "OPF
        // generation failed" exception with the original as its cause.
        try (FileOutputStream out = new FileOutputStream(opf)) {
            PublicationMetadata book = this.spec.getBook();
            List<String> pages = this.spec.getPages();

            // Shared by every element below, so each caller clears it first to keep earlier
            // attributes from leaking into the next element.
            Map<String,String> attrs = new HashMap<>();
            // The root is created in the OPF namespace, so the serialized package element carries
            // that xmlns.
            Document doc = createPackageDocument(OPF_NAMESPACE, "package");
            //<package unique-identifier="uid" version="2.0" xmlns="http://www.idpf.org/2007/opf">
            Element rootEl = doc.getDocumentElement();
            rootEl.setAttribute("unique-identifier", "uid");
            rootEl.setAttribute(VERSION_ATTR, OPF_VERSION);

            //<metadata>
            Element metadata = appendElement(doc, rootEl, "metadata", null, null);

            // Decides whether the spine gets page-progression-direction="rtl"; any other direction
            // leaves it out.
            boolean rtlBook = PublicationMetadata.PageProgressionDirection.getPageProgressionDirection(book.getDirection()) == PublicationMetadata.PageProgressionDirection.RIGHT_TO_LEFT;
            String bodyDirection = book.getBodyDirection();

            //<meta name="primary-writing-mode" content="???"/>
            if (StringUtils.isNotBlank(bodyDirection)) {
                LOG.debug(MessageCode.YJEPUBEDITINGSDK_OPF_WRITING_MODE, bodyDirection);
                attrs.clear();
                attrs.put("name", "primary-writing-mode");
                attrs.put("content", bodyDirection);
                appendElement(doc, metadata, "meta", attrs, null);
                this.metrics.addMetric("RecordedWritingModeInOPF", bodyDirection, 1L, this.spec.getSource(), Metric.MetricType.COUNT_METRIC);
            }

            //<meta name="cover" content="my-cover-image" />
            String coverFilePath = null;
            String cover = this.spec.getCoverPath();
            if (cover != null) {
                // The cover is copied to the spec name with a .jpeg extension, e.g.
                // "/work/book/index.html" becomes "/work/book/index.jpeg", so it sits in the
                // zipped directory.
                File coverFile = new File(replaceExtension(this.spec.getFileName(), JPEG_EXTENSION));
                FileUtils.copyFile(new File(cover), coverFile);
                if (coverFile.exists()) {
                    // Only the bare file name is kept, because the manifest href is relative to
                    // the OPF.
                    coverFilePath = coverFile.getName();
                }
            }
            // Points at the fixed id "my-cover-image", which must match the manifest item added
            // after the pages.
            if (coverFilePath != null) {
                attrs.clear();
                attrs.put("name", "cover");
                attrs.put("content", "my-cover-image");
                appendElement(doc, metadata, "meta", attrs, null);
            }

            //<dc-metadata>
            attrs.clear();
            // The namespaces are written as plain attributes because appendElement uses
            // createElement, so prefixed names such as dc:Title are literal element names.
            attrs.put("xmlns:dc", "http://purl.org/metadata/dublin_core");
            attrs.put("xmlns:oebpackage", "http://openebook.org/namespaces/oeb-package/1.0/");
            attrs.put("xmlns:opf", OPF_NAMESPACE);
            Element dcMetadata = appendElement(doc, metadata, "dc-metadata", attrs, null);

            // <dc:Source>epub-source-file</dc:Source>
            appendElement(doc, dcMetadata, "dc:Source", null, spec.getSource());

            // <dc:Language>en-US</dc:Language>
            String lang = book.getLanguage();
            // A blank or null language falls back to "en-US".
            appendElement(doc, dcMetadata, "dc:Language", null, StringUtils.isBlank(lang) ? "en-US" : lang);

            String title = book.getTitle();
            String publisher = book.getPublisher();
            String creator = book.getCreator();
            // Blank creator, title and publisher become empty strings, so all three dc elements
            // are always written.
            if (StringUtils.isBlank(creator)) {
                creator = EMPTY;
            }
            if (StringUtils.isBlank(title)) {
                title = EMPTY;
            }
            if (StringUtils.isBlank(publisher)) {
                publisher = EMPTY;
            }

            // <dc:Title>$(METADATA - Title)</dc:Title>
            // <dc:Publisher>$(METADATA - Publisher)</dc:Publisher>
            // <dc:creator opf:role="aut">$(METADATA - Creator)</dc:creator>
            appendElement(doc, dcMetadata, "dc:Title", null, title);
            appendElement(doc, dcMetadata, "dc:Publisher", null, publisher);
            // The role attribute is set on the returned element after its text content.
            appendElement(doc, dcMetadata, "dc:creator", null, creator).setAttribute("opf:role", "aut");

            // <x-metadata>
            //     <output encoding="utf-8" output="text/html"/>
            // </x-metadata>
            Element xmetadata = appendElement(doc, metadata, "x-metadata", null, null);
            attrs.clear();
            attrs.put("encoding", "utf-8");
            attrs.put("output", "text/html");
            appendElement(doc, xmetadata, "output", attrs, null);

            // List order sets both the ids and the reading order; e.g. pages ["a/ch1.html",
            // "a/ch2.html"] give html1 with href ch1.html and html2 with href ch2.html.
            Element manifest = appendElement(doc, rootEl, "manifest", null, null);
            for (int i = 0; i < pages.size(); i++) {
                attrs.clear();
                String num = String.valueOf(i + 1);
                attrs.put("id", "html" + num);
                attrs.put("media-type", "text/x-oeb1-document");
                attrs.put("href", fileNameOf(pages.get(i)));
                appendElement(doc, manifest, "item", attrs, null);
            }

            // <item id="my-cover-image" media-type="image/jpeg" href="cover.jpeg">
            if (coverFilePath != null) {
                attrs.clear();
                attrs.put("id", "my-cover-image");
                attrs.put("media-type", "image/jpeg");
                attrs.put("href", coverFilePath);
                LOG.debug(MessageCode.YJEPUBEDITINGSDK_OPF_COVER_FILE, coverFilePath);
                appendElement(doc, manifest, "item", attrs, null);
            }

            boolean tocPresent = false;

            // A non-null NCX path sets tocPresent, which later drives both the spine attributes
            // and whether a guide is written.
            if (null != this.spec.getNcxPath()) {
                // <item id="ncx" href="$(FILENAME WITH .ncx extension)" media-type="application/x-dtbncx+xml"/>
                LOG.debug(MessageCode.YJEPUBEDITINGSDK_NCX_PRESENT, this.spec.getNcxPath());
                tocPresent = true;
                attrs.clear();
                attrs.put("id", "ncx");
                attrs.put("href", fileNameOf(this.spec.getNcxPath()));
                attrs.put("media-type", "application/x-dtbncx+xml");
                appendElement(doc, manifest, "item", attrs, null);
            } else {
                LOG.debug(MessageCode.YJEPUBEDITINGSDK_NCX_NOT_PRESENT);
            }

            //<spine page-progression-direction="rtl">
            Element spine;
            // With an NCX and an rtl book, the spine gets toc="ncx" and
            // page-progression-direction="rtl"; with neither, it gets no attributes.
            if (tocPresent || rtlBook) {
                attrs.clear();
                if (tocPresent) {
                    attrs.put("toc", "ncx");
                }

                if (rtlBook) {
                    attrs.put("page-progression-direction", "rtl");
                    this.metrics.addMetric("RecordedPageProgressionInOPF", "rtl", 1L, this.spec.getSource(), Metric.MetricType.COUNT_METRIC);
                }
                spine = appendElement(doc, rootEl, "spine", attrs, null);

                // When an NCX exists, its itemref is appended before any page itemref, so it comes
                // first in the spine.
                attrs.clear();
                if (tocPresent) {
                    attrs.put("idref", "ncx");
                    appendElement(doc, spine, "itemref", attrs, null);
                }
            } else {
                spine = appendElement(doc, rootEl, "spine", null, null);
            }

            // Must produce the same "html" + (i + 1) ids as the manifest loop, or itemrefs would
            // point at missing items.
            for (int i = 0; i < pages.size(); i++) {
                attrs.clear();
                String num = String.valueOf(i + 1);
                attrs.put("idref", "html" + num);
                appendElement(doc, spine, "itemref", attrs, null);
            }

            // guide
            if (this.spec.getTocPath() != null && (tocPresent || this.spec.isStartIncluded())) {
                Element guide = appendElement(doc, rootEl, "guide", null, null);

                // <reference type="toc" title="Table of Contents" href="$(FILE NAME WITH .html extension)#toc"/>
                attrs.clear();
                attrs.put("type", "toc");
                attrs.put("title", "Table of Contents");
                attrs.put("href", fileNameOf(this.spec.getTocPath()) + "#toc");
                appendElement(doc, guide, "reference", attrs, null);

                if (this.spec.isStartIncluded()) {
                    // <reference type="text" title="Beginning" href="$(FILE NAME WITH .html extension)#start"/>
                    attrs.clear();
                    attrs.put("type", "text");
                    attrs.put("title", "Beginning");
                    attrs.put("href", fileNameOf(this.spec.getTocPath()) + "#start");
                    appendElement(doc, guide, "reference", attrs, null);
                }
            }
            //serialize DOM to XML
            DOMSource src = new DOMSource(doc);
            StreamResult dest = new StreamResult(out);
            // Serialization uses the default output settings of the transformer that XmlUtils
            // supplies.
            XmlUtils.getTransformerFactory().newTransformer().transform(src, dest);
            out.close();
        } catch (Exception e) {
            throw new Exception("OPF generation failed", e);
        }
    }

    /**
     * Creates a package doc with namespace and package name.
     *
     * @param namespace root namespace
     * @param packageName root element name
     * @return the new document
     */
    private Document createPackageDocument(String namespace, String packageName) throws ParserConfigurationException {
        // No doctype is attached; the root element takes the given namespace and name.
        return XmlUtils.getDocumentBuilderFactory().newDocumentBuilder().getDOMImplementation().createDocument(namespace, packageName, null);
    }

    /**
     * Utility method to append elements to DOM.
     *
     * @param doc owner document
     * @param node parent
     * @param name element name
     * @param attrs attributes to set, may be null
     * @param text text content, may be null
     * @return Element
     */
    private Element appendElement(Document doc, Element node, String name, Map<String, String> attrs, String text) {
        // The element is created without a namespace and appended before its attributes and text
        // are set; it is returned so callers can nest children or add attributes.
        Element e = doc.createElement(name);
        node.appendChild(e);
        if (attrs != null) {
            for (Map.Entry<String,String> ent : attrs.entrySet()) {
                e.setAttribute(ent.getKey(), ent.getValue());
            }
        }
        if (text != null) {
            e.setTextContent(text);
        }
        return e;
    }

    /**
     * Replaces file extensions.
     *
     * @param old file name
     * @param ext new extension
     * @return file name with the new extension
     */
    private String replaceExtension(String old, String ext) {
        // The name is cut at the last dot only if that dot is not the first character, e.g.
        // "index.html" gives "index.opf", while "README" and ".hidden" simply get the extension
        // appended.
        int idx = old.lastIndexOf('.');
        if (idx > 0) {
            return old.substring(0, idx) + ext;
        }
        return old + ext;
    }

    /**
     * Returns the file name from path
     *
     * @param path file path
     * @return file name
     */
    private String fileNameOf(String path) {
        // Splits on the platform separator; a path whose only separator is at index 0 is returned
        // whole, while "a/b/ch1.html" gives "ch1.html" on Unix.
        if (path.lastIndexOf(File.separator) > 0) {
            return path.substring(path.lastIndexOf(File.separator) + 1);
        }
        return path;
    }

}
