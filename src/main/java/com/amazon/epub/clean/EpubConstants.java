/*
 * Holds the shared string keys, output file names, tag, attribute and selector names, regular
 * expressions and element sets used across the processing code. EpubFileUtils and JsoupUtils read
 * several of them, such as the path separators, the charset pattern and the meta selector. Every
 * member is static and final, and the two element sets are wrapped as unmodifiable, so the shared
 * instances cannot be changed at run time.
 */
package com.amazon.epub.clean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jsoup.nodes.Entities;

/**
 * Constants used throughout the EPUB processing pipeline.
 */
public final class EpubConstants {
    /**
     * Private so the class cannot be instantiated; it only groups constants.
     */
    private EpubConstants() {
    }
    public static final String KINDLE_DOCUMENTS_NAME = "KindleDocuments";
    public static final String HAS_RECAPS = "hasRecaps";
    public static final String IS_KCC_CREATED_EPUB = "isKCCreatedEpub";
    public static final String LANGUAGE_INJECTION_RESULT = "languageInjectionResult";
    public static final String MXSS_WEAPONIZED_STYLE_REMOVED = "mxssWeaponizedStyleRemoved";
    public static final String EPUB_PROCESSOR_OUTPUT_FILE = "epubProcessorOutput.json";
    public static final String EPUB_PROCESSOR_LOG_FILE = "epubProcessorLog.json";
    public static final String HTML_CLEANER_METRICS_FILE = "htmlcleanermetrics.json";
    public static final String HTML_FILE_MAP_INPUT = "HTML_FILE_MAP_INPUT";
    public static final String PREPROCESSOR = "PREPROCESSOR";
    public static final String PREPROCESSOR_OUTPUT_DATA = "PREPPROCESSOR_OUTPUT_DATA";

    /**
     * Holds the same text as EXTRACTED_EPUB_NAME, so either name yields an equal string.
     */
    public static final String EXTRACTED_EPUB_DIR = "extractedEpub";
    /**
     * DOT and DASH are joined with a base name and extension by EpubFileUtils.buildUniqueFilePath.
     * For example, they give chapter.html, or the temp-file prefix chapter- when that name is
     * taken.
     */
    public static final String DOT = ".";
    public static final String DASH = "-";
    public static final String EPUB_EXTENSION = "epub";
    public static final String EMPTY_PREFIX = "";
    public static final String ZIP_EXTENSION = "zip";
    public static final String HTML_EXTENSION = "html";
    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_EXTENSION = "";
    public static final String XML_EXTENSION = "xml";
    public static final String EMPTY_XML_PREFIX = "";
    public static final String SVG_EXTENSION = "svg";

    public static final String LINE_NUMBER_INFO_KEY =
            "lineNumberInfo";
    public static final String SRC_ID_TO_HTML_ID_INFO_KEY =
            "srcIdToHtmlIdInfo";
    public static final String HTML_INFO_KEY =
            "htmlInfo";
    public static final String SRC_ID_KEY = "srcId";
    public static final String HTML_NAME_KEY = "htmlName";
    public static final String NAV_MAP_KEY = "navMap";

