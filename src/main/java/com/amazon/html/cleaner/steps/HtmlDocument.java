/*
 * Loads one HTML or XHTML file into a jsoup Document along with the facts that later cleanup steps
 * need. The constructor first picks the HTML or XML parser from the file extension. It then
 * pre-parses the file as UTF-8 XML to settle the encoding and, for HTML, to detect table-layout
 * documents. Those documents are parsed again from bytes with a marker doctype placed in front,
 * while all others are parsed straight from the file with the resolved encoding. The report, the
 * doctype slot and the text node list are exposed for the steps that run afterwards.
 */
package com.amazon.html.cleaner.steps;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Parser;

import com.amazon.logging.ConversionMessage;
import com.amazon.epub.clean.EpubFileUtils;
import com.amazon.epub.clean.JsoupUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

public class HtmlDocument {
    private String sourcePath;
    private String extension;
    private Document document;
    private Parser parser;
    private String encoding;
    /**
     * Set by configureParser; readEncodingFromFile unboxes it, so the parser must be configured
     * before parsing starts.
     */
    private Boolean isXml;

    private Boolean preserveTagCase = true;
    private Boolean preserveAttributeCase = true;
    private Boolean prettyPrint = false;
    /**
     * Keeps source ranges on nodes, which CleanerReport.recordElementIds reads to get line
     * numbers.
     */
    private Boolean trackPosition = true;
    private Boolean isUtf8Fallback = false;

    /**
     * True when the encoding came from a byte order mark, so the quirks path reuses that encoding
     * to size the mark it strips.
     */
    private Boolean dontCareBomMarkers = false;
    /**
     * Set only for HTML-parsed files whose pre-parse JsoupUtils.isTableLayoutDocument accepts.
     */
    private Boolean needsQuirksMode = false;
    private CleanerReport report;
    /**
     * Null until setDoctype is called; DoctypeRemover removes whatever is stored here.
     */
    private DocumentType doctype = null;

    private List<TextNode> textNodes;

    public HtmlDocument(String htmlPath) throws CheckedLoggingException {
        // Uses a fresh report, so the ids and names collected for this document are not shared
        // with any other.
        this(htmlPath, new CleanerReport());
    }

    public HtmlDocument(String htmlPath, CleanerReport report) throws CheckedLoggingException {
        try {
            this.report = report;
            sourcePath = htmlPath;
            extension = FilenameUtils.getExtension(sourcePath);
            configureParser();
            parseDocument();
            textNodes = new ArrayList<>();
        } catch (IOException e) {
            // A read failure is logged instead of thrown, and the steps after the failing call are
            // skipped, so document and textNodes may stay null.
            LogUtil.log(new ConversionMessage(MessageCode.EPUB_PROCESSOR_FAILED_IO_EXCEPTION).withHelpLink("I/O error occurred while reading file"
                    + e.getMessage()));
        }
    }

    private void configureParser() {
        if (isHtmlExtension()) {
            parser = Parser.htmlParser();
            isXml = false;
        } else {
            parser = Parser.xmlParser();
            isXml = true;
        }
        applyParseSettings();
    }

    // Parses the document with appropriate settings and fallback mechanisms
    private void parseDocument() throws IOException {
        // Must run first, because it sets encoding and needsQuirksMode, which choose the parse
        // path below.
        readEncodingFromFile(sourcePath);
        if (needsQuirksMode) {
            parseWithQuirksFallback();
        } else {
            document = Jsoup.parse(new File(sourcePath), encoding, "", parser);
        }
        applyOutputSettings();
    }

    // Reads and validates encoding, sets fallback if necessary
    private void readEncodingFromFile(String htmlPath) throws IOException {
        // This pre-parse always uses the XML parser with UTF-8, whichever parser was chosen, so
        // encoding hints can be read before the real encoding is known.
        Document parsedDocument = Jsoup.parse(new File(htmlPath), StandardCharsets.UTF_8.name(), "", Parser.xmlParser());

        encoding = resolveEncoding(htmlPath, parsedDocument);
        if (!isXml && JsoupUtils.isTableLayoutDocument(parsedDocument)) {
            needsQuirksMode = true;
        }
    }

