/*
 * Helpers around jsoup documents: a URL scheme test, a shallow element copy, writing a cleaned
 * document in its own encoding with a leading BOM, and charset discovery. getXmlEncoding,
 * getMetaCharset and parseCharsetFromContent each find a candidate name and pass it to
 * validCharset. validCharset normalizes it through normalizeCharset and returns either an
 * upper-cased name the JVM supports or null. The remaining methods inspect structure: descendant
 * matches, table layout, namespace-free tag names and CSS MIME types.
 */
package com.amazon.epub.clean;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.html.cleaner.steps.HtmlDocument;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.MessageLoaderFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class JsoupUtils {
    private JsoupUtils() {
    }

    public static boolean isAbsoluteUrl(final String url) {
        // The pattern must match the whole string and is case-sensitive; url must not be null.
        return EpubConstants.ABSOLUTE_URL_PATTERN.matcher(url).matches();
    }

    public static Element shallowCopy(final Element original) {
        Element copy;
        // The copy gets the tag name and all attributes but no children and no parent, so it can
        // be filled and placed elsewhere without touching original.
        copy = new Element(original.tagName());

        copy.attributes().addAll(original.attributes());

        return copy;
    }

    public static void writeCleanedHtml(final HtmlDocument epubDocument, final String htmlFilePath)
            throws CheckedLoggingException {
        final Document cleanedHtmlDocument = epubDocument.getDocument();
        final String charsetName = epubDocument.getEncoding();
        // Null for encodings with no listed BOM, in which case only the text is written.
        final byte[] bomBytes = EpubFileUtils.getBomForEncoding(charsetName);

        // The writer wraps outputStream and is closed first, flushing its buffered text before
        // outputStream closes. A null charsetName makes the OutputStreamWriter constructor throw.
        // An unsupported name raises UnsupportedEncodingException, which is an IOException and
        // lands in the catch below.
        try (final BufferedOutputStream outputStream =
                        new BufferedOutputStream(new FileOutputStream(new File(htmlFilePath)));
                final BufferedWriter writer =
                        new BufferedWriter(
                                new OutputStreamWriter(outputStream, charsetName))) {

            if (bomBytes != null) {
                // Written straight to the byte stream before the writer has output anything, so
                // the BOM comes first in the file.
                outputStream.write(bomBytes);
            }

            writer.write(cleanedHtmlDocument.html());
        } catch (IOException e) {
            // I/O failures go to LogUtil.log instead of being rethrown as IOException; a partly
            // written file may remain.
            LogUtil.log(
                    new ConversionMessage(MessageCode.EPUB_PROCESSOR_FAILED_IO_EXCEPTION)
                            .withHelpLink(
                                    "I/O error occurred while writing cleaned Jsoup content into file"
                                            + e.getMessage()));
        }
    }

    public static String getXmlEncoding(Document doc) {
        // Only the first node is examined, so a declaration after a comment or other node is not
        // found.
        if (doc.childNodeSize() <= 0) {
            return null;
        }

        org.jsoup.nodes.XmlDeclaration decl = null;
        org.jsoup.nodes.Node first = doc.childNode(0);
        if (first instanceof org.jsoup.nodes.XmlDeclaration) {
            decl = (org.jsoup.nodes.XmlDeclaration) first;
        } else if (first instanceof org.jsoup.nodes.Comment) {
            org.jsoup.nodes.Comment comm = (org.jsoup.nodes.Comment) first;
            if (comm.isXmlDeclaration()) {
                decl = comm.asXmlDeclaration();
            }
        }
        // For example, encoding="utf-8" gives UTF-8; an unsupported or blank value gives null.
        return decl != null ? validCharset(decl.attr(EpubConstants.ENCODING_ATTR)) : null;
    }

    public static String getMetaCharset(Document doc) {
        String metaCharset = null;

        // Elements are tried one at a time and the loop stops at the first usable value. For each
        // element, an http-equiv content is tried before its charset attribute, and any http-equiv
        // value qualifies, not only Content-Type. metaCharset is null at the start of every
        // iteration because a non-null value breaks out.
        for (Element meta : doc.select(EpubConstants.META_CHARSET_SELECTOR)) {
            if (meta.hasAttr(EpubConstants.HTTP_EQUIV_ATTR)) {
                metaCharset = parseCharsetFromContent(meta.attr(EpubConstants.CONTENT_ATTR));
            }

            if (metaCharset == null && meta.hasAttr(EpubConstants.CHARSET_ATTR)) {
                metaCharset = validCharset(meta.attr(EpubConstants.CHARSET_ATTR));
            }

            if (metaCharset != null) {
                break;
            }
        }
        return metaCharset;
    }

    public static String parseCharsetFromContent(String contentValue) {
        if (contentValue == null || contentValue.isEmpty()) {
            return null;
        }

        String charset = null;
        Matcher matcher = EpubConstants.CHARSET_PATTERN.matcher(contentValue);
        // Only the first match is used. For example, text/html; charset=iso-8859-1 yields
        // iso-8859-1, which validCharset turns into ISO-8859-1; a bare charset= gives an empty
        // group and thus null.
        if (matcher.find()) {
            charset = matcher.group(1).trim();
        }

        return validCharset(charset);
    }

    private static String normalizeCharset(String input) {
        // Locale.ENGLISH keeps upper-casing independent of the default locale, so utf-8 becomes
        // UTF-8 on every system; the name UNICODE is then replaced by UTF-8.
        String normalizedCharset =
                input.trim().replaceAll("", "").toUpperCase(Locale.ENGLISH);

        if (normalizedCharset.equalsIgnoreCase(EpubConstants.UNICODE_CHARSET_NAME)) {
            normalizedCharset = StandardCharsets.UTF_8.name();
        }

        return normalizedCharset;
    }

    /**
     * Returns the normalized name as written, not Charset's canonical name: utf8 gives UTF8, which
     * is supported as an alias. Charset.isSupported throws IllegalCharsetNameException for names
     * with illegal characters; that is logged at debug level and gives null.
     */
    public static String validCharset(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        try {
            String normalizedCharset = normalizeCharset(input);
            if (!Charset.isSupported(normalizedCharset)) {
                return null;
            }

            return normalizedCharset;
        } catch (IllegalCharsetNameException exp) {
            String errMsg =
                    String.format(
                            "Invalid charset found in the document %s. %s", input, exp.getMessage());
            MessageLoaderFactory.getInstance()
                    .debug(MessageCode.YJ_PROCESS_EPUB_DEBUG, errMsg);
            return null;
        }
    }

    public static boolean hasDescendantMatch(
            final Document htmlDoc, final String ancestor, final String descendant) {
        // Builds a descendant selector from the two parts, so body and table give body table.
        return !htmlDoc.select(ancestor + " " + descendant).isEmpty();
    }

    public static boolean isTableLayoutDocument(final Document htmlDoc) {
        // Only nodes before the first top-level element are examined; a DocumentType among them
        // gives false without looking for tables.
        for (int i = 0; i < htmlDoc.childNodeSize(); i++) {
            org.jsoup.nodes.Node currentHtmlChild = htmlDoc.childNode(i);
            if (currentHtmlChild instanceof org.jsoup.nodes.Element) {
                break;
            }

            if (currentHtmlChild instanceof org.jsoup.nodes.DocumentType) {
                return false;
            }
        }

        // Reached when no doctype precedes the first element, including documents with no doctype
        // at all.
        return hasDescendantMatch(htmlDoc, "", "table");
    }

    public static String getLocalName(final Element element) {
        // normalName is jsoup's lower-case tag name. A prefix is cut, so svg:rect gives rect; a
        // name with no colon is returned whole because lastIndexOf gives -1.
        final String tagName = element.normalName();
        return tagName.substring(tagName.lastIndexOf(':') + 1);
    }

    /**
     * Checks whether the given MIME type is a "text" type whose subtype consists of two
     * "+"-joined parts, the second of which is "css" (whitespace and case are ignored).
     *
     * @param mimeType The MIME type string to validate.
     * @return true if the input matches, false otherwise (also for null).
     */
    public static boolean isCssMimeType(String mimeType) {
        if (mimeType == null) return false;
        String normalized = mimeType.trim().toLowerCase();

        // split drops trailing empty strings, so text/ gives one part and fails, and text/css/x
        // fails with three parts.
        String[] parts = normalized.split("/");
        if (parts.length != 2) return false;
        if (!EpubConstants.TEXT_TYPE.equals(parts[0].trim())) return false;

        // A subtype without a plus sign, such as plain css in text/css, gives one part and fails
        // the length check.
        String[] subParts = parts[1].trim().split("\\+");
        if (subParts.length != 2) return false;
        if (!EpubConstants.CSS_SUBTYPE_PREFIX.equals(subParts[0].trim())) return false;
        if (!EpubConstants.CSS_SUBTYPE.equals(subParts[1].trim())) return false;

        return true;
    }
}
