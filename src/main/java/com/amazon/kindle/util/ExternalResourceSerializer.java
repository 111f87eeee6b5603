/*
 * Reads a PDB file whose header type is BOOK and finds the first record after record 0 that starts
 * with RESC_MAGIC. It cuts that record's text from its first '<' to its last '>' and parses the
 * result into a DOM, which is kept in document. selectNodes then runs XPath queries against that
 * stored DOM, so a load must succeed before any query works. A failed load leaves the earlier
 * document, or null, in place. Each failure is reported as a GenericMetadataException with its own
 * code.
 */
package com.amazon.kindle.util;

import com.amazon.archive.meta.FilePdbReader;
import com.amazon.archive.meta.HeaderParser;
import com.amazon.mobi.error.GenericMetadataException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the generic metadata of a KF8 book, the XML of its RESC record, which keeps the spine of
 * the source OPF, and answers XPath queries on it.
 */
public class ExternalResourceSerializer {

    private static final String RESC_MAGIC = "RESC";
    /**
     * Stays null until a load parses its XML; only a successful parse replaces it.
     */
    private Document document;

    public void load(String filePath) throws GenericMetadataException {
        String xml = null;
        FilePdbReader book;
        try {
            book = new FilePdbReader(filePath);
        } catch (IOException e) {
            // A file that cannot be opened is reported as absent metadata, not as an I/O error.
            throw new GenericMetadataException(GenericMetadataException.METADATA_ABSENT);
        }
        try {
            // The header type is checked before any record is read; the finally below still closes
            // the reader when this throws.
            if (!"BOOK".equals(HeaderParser.readType(book.getHeaderBytes()))) {
                throw new GenericMetadataException(GenericMetadataException.INVALID_MAGIC_KEY);
            }
            // Record 0 is skipped, and the scan stops at the first match because xml is then
            // non-null.
            for (int i = 1; i < book.getRecordCount() && xml == null; i++) {
                byte[] record = book.getRecord(i);
                // The record must be longer than the four marker bytes, which are compared as
                // ASCII.
                if (record != null && record.length > 4 && RESC_MAGIC.equals(new String(record, 0, 4, StandardCharsets.US_ASCII))) {
                    String text = new String(record, StandardCharsets.UTF_8);
                    int start = text.indexOf('<');
                    int end = text.lastIndexOf('>');
                    // Trailing bytes after the last '>' are dropped. With no usable brackets the
                    // result is "" rather than null, so it passes the absent check and the
                    // parser's failure reports it as PARSER_ERROR instead.
                    xml = start < 0 || end < start ? "" : text.substring(start, end + 1);
                }
            }
        } finally {
            book.close();
        }
        if (xml == null) {
            throw new GenericMetadataException(GenericMetadataException.METADATA_ABSENT);
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Every external entity or DTD reference resolves to empty input, so none is read from
            // outside the record.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new GenericMetadataException(GenericMetadataException.PARSER_ERROR);
        }
    }

    public NodeList selectNodes(String xpath) throws GenericMetadataException {
        if (document == null) {
            throw new GenericMetadataException(GenericMetadataException.METADATA_ABSENT);
        }
        try {
            // A new XPath object is built for each call; a malformed expression, or one whose
            // result is not a node set, is reported as INVALID_XPATH.
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new GenericMetadataException(GenericMetadataException.INVALID_XPATH);
        }
    }
}