    public static final String NAV_MAP_LOWER_KEY = "navmap";
    public static final String CLOSING_TAG_PREFIX = "</";
    public static final String GENERATOR_KEY = "generator";
    public static final String HTML_FILE_SUFFIX = ".html";
    public static final String EMPTY_FILE_SUFFIX = "";
    public static final String EMPTY_FILE_PREFIX = "";
    public static final String EMPTY_DIR_NAME = "";
    public static final String EXTRACTED_EPUB_NAME = "extractedEpub";
    public static final String LINUX_OS_NAME = "linux";
    public static final String EMPTY_OS_NAME = "";
    public static final String VERSION_1_0 = "1.0";
    public static final String EMPTY_VERSION = "";
    /**
     * JsoupUtils.normalizeCharset replaces a charset with this name, compared ignoring case, with
     * UTF-8.
     */
    public static final String UNICODE_CHARSET_NAME = "UNICODE";
    public static final String KINDLE_CREATE_NAME = "Kindle Create";
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    /**
     * PATH_SEPARATOR and BACKSLASH drive EpubFileUtils.toForwardSlashes. BACKSLASH is a single
     * backslash character; the Java literal needs the escape.
     */
    public static final String PATH_SEPARATOR = "/";
    public static final String BACKSLASH = "\\";
    /**
     * Compared with whole path segments in EpubFileUtils.resolveCaseInsensitivePath: the
     * current-directory segment is skipped and the parent segment moves one folder up.
     */
    public static final String CURRENT_DIR = ".";
    public static final String PARENT_DIR = "..";
    /**
     * An alternation of two words with no anchors. With find() it matches anywhere in a value such
     * as a class list, while matches() accepts only exactly mbp or pagebreak.
     */
    public static final String PAGEBREAK_TYPE_REGEX = "mbp|pagebreak";
    /**
     * Names are stored in lower case and HashSet lookups are case-sensitive. Callers must
     * therefore test lower-cased names such as jsoup's normalName, or Script would not be found.
     */
    public static final Set<String> BLOCKED_ELEMENTS =
            java.util.Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("script",
                    "iframe",
                    "embed",
                    "animate",
                    "set",
                    "animatetransform",
                    "animatemotion",
                    "animatecolor")));

    public static final Set<String> BLOCKED_CONTAINERS =
            java.util.Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("noscript",
                    "frameset",
                    "frame",
                    "noframes")));
    /**
     * A jsoup CSS selector for link elements that carry an href attribute.
     * META_HTTP_EQUIV_SELECTOR below works the same way for meta elements with http-equiv.
     */
    public static final String LINK_HREF_SELECTOR = "link[href]";
    public static final String HREF_ATTR = "href";
    public static final String SRC_ATTR = "src";
    public static final String AMZN_HREF_ORG_ATTR = "amzn-href-org";
    public static final String EMPTY_ATTR = "";
    public static final String DATA_ATTR = "data";
    public static final String DATA_AMAZN_DATA_ATTR = "data-amazn-data-attr";
    public static final String EMPTY_DATA_ATTR = "";
    public static final String HTTP_EQUIV_ATTR = "http-equiv";
    public static final String CONTENT_ATTR = "content";
    public static final String CHARSET_ATTR = "charset";
    public static final String META_HTTP_EQUIV_SELECTOR = "meta[http-equiv]";
    public static final String REFRESH_VALUE = "refresh";

    /**
     * Read from an XML declaration by JsoupUtils.getXmlEncoding.
     */
    public static final String ENCODING_ATTR = "encoding";
    public static final String VERSION_ATTR = "version";
    public static final Set<String> EMPTY_ATTRIBUTE_NAMES =
            java.util.Collections.unmodifiableSet(
                    new HashSet<String>(Arrays.asList("",
                            "name")));
    public static final Set<String> UNESCAPED_ENTITIES =
            java.util.Collections.unmodifiableSet(
                    new HashSet<String>(Arrays.asList(
                            Entities.unescape(""))));
    public static final Pattern ABSOLUTE_URL_PATTERN =
            Pattern.compile("^(http://|https://|telnet://|ws://|wss://|mailto:).*");
    /**
     * Case-insensitive, and \b makes charset start a word. Spaces may surround the equals sign and
     * one optional quote is skipped; group 1 then takes characters up to whitespace, comma,
     * semicolon or quote. So text/html; Charset = 'utf-8' yields utf-8.
     */
    public static final Pattern CHARSET_PATTERN =
            Pattern.compile("(?i)\\bcharset\\s*=\\s*(?:[\"'])?([^\\s,;\"']*)");
    /**
     * The comma makes a union: a meta element is selected if it has either attribute, and one with
     * both is returned once. JsoupUtils.getMetaCharset walks the result.
     */
    public static final String META_CHARSET_SELECTOR = "meta[http-equiv], meta[charset]";
    /**
     * Under the HTML parsing rules, a doctype name followed by a token other than PUBLIC or SYSTEM
     * sets the force-quirks flag. A document starting with this doctype is therefore parsed in
     * quirks mode.
     */
    public static final String QUIRKS_MODE_DOCTYPE =
            "<!DOCTYPE html AMZN-INVALID-DOCTYPE-TO-FORCE-QUIRKS-MODE>";
    public static final String DOCUMENT_NODE_NAME = "#document";
    public static final String OBJECT_TAG = "object";
    public static final String EMBED_TAG = "embed";
    public static final String STYLE_TAG = "style";
    public static final String NOFRAMES_TAG = "noframes";
    public static final String TITLE_TAG = "title";
    public static final String NAVPOINT_TAG = "navpoint";
    public static final String CONTENT_TAG_NAME = "content";
    public static final String EMPTY_TAG = "";
    public static final String EMPTY_TAG_NAME = "";
    public static final String EMPTY_SELECTOR = "";
    public static final String TABLE_TAG = "table";
    public static final int ONE = 1;
    public static final String RUBY_TAG = "ruby";

    public static final String EMPTY_RUBY_VALUE = "";
    public static final String EMPTY_MIME_VALUE = "";
    public static final String EMPTY_TYPE_VALUE = "";
    /**
     * TEXT_TYPE and CSS_SUBTYPE are compared in JsoupUtils.isCssMimeType against the trimmed,
     * lower-cased parts of a MIME type.
     */
    public static final String TEXT_TYPE = "text";
    public static final String CSS_SUBTYPE_PREFIX = "";
    public static final String CSS_SUBTYPE = "css";
}