    private void parseWithQuirksFallback() throws IOException {
        // The marker is encoded as UTF-8 and placed ahead of the file's bytes, so the parse below
        // meets this doctype before anything in the file.
        byte[] invalidDocTypeMarkByte = "<!DOCTYPE html AMZN-INVALID-DOCTYPE-TO-FORCE-QUIRKS-MODE>".getBytes(StandardCharsets.UTF_8.name());
        byte[] htmlContentBytes = Files.readAllBytes(new File(sourcePath).toPath());

        String bomInfo = (dontCareBomMarkers ?  encoding : EpubFileUtils.detectBomEncoding(sourcePath));
        // Without stripping, a byte order mark would sit after the marker instead of at the start
        // of the input. When the encoding came from a mark it is reused here; otherwise the mark
        // is detected again, and if none is found no bytes are removed.
        if (bomInfo != null) {
            // Each BOM is stripped by its own length.
            int offsetToRemove = EpubFileUtils.getBomForEncoding(bomInfo).length;
            htmlContentBytes = Arrays.copyOfRange(htmlContentBytes, offsetToRemove, htmlContentBytes.length);
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(invalidDocTypeMarkByte.length + htmlContentBytes.length);
        byteBuffer.put(invalidDocTypeMarkByte);
        byteBuffer.put(htmlContentBytes);

        // The buffer was sized to hold both parts exactly, so its backing array is the whole
        // combined input.
        byte[] htmlContentWithInvalidDocType = byteBuffer.array();
        try (InputStream inputStream = new ByteArrayInputStream(htmlContentWithInvalidDocType)) {
            document = Jsoup.parse(
                    inputStream,
                    encoding,
                    "",
                    parser
            );
        }
    }

    // Applies parsing settings like case sensitivity
    private void applyParseSettings() {
        // With both flags true, tag and attribute names keep their source case instead of being
        // lowercased.
        parser.settings(new ParseSettings(preserveTagCase, preserveAttributeCase));
        parser.setTrackPosition(trackPosition);
    }

    // Adjusts output settings of the document, such as pretty-printing
    private void applyOutputSettings() {
        document.outputSettings().prettyPrint(prettyPrint);
        // Output always uses XML syntax, whichever parser read the file.
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
    }

    // Determines if the file extension indicates an HTML document
    private Boolean isHtmlExtension() {
        // Case-insensitive, so "HTM" and "html" both select the HTML parser; any other extension,
        // including none, uses the XML parser.
        return extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm");
    }

    public Document getDocument() {
        return document;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getPath() {
        return sourcePath;
    }

    public String getExtension() {
        return extension;
    }

    public CleanerReport getReport() {
        return report;
    }

    public Boolean isXml() {
        return isXml;
    }

    /**
     * Returns the first encoding found, checking in this order. An encoding taken from a byte
     * order mark, or one that passes the UTF-8 check, also sets the matching flag on this object.
     */
    public String resolveEncoding(String htmlPath, Document parsedDocument) throws IOException {
        // Step 1: Try to extract from meta charset
        String encoding = JsoupUtils.getMetaCharset(parsedDocument);
        if (encoding != null) {
            return encoding;
        }

        // Step 2: Try to extract from XML declaration
        encoding = JsoupUtils.getXmlEncoding(parsedDocument);
        if (encoding != null) {
            return encoding;
        }

        // Step 3: Try to detect BOM
        encoding = EpubFileUtils.detectBomEncoding(htmlPath);
        if (encoding != null) {
            dontCareBomMarkers = true;
            return encoding;
        }

        // Step 4: Try to detect UTF-8 file
        if (EpubFileUtils.isValidUtf8File(htmlPath)) {
            isUtf8Fallback = true; // Mark as UTF-8 decoding was used
            return StandardCharsets.UTF_8.name();
        }

        // Step 5: Fall back to legacy encoding IBM437
        return "IBM437";
    }

    public Boolean isUtf8Fallback() {
        return isUtf8Fallback;
    }

    public Boolean needsQuirks() {
        return needsQuirksMode;
    }

    public void setDoctype(DocumentType doctype) {
        this.doctype = doctype;
    }

    public DocumentType getDoctype() {
        return doctype;
    }

    public List<TextNode> getTextNodes() {
        // Returns the list itself, which starts empty, so nodes added by one step are seen by
        // later readers.
        return textNodes;
    }
}
